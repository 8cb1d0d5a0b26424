/*
 * Asks the camera to remove the storage object named in the constructor, and the nested Response
 * turns the camera's reply into either a value or an error on the emitter.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.Storage.Dcf.Dcf
import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera
import io.reactivex.subjects.Subject

class RemoveDCFObjectMessage(private val objectName: String): BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val remove = Dcf.Remove.newBuilder().setObject(this.objectName).build()
        return buildMessage(CAMERA_DCF_REMOVE_OBJECT, remove.toByteString())
    }

    class Response(): BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Dcf.Remove.Response.parseFrom(message.data)

            when(response.ret.number) {
                // On return code 0 the emitted value is that code, so subscribers receive 0; other
                // codes end the subject with an error carrying the code's name.
                0 -> emitter.onNext(response.ret.number)
                else -> emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
