/*
 * Queries which Wi-Fi start mode the camera uses, sending an empty HEVU_GET_WIFI_START_MODE
 * request. The Response emits the result or an error named after the return code.
 */
package com.pelverex.vuze.messages

import Camera.Core

import Hevu.HevuFix

import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class GetWifiStartModeMessage : BaseMessage() {

    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val mode = HevuFix.GetWifiStartMode.newBuilder().build()
        return buildMessage(HEVU_GET_WIFI_START_MODE, mode.toByteString())
    }

    class Response : BaseMessage() {
        public override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = HevuFix.GetWifiStartMode.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                // Unlike the other getters, nothing is stored on the camera, and the protobuf enum
                // value itself is emitted rather than its number.
                emitter.onNext(response.wifiStartMode)
                return
            }
            emitter.onError(Throwable(response.ret.name))
        }
    }
}
