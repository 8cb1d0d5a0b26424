/*
 * Sets the camera's Wi-Fi start mode to the value given at construction rather than one read from
 * the camera object. Unlike the other setters here, Response never raises an error for a non-zero
 * code and always emits the raw result number.
 */
package com.pelverex.vuze.messages

import Camera.Core

import Hevu.HevuFix

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

/**
 * mode is fixed per instance, so each different start mode needs a new message object.
 */
class SetWifiStartModeMessage(
        val mode: HevuFix.WifiStartMode
) : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val message = HevuFix.SetWifiStartMode.newBuilder()
                .setWifiStartMode(mode)
                .build().toByteString()
        return buildMessage(HEVU_SET_WIFI_START_MODE, message)
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = HevuFix.SetWifiStartMode.Response.parseFrom(message.data)
            // Emits the result code, failures too: the caller rolls the switch back on a non-zero code.
            emitter.onNext(response.ret.number)
        }
    }
}
