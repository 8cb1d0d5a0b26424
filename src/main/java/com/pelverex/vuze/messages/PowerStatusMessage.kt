/*
 * Requests the camera's power status with an empty request. In the nested Response, a reply of
 * STATUS_SUCCESS has its battery level and power source copied onto the camera's power object,
 * which is then published.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.Error
import Camera.General.Power.Power
import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera
import io.reactivex.subjects.Subject

/**
 * Reads the battery level and power source of the camera
 */
class PowerStatusMessage(): BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val status = Power.GetPowerStatus.newBuilder().build()
        return buildMessage(CAMERA_GET_POWER_STATUS, status.toByteString())
    }

    class Response(): BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Power.GetPowerStatus.Response.parseFrom(message.data)

            when(response.ret) {
                Error.ErrorCode.STATUS_SUCCESS -> {
                    // Both fields are written before the emitter receives camera.power, so a
                    // subscriber reading it sees this reply's level and source.
                    camera.power.level = response.batteryLevel
                    // The source is stored as its raw enum number rather than as the enum itself.
                    camera.power.source = response.source.number
                    emitter.onNext(camera.power)
                }
                else -> emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
