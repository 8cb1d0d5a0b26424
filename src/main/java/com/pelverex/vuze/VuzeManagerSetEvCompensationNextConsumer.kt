/*
 * Forwards each value from the inner exposure-settings observable unchanged to the EV compensation
 * emitter.
 */
package com.pelverex.vuze

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class VuzeManagerSetEvCompensationNextConsumer(private val emitter: ObservableEmitter<Int>) : Consumer<Int> {
    override fun accept(integer: Int) {
        emitter.onNext(integer)
    }
}
