/*
 * Ignores its input and pushes an exposure-changed event for the current camera to the manager's
 * shared observer.
 */
package com.pelverex.vuze

import com.pelverex.vuze.dal.CameraEvent
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.functions.Consumer

internal object ExposureChangedEventConsumer : Consumer<Any> {
    override fun accept(o: Any) {
        VuzeManager.observer.onNext(CameraEvent(VuzeManager.camera, VuzeCamera.EVENT_EXPOSURE_CHANGED))
    }
}
