/*
 * Vibrates once for 500 ms, through a VibrationEffect in invoke or through the plain duration call
 * in vibrate.
 */
package com.pelverex.vuzecamera.ui.activities

import android.os.VibrationEffect
import android.os.Vibrator

/**
 * Vibrate
 *
 * @property vibrator Vibrator
 */
internal class VibrateAction(private val vibrator: Vibrator) : () -> Unit {
    override fun invoke() {
        vibrator.vibrate(VibrationEffect.createOneShot(500L, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    fun vibrate() {
        vibrator.vibrate(500)
    }
}
