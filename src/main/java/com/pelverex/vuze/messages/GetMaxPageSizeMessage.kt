/*
 * Asks the camera for its largest listing page size. An empty GetMaxPageSize request goes out
 * under HEVU_GET_MAX_PAGE_SIZE. The nested Response stores the reply's value in
 * DCFObject.PAGE_SIZE and emits it, or emits an error named after a nonzero return code.
 */
package com.pelverex.vuze.messages

import Camera.Core

import Hevu.HevuFix

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera
import com.pelverex.vuze.dal.fs.DCFObject

import io.reactivex.subjects.Subject

class GetMaxPageSizeMessage : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {

        val size = HevuFix.GetMaxPageSize.newBuilder().build()

        return buildMessage(
            HEVU_GET_MAX_PAGE_SIZE,
            size.toByteString()!!
        )
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(
            message: Core.Message,
            camera: VuzeCamera,
            emitter: Subject<Any>
        ) {
            val response = HevuFix.GetMaxPageSize.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                // PAGE_SIZE is shared, so GetDCFListMessage instances constructed afterwards with
                // the default page size use this value, while instances constructed earlier keep
                // the size they already hold.
                DCFObject.PAGE_SIZE = response.maxPageSize
                emitter.onNext(response.maxPageSize)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
