/*
 * Passes an error from the inner exposure-settings observable to the EV compensation emitter,
 * which ends it.
 */
package com.pelverex.vuze

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class VuzeManagerSetEvCompensationErrorConsumer(private val emitter: ObservableEmitter<Int>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        emitter.onError(throwable)
    }
}
