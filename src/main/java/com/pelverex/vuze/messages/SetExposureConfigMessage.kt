/*
 * Builds an exposure configuration request for one sensor from an ExposureSetting, logging what it
 * sends. The nested Response reports the camera's reply code to the emitter. Each matching sensor
 * entry becomes one ExposureConfig whose fields depend on the exposure mode: auto sends only EV
 * compensation, while manual sends shutter time, sensor gain and anti-flicker mode. The
 * anti-flicker value comes from camera.recSetting rather than from the setting object.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.Iq.Iq
import android.util.Log
import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.CameraExposure
import com.pelverex.vuze.dal.ExposureSetting
import com.pelverex.vuze.dal.VuzeCamera
import io.reactivex.subjects.Subject

/**
 * Appends the platform line separator and returns the same builder, so calls can be chained.
 */
private fun StringBuilder.newLine() : StringBuilder {
    return this.append(System.lineSeparator())
}

class SetExposureConfigMessage(private val setting: ExposureSetting, private val sensor: Int): BaseMessage() {
    private val TAG = "SetExposureConfig"

    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        // setting.captureMode must be a number that Iq.CaptureMode defines, because forNumber
        // yields null for unknown numbers and the generated setter rejects null.
        val message = Iq.SetExposureConfig.newBuilder()
            .setCaptureMode(Iq.CaptureMode.forNumber(setting.captureMode))

        // only the configuration of the selected sensor is sent
        for(sensorConfig in setting.allSensors.filter { it.sensor == sensor }) {
            // If no sensor entry matches, no config is added and the request carries only the
            // capture mode; several matches each add their own config.
            val config = Iq.ExposureConfig.newBuilder()
                .setSensorId(Iq.SensorId.forNumber(sensorConfig.sensor))

            var msgBuilder = StringBuilder()
                .newLine()
                .append("captureMode = " + message.captureMode)
                .newLine()
                .append("exposureMode = " + setting.exposureMode)
                .newLine()
                .append("sensors = " + config.sensorId.name)
                .newLine()
            Log.i(TAG, "")

            // In any exposure mode other than AUTO or MANUAL, the config holds only the sensor id.
            if(setting.exposureMode == CameraExposure.AUTO) {
                config.setEvCompensation(sensorConfig.evCompensation)
                msgBuilder
                    .append("ev = " + sensorConfig.evCompensation)
                    .newLine()
            } else if(setting.exposureMode == CameraExposure.MANUAL) {
                config.setShutterTime(sensorConfig.shutterSpeed)
                config.setSensorGain(sensorConfig.sensorGain)
                config.setAntiFlickerMode(Iq.AntiFlickerMode.forNumber(camera.recSetting.antiflicker))
                msgBuilder
                    .append("shutterTime = " + sensorConfig.shutterSpeed)
                    .newLine()
                    .append("sensorGain = " + sensorConfig.sensorGain)
                    .newLine()
                    .append("antiFlicker = " + config.antiFlickerMode.name)
            }
            Log.i(TAG, msgBuilder.toString())

            message.addExposureConfig(config.build())
        }

        return buildMessage(CAMERA_IQ_SET_EXPOSURE_CONFIG, message.build().toByteString())
    }

    class Response() : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Iq.SetExposureConfig.Response.parseFrom(message.data)

            when(response.ret.number) {
                0 -> emitter.onNext(response.ret.number)
                else -> emitter.onError(Throwable(response.ret.name))
            }
        }

    }
}
