/*
 * Asks the camera for its multi-sensor configuration by sending an empty request under
 * HEVU_GET_MULTI_SENSOR_CONFIG. The nested Response parses the reply, copies the AWB and AE mode
 * numbers into the camera's shared multiSensorConfig, and emits that object.
 */
package com.pelverex.vuze.messages

import Camera.Core

import Hevu.HevuFix

import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class GetMultiSensorConfigMessage : BaseMessage() {

    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val config = HevuFix.GetMultiSensorConfig.newBuilder().build()
        return buildMessage(HEVU_GET_MULTI_SENSOR_CONFIG, config.toByteString())
    }

    class Response : BaseMessage() {
        public override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = HevuFix.GetMultiSensorConfig.Response.parseFrom(message.data)
            // A return number of zero means success. Any other code is emitted as an error
            // carrying the code's name, and camera state is left unchanged.
            if (response.ret.number == 0) {
                camera.multiSensorConfig.awbMode = response.multiSensorConfig.multiAwbMode.number
                camera.multiSensorConfig.aeMode = response.multiSensorConfig.multiAeMode.number
                emitter.onNext(camera.multiSensorConfig)
                return
            }
            emitter.onError(Throwable(response.ret.name))
        }
    }
}
