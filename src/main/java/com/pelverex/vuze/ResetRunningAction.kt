/*
 * On completion, clears VuzeManager.isRunning and calls dispatchMessageSync with null.
 */
package com.pelverex.vuze

import io.reactivex.functions.Action

internal object ResetRunningAction : Action {
    override fun run() {
        VuzeManager.isRunning = false
        VuzeManager.dispatchMessageSync(null)
    }
}
