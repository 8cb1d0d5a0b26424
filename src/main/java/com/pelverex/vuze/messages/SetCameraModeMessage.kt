/*
 * Sends the camera's capture mode as a set request, and the nested Response reports the reply
 * code, or an error named after it, to the emitter.
 */
package com.pelverex.vuze.messages

import Camera.Capture.Mode.Mode
import Camera.Core
import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera
import io.reactivex.subjects.Subject

class SetCameraModeMessage(): BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        // Only MODE_VIDEO selects VIDEO capture; any other mode value, including an unknown one,
        // is sent as STILL.
        val set = Mode.Set.newBuilder()
            .setCaptureMode(if(camera.mode == VuzeCamera.MODE_VIDEO) Mode.CaptureMode.VIDEO else Mode.CaptureMode.STILL)
            .build()

        return  buildMessage(CAMERA_SET_CAPTURE_MODE, set.toByteString())
    }

    class Response(): BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Mode.Set.Response.parseFrom(message.data)

            when(response.ret.number) {
                // Code 0 is emitted as the value itself, so subscribers receive 0.
                0 -> emitter.onNext(response.ret.number)
                else -> emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
