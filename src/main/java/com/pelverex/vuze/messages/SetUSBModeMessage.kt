/*
 * Sets the camera's USB mode from camera.usbMode through a HevuFix request and reports the
 * camera's answer. getCameraMessage builds the request; Response emits 0 on success or an error
 * named after the result code.
 */
package com.pelverex.vuze.messages

import Camera.Core

import Hevu.HevuFix

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class SetUSBModeMessage : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {

        val message = HevuFix.SetUsbMode.newBuilder()
                .setUsbMode(HevuFix.UsbMode.forNumber(camera.usbMode))
                .build().toByteString()
        return buildMessage(HEVU_SET_USB_MODE, message)
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = HevuFix.SetUsbMode.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                emitter.onNext(response.ret.number)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
