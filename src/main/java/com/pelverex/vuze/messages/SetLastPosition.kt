/*
 * Sends the camera's current position, converted to text, as a HevuFix set-last-position request
 * and turns the camera's reply into a stream event. getCameraMessage builds the outgoing request,
 * and the nested Response parses the reply.
 */
package com.pelverex.vuze.messages

import Camera.Core

import Hevu.HevuFix

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class SetLastPosition : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val message = HevuFix.SetLastPosition.newBuilder()
                .setPosition(camera.position.toString())
                .build().toByteString()
        return buildMessage(HEVU_SET_LAST_POSITION, message)
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = HevuFix.SetLastPosition.Response.parseFrom(message.data)
            // Only code 0 is success and emits 0; any other code ends the subject with an error
            // named after the result enum.
            if (response.ret.number == 0) {
                emitter.onNext(response.ret.number)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
