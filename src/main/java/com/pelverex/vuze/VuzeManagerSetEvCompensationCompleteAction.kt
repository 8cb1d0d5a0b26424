/*
 * Completes the EV compensation emitter once the inner exposure-settings observable completes.
 */
package com.pelverex.vuze

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Action

internal class VuzeManagerSetEvCompensationCompleteAction(private val emitter: ObservableEmitter<Int>) : Action {
    override fun run() {
        emitter.onComplete()
    }
}
