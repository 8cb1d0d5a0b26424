/*
 * Asks the camera to start recording with an empty request and, on success, marks the camera as
 * recording and emits the object name the camera reports for the new recording.
 */
package com.pelverex.vuze.messages

import Camera.Capture.Video.Video
import Camera.Core

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class StartRecordMessage : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val message = Video.StartRecord.newBuilder().build().toByteString()
        return buildMessage(CAMERA_START_RECORD, message)
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Video.StartRecord.Response.parseFrom(message.data)
            // The state is set only on code 0 and before onNext, so subscribers already see
            // RECORDING; on failure the state is left untouched.
            if (response.ret.number == 0) {
                camera.state = VuzeCamera.State.RECORDING
                emitter.onNext(response.dcfObjectName)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
