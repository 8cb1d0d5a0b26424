/*
 * Sends the camera's Wi-Fi SSID, password and reset flag in one Wi-Fi setup request and maps the
 * reply to 0 or to an error named after the result.
 */
package com.pelverex.vuze.messages

import Camera.Connectivity.Wifi.Wifi
import Camera.Core

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class SetWiFiSettingMessage : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {

        // wifiSetting must be set before this is called; each !! throws NullPointerException if it
        // is null, and protobuf string setters also reject a null password or SSID.
        val message = Wifi.Setup.newBuilder()
                .setPass(camera.wifiSetting!!.password)
                .setSsid(camera.wifiSetting!!.SSID)
                .setReset(camera.wifiSetting!!.reset)
                .build().toByteString()
        return buildMessage(CAMERA_SET_WIFI, message)
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Wifi.Setup.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                emitter.onNext(response.ret.number)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
