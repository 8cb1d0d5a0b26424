/*
 * Applies an EV compensation to one sensor, or to every sensor when given ALL_SENSORS, in a
 * capture mode's exposure setting. It then sends the setting to the camera and relays the outcome.
 */
package com.pelverex.vuze

import com.pelverex.vuze.dal.CameraExposure
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class VuzeManagerSetEvCompensationSubscriber(private val captureMode: Int, private val sensor: Int, private val compensation: Int) : ObservableOnSubscribe<Int> {
    override fun subscribe(e: ObservableEmitter<Int>) {
        // Throws if the capture mode has no exposure entry.
        val setting = VuzeManager.camera.exposure[captureMode]!!
        var updated = false
        // The loop only checks whether the requested sensor exists, so with ALL_SENSORS any
        // non-empty sensor list counts.
        for (config in setting.allSensors) {
            if (sensor != CameraExposure.ALL_SENSORS) {
                if (sensor != config.sensor) {
                    continue
                }
            }
            updated = true
        }
        if (updated) {
            setting.apply(sensor, null, null, compensation)
            val observable = VuzeManager.setExposureSettings(setting, sensor)
            observable?.subscribe(VuzeManagerSetEvCompensationNextConsumer(e), VuzeManagerSetEvCompensationErrorConsumer(e), VuzeManagerSetEvCompensationCompleteAction(e))
        } else {
            // With an unknown sensor or an empty list, it completes without emitting or sending
            // anything.
            e.onComplete()
        }
    }
}
