package com.pelverex.vuzecamera.ui.activities

/**
 * Ignore the result of the camera time update
 *
 */
internal object CameraTimeResultIgnorer : (Int) -> Unit {
    /**
     * Discards the result code; the value is never read.
     */
    override fun invoke(integer: Int) {
    }
}
