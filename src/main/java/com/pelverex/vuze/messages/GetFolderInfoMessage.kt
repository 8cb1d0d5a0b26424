/*
 * Fetches directory info for one item path. The request carries the path in a Dcf.Info message.
 * The nested Response emits the reply's dirInfo on success, an empty list for the storage-failure
 * and not-found codes, and an error named after the code otherwise.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.Storage.Dcf.Dcf

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

import java.util.ArrayList

class GetFolderInfoMessage(private val path: String) : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val info = Dcf.Info.newBuilder()
            .setItemPath(path)
            .build()

        return buildMessage(
            CAMERA_DIR_INFO,
            info.toByteString()
        )
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(
            message: Core.Message,
            camera: VuzeCamera,
            emitter: Subject<Any>
        ) {
            val response = Dcf.Info.Response.parseFrom(message.data)
            when(response.ret.number) {
                0 -> {
                    // Subscribers receive different types from this one response: the dirInfo
                    // message on success, but an ArrayList for the two mapped failure codes, so
                    // they need a type check before casting.
                    emitter.onNext(response.dirInfo)
                }
                // these codes yield an empty list instead of an error
                VuzeCamera.ERROR_STORAGE_FAILURE,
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
