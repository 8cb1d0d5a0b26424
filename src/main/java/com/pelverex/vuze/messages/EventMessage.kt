/*
 * Handles notification events sent by the camera. It updates camera state for some reasons and
 * emits a CameraEvent carrying the reason number. A shutdown notice becomes a disconnect instead.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.General.Notify.Notify
import android.util.Log
import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuze.dal.CameraEvent
import com.pelverex.vuze.dal.VuzeCamera
import io.reactivex.subjects.Subject

class EventMessage : BaseMessage() {

    @Throws(InvalidProtocolBufferException::class)
    override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
        val response = Notify.Event.parseFrom(message.data)
        Log.e("EventMessage", response.reason.toString())
        when (response.reason) {
            // Marks the camera idle, then falls through to the generic emit below.
            Notify.Event.Reason.RECORD_STOPPED -> camera.state = VuzeCamera.State.IDLE
            // Disconnects through VuzeManager and emits EVENT_DISCONNECTED instead of the reason
            // code. The return skips the final emit, so exactly one event goes out.
            Notify.Event.Reason.SHUTTING_DOWN -> {
                VuzeManager.disconnect()
                emitter.onNext(CameraEvent(camera, VuzeCamera.EVENT_DISCONNECTED))
                return
            }
            else -> {}
        }
        emitter.onNext(CameraEvent(camera, response.reason.number))
    }
}
