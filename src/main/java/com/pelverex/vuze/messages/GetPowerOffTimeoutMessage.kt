/*
 * Reads the camera's inactivity timeout with an empty HEVU_GET_INACTIVITY_TIMEOUT request. The
 * Response stores the returned value on the camera and emits the same value, or emits an error
 * named after the return code.
 */
package com.pelverex.vuze.messages

import Camera.Core

import Hevu.HevuFix

import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class GetPowerOffTimeoutMessage : BaseMessage() {

    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val timeout = HevuFix.GetInactivityTimeout.newBuilder().build()
        return buildMessage(HEVU_GET_INACTIVITY_TIMEOUT, timeout.toByteString())
    }

    class Response : BaseMessage() {
        public override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = HevuFix.GetInactivityTimeout.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                // The timeout is copied as received, with no unit conversion, so
                // autoPowerOffTimeout holds the camera's raw value.
                camera.autoPowerOffTimeout = response.timeout
                emitter.onNext(response.timeout)
                return
            }
            emitter.onError(Throwable(response.ret.name))
        }
    }
}
