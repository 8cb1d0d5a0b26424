/*
 * Requests the camera's current state. getCameraMessage wraps an empty GetCameraState request
 * under HEVU_GET_CAMERA_STATE. The nested Response parses the reply, stores the state on the
 * camera and emits its number, or emits an error named after a nonzero return code.
 */
package com.pelverex.vuze.messages

import Camera.Core

import Hevu.HevuFix

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class GetCameraStateMessage : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {

        val state = HevuFix.GetCameraState.newBuilder().build()

        return buildMessage(
            HEVU_GET_CAMERA_STATE,
            state.toByteString()!!
        )
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(
            message: Core.Message,
            camera: VuzeCamera,
            emitter: Subject<Any>
        ) {
            val response = HevuFix.GetCameraState.Response.parseFrom(message.data)

            if (response.ret.number == 0) {
                // The state is stored on the camera before it is emitted, so subscribers see
                // camera.state already updated; the !! throws if forNumber yields null for the
                // reply's number.
                camera.state = VuzeCamera.State.forNumber(response.state.number)!!
                emitter.onNext(response.state.number)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
