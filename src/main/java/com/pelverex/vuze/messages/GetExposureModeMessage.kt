/*
 * Queries the exposure mode for one capture mode. getCameraMessage wraps the mode number in a
 * GetExposureMode request under CAMERA_IQ_GET_EXPOSURE_MODE. The nested Response emits an
 * ExposureSetting on return code 0, or an error named after any other code.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.Iq.Iq

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.ExposureSetting
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class GetExposureModeMessage(private val captureMode: Int) : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val exposureMode = Iq.GetExposureMode.newBuilder()
            .setCaptureMode(Iq.CaptureMode.forNumber(captureMode))
            .build()

        return buildMessage(
            CAMERA_IQ_GET_EXPOSURE_MODE,
            exposureMode.toByteString()
        )
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Iq.GetExposureMode.Response.parseFrom(message.data)

            // Success emits an ExposureSetting holding the reply's exposure mode; the reply names no
            // capture mode, and the consumers read exposureMode alone.
            if (response.ret.number == 0) {
                // The mode is passed as its protobuf enum number rather than the enum itself, so
                // consumers compare plain ints.
                emitter.onNext(ExposureSetting(0, response.exposureMode.number))
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
