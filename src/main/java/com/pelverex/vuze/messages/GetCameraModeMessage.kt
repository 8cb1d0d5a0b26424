/*
 * Reads the camera's current capture mode and stores its enum number on the camera.
 */
package com.pelverex.vuze.messages

import Camera.Capture.Mode.Mode
import Camera.Core
import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera
import io.reactivex.subjects.Subject

class GetCameraModeMessage : BaseMessage() {

    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val getCaptureMode = Mode.Get.newBuilder().build()
        return buildMessage(CAMERA_GET_CAPTURE_MODE, getCaptureMode.toByteString())
    }

    class Response : BaseMessage() {

        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Mode.Get.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                // The numeric enum value is what gets stored and emitted, so readers compare
                // against Mode numbers rather than enum constants.
                camera.mode = response.captureMode.number
                emitter.onNext(response.captureMode.number)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
