/*
 * On error, does the same reset as ResetRunningAction: clears isRunning and calls
 * dispatchMessageSync with null.
 */
package com.pelverex.vuze

import io.reactivex.functions.Consumer

internal object ResetRunningErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        VuzeManager.isRunning = false
        VuzeManager.dispatchMessageSync(null)
    }

}
