/*
 * A reset chain step that discards the previous result and sets the capture mode's exposure mode
 * to AUTO.
 */
package com.pelverex.vuze

import com.pelverex.vuze.dal.CameraExposure
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class VuzeManagerResetExposureStepMode(private val captureMode: Int) : Function<Int, Observable<Int>> {
    override fun apply(previousResult: Int): Observable<Int>? {
        return VuzeManager.setExposureMode(captureMode, CameraExposure.AUTO)
    }
}
