/*
 * Asks the camera how many DCF objects it holds. getCameraMessage sends an empty GetObjectCount
 * request under CAMERA_DCF_GET_OBJECT_COUNT. The nested Response emits the reply's count on return
 * code 0, or an error named after any other code.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.Storage.Dcf.Dcf

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class GetDCFObjectCount : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val count = Dcf.GetObjectCount.newBuilder().build()

        return buildMessage(
            CAMERA_DCF_GET_OBJECT_COUNT,
            count.toByteString()
        )
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(
            message: Core.Message,
            camera: VuzeCamera,
            emitter: Subject<Any>
        ) {
            val response = Dcf.GetObjectCount.Response.parseFrom(message.data)
            when(response.ret.number) {
                0 -> {
                    // Unlike the list and folder replies, no failure code is turned into an empty
                    // result here, so not-found also goes to onError.
                    emitter.onNext(response.count)
                }
                else -> {
                    emitter.onError(Throwable(response.ret.name))
                }
            }
        }
    }
}
