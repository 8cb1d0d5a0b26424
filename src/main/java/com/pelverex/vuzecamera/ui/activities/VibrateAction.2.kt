package com.pelverex.vuzecamera.ui.activities

import android.os.Vibrator

/**
 * Usable as a plain () -> Unit callback; each call vibrates 500 ms.
 */
class VibrateAction(private val vibrator: Vibrator) : ()->Unit {
    override fun invoke() {
        vibrate()
    }

    fun vibrate() {
        vibrator.vibrate(500)
    }
}
