/*
 * Takes an Int result and does nothing with it, for callers that need a handler but ignore the
 * value.
 */
package com.pelverex.vuzecamera.ui.activities

internal class LensSwitchResultIgnorer : Function1<Int, Unit> {

    override fun invoke(result: Int) {
    }
}
