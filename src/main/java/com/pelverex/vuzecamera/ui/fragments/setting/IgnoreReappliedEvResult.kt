/*
 * Takes an Int result and does nothing with it, as a no-op callback.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

internal object IgnoreReappliedEvResult : (Int) -> Unit {
    override fun invoke(result: Int) {
    }
}
