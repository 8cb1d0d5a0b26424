/*
 * Lists the item names under a storage path, one page at a time. The request carries the path plus
 * a page number and size, and the nested Response puts the reply's names on the emitter. A
 * not-found code emits an empty list, and any other nonzero code emits an error named after that
 * code.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.Storage.Dcf.Dcf
import Camera.Types

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera
import com.pelverex.vuze.dal.fs.DCFObject

import io.reactivex.subjects.Subject

import java.util.ArrayList

/**
 * The pageSize default reads DCFObject.PAGE_SIZE each time an instance is constructed, so it
 * reflects any value GetMaxPageSizeMessage.Response has stored by then.
 */
class GetDCFListMessage(
    private val path: String,
    private val page: Int,
    private val pageSize: Int = DCFObject.PAGE_SIZE) : BaseMessage()
{
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {

        val pageElm = Types.Page.newBuilder()
            .setPageNum(page)
            .setPageSize(pageSize)
            .build()

        val list = Dcf.List.newBuilder()
            .setPage(pageElm)
            .setPath(path)
            .build()

        return buildMessage(
            CAMERA_DCF_LIST,
            list.toByteString()
        )
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(
            message: Core.Message,
            camera: VuzeCamera,
            emitter: Subject<Any>
        ) {
            val response = Dcf.List.Response.parseFrom(message.data)
            when(response.ret.number) {
                0 -> {
                    emitter.onNext(response.itemNamesList)
                }
                // reported as an empty listing rather than an error
                VuzeCamera.ERROR_FILE_NOT_FOUND -> {
                    emitter.onNext(ArrayList<String>())
                }
                else -> {
                    emitter.onError(Throwable(response.ret.name))
                }
            }
        }
    }
}
