/*
 * Sends the camera's auto power-off timeout as a HevuFix inactivity-timeout request and reports
 * the reply's result code. Response emits 0 when the camera accepts it and raises an error named
 * after the result otherwise.
 */
package com.pelverex.vuze.messages

import Camera.Core

import Hevu.HevuFix

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class SetPowerOffTimeoutMessage : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {

        val message = HevuFix.SetInactivityTimeout.newBuilder()
                .setTimeout(camera.autoPowerOffTimeout)
                .build().toByteString()
        return buildMessage(HEVU_SET_INACTIVITY_TIMEOUT, message)
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            // A malformed payload makes parseFrom throw before the emitter is touched, so the
            // exception reaches the caller of handleMessage instead.
            val response = HevuFix.SetInactivityTimeout.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                emitter.onNext(response.ret.number)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
