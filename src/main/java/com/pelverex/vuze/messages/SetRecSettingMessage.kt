/*
 * Builds a video recording-settings request from the camera's stored anti-flicker, bitrate and
 * frame-rate values and reports whether the camera accepted it. The frame rate is sent as a
 * fraction, the settings nest in RecConfig inside SetRecSettings, and Response emits 0 or an
 * error.
 */
package com.pelverex.vuze.messages

import Camera.Capture.Video.Video
import Camera.Core
import Camera.Types

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class SetRecSettingMessage : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        // The rate is num/1001 with num taken straight from recSetting.fps, so a stored 30000
        // gives about 29.97 frames per second and 60000 about 59.94.
        val fps = Types.Fps.newBuilder()
                .setDen(1001)
                .setNum(camera.recSetting.fps)
                .build()

        // antiflicker and bitrate must map to defined enum numbers, since forNumber returns null
        // otherwise and the builder rejects null.
        val recConfig = Video.RecConfig.newBuilder()
                .setAntiFlickerMode(Video.AntiFlickerMode.forNumber(camera.recSetting.antiflicker))
                .setBitratePreset(Video.BitratePreset.forNumber(camera.recSetting.bitrate))
                .setFps(fps)
                .build()

        val message = Video.SetRecSettings.newBuilder()
                .setRecConfig(recConfig)
                .build()
                .toByteString()

        return buildMessage(CAMERA_SET_REC_SETTING, message)
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Video.SetRecSettings.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                emitter.onNext(response.ret.number)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
