/*
 * One step of the exposure reset chain. It ignores the previous step's result and sets EV
 * compensation to zero on all sensors.
 */
package com.pelverex.vuze

import com.pelverex.vuze.dal.CameraExposure
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class VuzeManagerResetExposureStepEv(private val captureMode: Int) : Function<Int, Observable<Int>> {
    override fun apply(previousResult: Int): Observable<Int>? {
        return VuzeManager.setEvCompensation(captureMode, CameraExposure.ALL_SENSORS, 0)
    }
}
