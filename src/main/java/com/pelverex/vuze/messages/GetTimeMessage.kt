/*
 * Reads the camera's clock with an empty CAMERA_GET_TIME request. The Response saves the returned
 * timestamp on the camera and emits it, or emits an error named after the return code.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.General.Time.Time

import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class GetTimeMessage : BaseMessage() {

    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val time = Time.GetTime.newBuilder().build()
        return buildMessage(CAMERA_GET_TIME, time.toByteString())
    }

    class Response : BaseMessage() {
        public override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Time.GetTime.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                // The timestamp is stored exactly as the camera reports it; its unit and epoch
                // come from the camera.
                camera.time = response.timestamp
                emitter.onNext(response.timestamp)
                return
            }
            emitter.onError(Throwable(response.ret.name))
        }
    }
}
