/*
 * Builds an empty ping request for the camera, and its nested Response parses the camera's ping
 * reply and reports the outcome to the emitter.
 */
package com.pelverex.vuze.messages

import Camera.Core
import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera
import io.reactivex.subjects.Subject

class PingMessage(): BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val ping = Core.Ping.newBuilder().build()
        return buildMessage(CAMERA_PING, ping.toByteString())
    }

    class Response(): BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Core.Ping.Response.parseFrom(message.data)

            // Only a return code of 0 emits a value, the constant 0; any other code ends the
            // subject with an error carrying the code's name.
            when(response.ret.number) {
                0 -> emitter.onNext(0)
                else -> emitter.onError(Throwable(response.ret.name))
            }
        }

    }
}
