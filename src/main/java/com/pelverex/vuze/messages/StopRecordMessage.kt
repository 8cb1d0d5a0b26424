/*
 * Sends an empty stop-record request and, in Response, parses the camera's reply, marking the
 * camera STOPPED on success.
 */
package com.pelverex.vuze.messages

import Camera.Capture.Video.Video
import Camera.Core

import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class StopRecordMessage : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message =
            buildMessage(
                    CAMERA_STOP_RECORD,
                    Video.StopRecord.newBuilder()
                            .build()
                            .toByteString()
            )

    class Response : BaseMessage() {
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Video.StopRecord.Response.parseFrom(message.data)
            // Zero is the only success code; any other value fails the emitter with the enum name
            // and leaves camera.state unchanged.
            if (response.ret.number == 0) {
                camera.state = VuzeCamera.State.STOPPED
                emitter.onNext(response.ret.number)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
