/*
 * Asks the camera to switch the streamed sensor, sending one stream entry built from the camera's
 * selected lens and its stream URL. Response emits the return code on success or fails the emitter
 * with the code's name.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.Streaming.Streaming

import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class SwitchSensorMessage : BaseMessage() {
    /**
     * The declared return type is nullable, unlike the other messages, so callers have to handle a
     * null message.
     */
    override fun getCameraMessage(camera: VuzeCamera): Core.Message? = buildMessage(
            CAMERA_SWITCH_SENSOR,
            Streaming.SwitchSensor.newBuilder()
                    .addStreams(
                            Streaming.Stream.newBuilder()
                                    .setId(camera.selectedLens)
                                    .setUrl(camera.getStreamUrl())
                                    .build())
                    .build()
                    .toByteString()
    )

    class Response : BaseMessage() {
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Streaming.SwitchSensor.Response.parseFrom(message.data)
            // Unlike the stop messages, success leaves camera.state untouched.
            if (response.ret.number == 0) {
                emitter.onNext(response.ret.number)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
