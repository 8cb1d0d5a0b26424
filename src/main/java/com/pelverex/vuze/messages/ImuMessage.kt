/*
 * Reads the camera's inertial sensor with an empty CAMERA_GET_IMU request. The Response feeds the
 * raw sensor data to the camera's imu object and emits that object, or emits an error named after
 * the return code.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.General.Sensors.Sensors

import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class ImuMessage : BaseMessage() {

    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val imu = Sensors.GetImu.newBuilder().build()
        return buildMessage(CAMERA_GET_IMU, imu.toByteString())
    }

    class Response : BaseMessage() {
        public override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Sensors.GetImu.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                // Decoding of the raw bytes is left to the imu object, which is updated in place.
                camera.imu.updateFromRawData(response.imu.data)
                emitter.onNext(camera.imu)
                return
            }
            emitter.onError(Throwable(response.ret.name))
        }
    }
}
