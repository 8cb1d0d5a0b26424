/*
 * Sends camera.time as the timestamp of a set-time request and turns the camera's reply into
 * either a 0 on the emitter or an error carrying the result name.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.General.Time.Time

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class SetTimeMessage : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val message = Time.SetTime.newBuilder()
                .setTimestamp(camera.time)
                .build().toByteString()
        return buildMessage(CAMERA_SET_TIME, message)
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Time.SetTime.Response.parseFrom(message.data)
            // Zero is the only success code; any other terminates the subject with onError, after
            // which it delivers no further events.
            if (response.ret.number == 0) {
                emitter.onNext(response.ret.number)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
