/*
 * Sends one configuration message for each sensor of an exposure setting. After four
 * acknowledgements it broadcasts an exposure-changed event, emits 0 and completes.
 */
package com.pelverex.vuze

import com.pelverex.vuze.dal.CameraEvent
import com.pelverex.vuze.dal.ExposureSetting
import com.pelverex.vuze.dal.VuzeCamera
import com.pelverex.vuze.messages.SetExposureConfigMessage

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer

internal class VuzeManagerSetExposureSettingsSubscriber(private val settings: ExposureSetting) : ObservableOnSubscribe<Int> {
    override fun subscribe(e: ObservableEmitter<Int>) {
        // Counts acknowledgements across all sensor callbacks, and only the fourth one triggers
        // the event and completion.
        var count = 0
        for (config in settings.allSensors) {
            // Each message is built from the whole setting plus that sensor's id, and the
            // resulting subscriptions are not kept.
            VuzeManager.dispatchMessageAsync(SetExposureConfigMessage(settings, config.sensor)).subscribe(Consumer<Any> {
                count++
                // report completion after four acknowledged sensor configs
                if (count == 4) {
                    VuzeManager.observer.onNext(CameraEvent(VuzeManager.camera, VuzeCamera.EVENT_EXPOSURE_CHANGED))
                    e.onNext(0)
                    e.onComplete()
                }
            }, Consumer<Throwable> {
                // The first refused sensor fails the whole setting; later failures are dropped.
                e.tryOnError(it)
            })
        }
    }
}
