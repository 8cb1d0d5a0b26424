/*
 * Queries the camera's USB mode with an empty HEVU_GET_USB_MODE request. The Response stores the
 * mode's enum number on the camera and emits it, or emits an error named after the return code.
 */
package com.pelverex.vuze.messages

import Camera.Core

import Hevu.HevuFix

import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class GetUSBModeMessage : BaseMessage() {

    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val mode = HevuFix.GetUsbMode.newBuilder().build()
        return buildMessage(HEVU_GET_USB_MODE, mode.toByteString())
    }

    class Response : BaseMessage() {
        public override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = HevuFix.GetUsbMode.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                camera.usbMode = response.usbMode.number
                // The emitted value is the integer just stored on the camera, not the protobuf
                // enum.
                emitter.onNext(camera.usbMode)
                return
            }
            emitter.onError(Throwable(response.ret.name))
        }
    }
}
