/*
 * Requests one page of the raw file listing for a directory path. The Response maps each returned
 * entry to a DCFRawFile and emits the whole page as one list, and treats the not-found code as an
 * empty listing.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.Storage.Raw.Raw
import Camera.Types

import com.pelverex.vuze.dal.VuzeCamera
import com.pelverex.vuze.dal.fs.DCFObject
import com.pelverex.vuze.dal.fs.DCFRawFile

import io.reactivex.subjects.Subject

/**
 * pageSize defaults to DCFObject.PAGE_SIZE, so callers that pass only path and page get the
 * standard page length.
 */
class GetRawListMessage(private val path: String, private val page: Int,
                        private var pageSize: Int = DCFObject.PAGE_SIZE) : BaseMessage() {

    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        // The page number and size travel in a nested Page message, while the path is set on the
        // outer list request.
        val list = Raw.List.newBuilder().setPage(Types.Page.newBuilder()
                .setPageNum(page)
                .setPageSize(pageSize)
                .build())
                .setPath(path).build()
        return buildMessage(CAMERA_RAW_LIST, list.toByteString())
    }

    class Response : BaseMessage() {
        public override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Raw.List.Response.parseFrom(message.data)
            when (response.ret.number) {
                0 -> {
                    val files = ArrayList<DCFRawFile>()
                    // Entries keep the camera's order, and only filename, creation and size are
                    // carried over.
                    response.filesList.forEach { files.add(DCFRawFile(it.filename, it.creation, it.size)) }
                    emitter.onNext(files)
                }
                // 206 is answered with an empty list instead of an error
                VuzeCamera.ERROR_FILE_NOT_FOUND -> emitter.onNext(emptyList<DCFRawFile>())
                else -> emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
