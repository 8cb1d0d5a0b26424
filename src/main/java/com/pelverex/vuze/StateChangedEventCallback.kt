/*
 * Emits a state-changed CameraEvent for the current camera on the manager's observer each time it
 * is invoked.
 */
package com.pelverex.vuze

import com.pelverex.vuze.VuzeManager.camera
import com.pelverex.vuze.VuzeManager.observer
import com.pelverex.vuze.dal.CameraEvent
import com.pelverex.vuze.dal.VuzeCamera

internal object StateChangedEventCallback: () -> Unit {
    override fun invoke() {
        observer.onNext(CameraEvent(camera, VuzeCamera.EVENT_STATE_CHANGED))
    }
}
