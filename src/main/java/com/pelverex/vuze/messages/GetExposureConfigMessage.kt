/*
 * Reads the per-sensor exposure configuration for one capture mode. The request names the mode,
 * and the nested Response folds the reply's sensor entries into one ExposureSetting, mapping four
 * sensor ids to front, right, back and left. Entries for any other sensor id are skipped, and the
 * result, or an error named after a nonzero return code, goes to the emitter.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.Iq.Iq

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.ExposureSetting
import com.pelverex.vuze.dal.SensorConfig
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class GetExposureConfigMessage(private val captureMode: Int) : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val config = Iq.GetExposureConfig.newBuilder()
            .setCaptureMode(Iq.CaptureMode.forNumber(captureMode))
            .build()

        return buildMessage(
            CAMERA_IQ_GET_EXPOSURE_CONFIG,
            config.toByteString()
        )
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Iq.GetExposureConfig.Response.parseFrom(message.data)

            if (response.ret.number == 0) {
                val settings = ExposureSetting(1)
                // If several entries share a sensor id, each one writes to the same SensorConfig,
                // so the later entry's values win.
                for (config in response.exposureConfigList) {
                    val sensor: SensorConfig? = when(config.sensorId) {
                        Iq.SensorId.SENSOR_0 -> settings.front
                        Iq.SensorId.SENSOR_2 -> settings.right
                        Iq.SensorId.SENSOR_4 -> settings.back
                        Iq.SensorId.SENSOR_6 -> settings.left
                        else -> null
                    }

                    if (sensor != null) {
                        // A zero gain or zero shutter time leaves the sensor's existing value in
                        // place, so only nonzero fields overwrite it; evCompensation is always
                        // copied, zero included.
                        if (config.sensorGain != 0f) {
                            sensor.sensorGain = config.sensorGain
                        }

                        if (config.shutterTime != 0) {
                            sensor.shutterSpeed = config.shutterTime
                        }

                        sensor.evCompensation = config.evCompensation
                    }
                }
                emitter.onNext(settings)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
