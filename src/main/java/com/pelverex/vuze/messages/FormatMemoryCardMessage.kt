/*
 * Asks the camera to format its memory card with the default filesystem type. The nested Response
 * emits the return code on success, or errors the subject with the code's name otherwise.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.Storage.Raw.Raw
import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera
import io.reactivex.subjects.Subject

class FormatMemoryCardMessage : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val formatMessage = Raw.Format.newBuilder()
                .setFs(Raw.FsType.FS_DEFAULT)
                .build()
        return buildMessage(CAMERA_FORMAT_MEMORY, formatMessage.toByteString())
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Raw.Format.Response.parseFrom(message.data)

            // Any nonzero code is reported through onError, so subscribers see 0 only on success.
            if (response.ret.number == 0) {
                emitter.onNext(response.ret.number)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }

    }
}
