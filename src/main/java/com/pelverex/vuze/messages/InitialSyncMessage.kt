/*
 * Handles the camera's initial sync notification. It overrides only handleMessage, sets the camera
 * state from the notification, and emits a state-changed event.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.General.Notify.Notify

import com.pelverex.vuze.dal.CameraEvent
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class InitialSyncMessage : BaseMessage() {
    public override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
        val sync = Notify.InitialSync.parseFrom(message.data)
        // The non-null assertion throws if the reported number has no matching State, so no event
        // is emitted in that case.
        camera.state = VuzeCamera.State.forNumber(sync.currentState.number)!!
        emitter.onNext(CameraEvent(camera, VuzeCamera.EVENT_STATE_CHANGED))
    }
}
