/*
 * Queries the camera's video recording status. In the nested Response, a reply with return code 0
 * updates the camera's state, raw status number and duration, then announces the change as a
 * state-changed event.
 */
package com.pelverex.vuze.messages

import Camera.Capture.Video.Video
import Camera.Core
import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.CameraEvent
import com.pelverex.vuze.dal.VuzeCamera
import io.reactivex.subjects.Subject

class RecordStatusMessage(): BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val status = Video.Status.newBuilder().build()
        return buildMessage(CAMERA_STATUS, status.toByteString())
    }

    class Response(): BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Video.Status.Response.parseFrom(message.data)

            when(response.ret.number) {
                0 -> {
                    // Only STARTED maps to RECORDING; every other status leaves the camera IDLE.
                    camera.state = if(response.status == Video.Status.RecordStatus.STARTED) VuzeCamera.State.RECORDING else VuzeCamera.State.IDLE
                    camera.videoStatus = response.status.number
                    camera.duration = response.duration
                    // The event is sent after all three fields are written, so listeners read the
                    // new values.
                    emitter.onNext(CameraEvent(camera, VuzeCamera.EVENT_STATE_CHANGED))
                }
                else -> emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
