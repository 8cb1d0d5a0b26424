package com.pelverex.vuze

import com.pelverex.vuze.VuzeManager.camera
import com.pelverex.vuze.VuzeManager.observer
import com.pelverex.vuze.dal.CameraEvent

/**
 * Publishes event 104, the same code sent when the record status arrives.
 */
internal object StateChangedEventCallback: () -> Unit {
    override fun invoke() {
        observer.onNext(CameraEvent(camera, 104))
    }
}
