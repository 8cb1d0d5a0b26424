/*
 * Sends the capture and exposure modes from an ExposureSetting to the camera as one request and
 * logs their enum names. The nested Response reports the camera's reply code to the emitter.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.Iq.Iq
import android.util.Log
import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.ExposureSetting
import com.pelverex.vuze.dal.VuzeCamera
import io.reactivex.subjects.Subject

class SetExposureModeMessage(private val settings: ExposureSetting): BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        // Both numbers must exist in their Iq enums, since forNumber returns null for unknown
        // values and the builder setters do not accept null.
        val message = Iq.SetExposureMode.newBuilder()
            .setCaptureMode(Iq.CaptureMode.forNumber(settings.captureMode))
            .setExposureMode(Iq.ExposureMode.forNumber(settings.exposureMode))
            .build()

        Log.e("SetExposureModeMessage", "Capture mode: ${message.captureMode.name}, Exposure mode: ${message.exposureMode.name}")

        return buildMessage(CAMERA_IQ_SET_EXPOSURE_MODE, message.toByteString())
    }

    class Response(): BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Iq.SetExposureMode.Response.parseFrom(message.data)

            when(response.ret.number) {
                // Code 0 is emitted as the value; any other code ends the subject with an error
                // named after it.
                0 -> emitter.onNext(response.ret.number)
                else -> emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
