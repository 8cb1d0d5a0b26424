/*
 * Sends an empty preview-stop request and, in Response, parses the reply, returning the camera to
 * IDLE when the code is zero.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.Streaming.Streaming

import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class StopStreamingMessage : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message =
            buildMessage(
                    CAMERA_PREVIEW_STOP,
                    Streaming.Stop.newBuilder().build().toByteString()
            )

    class Response : BaseMessage() {
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Streaming.Stop.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                // The state is set before emitting, so a subscriber that reads camera.state in
                // onNext already sees IDLE.
                camera.state = VuzeCamera.State.IDLE
                emitter.onNext(response.ret.number)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
