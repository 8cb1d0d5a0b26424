/*
 * Sends an empty CaptureStill request to take a picture. The nested Response emits the return code
 * on success, or errors the subject with the code's name otherwise.
 */
package com.pelverex.vuze.messages

import Camera.Capture.Still.Still
import Camera.Core
import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera
import io.reactivex.subjects.Subject

class CapturePictureMessage : BaseMessage() {

    override fun getCameraMessage(camera: VuzeCamera): Core.Message? {
        val captureStill = Still.CaptureStill.newBuilder().build()
        return buildMessage(CAMERA_CAPTURE_STILL, captureStill.toByteString())
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {

            val response = Still.CaptureStill.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                // This branch runs only on success, so the emitted value is always 0.
                emitter.onNext(response.ret.number)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }

}
