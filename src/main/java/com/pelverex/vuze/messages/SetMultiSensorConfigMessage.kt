/*
 * Pushes the camera's multi-sensor auto-exposure and auto-white-balance modes to the camera in one
 * HevuFix request and maps the reply to a result. getCameraMessage wraps a MultiSensorConfig
 * inside SetMultiSensorConfig; Response emits 0 on success or an error carrying the result name.
 */
package com.pelverex.vuze.messages

import Camera.Core

import Hevu.HevuFix

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class SetMultiSensorConfigMessage : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        // Both mode ints go through forNumber, which yields null for numbers outside the enum; the
        // protobuf setter then throws, so aeMode and awbMode must be defined enum values.
        val config = HevuFix.MultiSensorConfig.newBuilder()
                .setMultiAeMode(HevuFix.MultiSensorConfig.MultiAeMode.forNumber(camera.multiSensorConfig.aeMode))
                .setMultiAwbMode(HevuFix.MultiSensorConfig.MultiAwbMode.forNumber(camera.multiSensorConfig.awbMode))
                .build()

        val message = HevuFix.SetMultiSensorConfig.newBuilder()
                .setMultiSensorConfig(config)
                .build().toByteString()

        return buildMessage(HEVU_SET_MULTI_SENSOR_CONFIG, message)
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = HevuFix.SetMultiSensorConfig.Response.parseFrom(message.data)

            if (response.ret.number == 0) {
                emitter.onNext(response.ret.number)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
