/*
 * Runs the wrapped block and then always returns true, adapting a Unit callback to one that needs
 * a Boolean.
 */
package com.pelverex.vuzecamera.ui.activities

internal class LensSwitchFinallyHandler internal constructor(private val block: Function0<Unit>) : Function0<Boolean> {

    override fun invoke(): Boolean {
        block()
        return true
    }
}
