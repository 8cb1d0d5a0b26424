/*
 * A reset chain step that discards the previous result and applies manual exposure 1.0f with 60 to
 * all sensors of the capture mode.
 */
package com.pelverex.vuze

import com.pelverex.vuze.dal.CameraExposure
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class VuzeManagerResetExposureStepManual(private val captureMode: Int) : Function<Int, Observable<Int>> {
    override fun apply(previousResult: Int): Observable<Int>? {
        return VuzeManager.setManualExposure(captureMode, CameraExposure.ALL_SENSORS, 1.0f, 60)
    }
}
