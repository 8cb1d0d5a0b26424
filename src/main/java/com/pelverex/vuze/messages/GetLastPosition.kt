/*
 * Retrieves the camera's last position. getCameraMessage sends an empty GetLastPosition request
 * under HEVU_GET_LAST_POSITION. The nested Response parses the reply into the camera's own
 * position object and emits it, or emits an error named after a nonzero return code.
 */
package com.pelverex.vuze.messages

import Camera.Core

import Hevu.HevuFix

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class GetLastPosition : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {

        val lastPosition = HevuFix.GetLastPosition.newBuilder().build()

        return buildMessage(
            HEVU_GET_LAST_POSITION,
            lastPosition.toByteString()!!
        )
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(
            message: Core.Message,
            camera: VuzeCamera,
            emitter: Subject<Any>
        ) {
            val response = HevuFix.GetLastPosition.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                // The reply is parsed into the camera's position, and the emitted value is that
                // same object rather than a separate copy.
                camera.position.parsePosition(response.position)
                emitter.onNext(camera.position)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
