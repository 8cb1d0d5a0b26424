/*
 * Fetches the video recording settings with an empty CAMERA_GET_REC_SETTING request. On success
 * the Response writes the anti-flicker mode, bitrate preset and frame rate into the camera's
 * shared recSetting object and emits that object; on failure it emits an error named after the
 * return code.
 */
package com.pelverex.vuze.messages

import Camera.Capture.Video.Video
import Camera.Core

import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class GetRecSettingMessage : BaseMessage() {

    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val settings = Video.GetRecSettings.newBuilder().build()
        return buildMessage(CAMERA_GET_REC_SETTING, settings.toByteString())
    }

    class Response : BaseMessage() {
        public override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Video.GetRecSettings.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                camera.recSetting.antiflicker = response.recConfig.antiFlickerMode.number
                camera.recSetting.bitrate = response.recConfig.bitratePreset.number
                // Anti-flicker and bitrate are enums stored by their enum number, but fps is read
                // from the num field of the fps message rather than from an enum.
                camera.recSetting.fps = response.recConfig.fps.num
                emitter.onNext(camera.recSetting)
                return
            }
            emitter.onError(Throwable(response.ret.name))
        }
    }
}
