package com.pelverex.vuze

import com.pelverex.vuze.dal.ExposureSetting

import io.reactivex.functions.Consumer

/**
 * Copies only the exposure mode from a reply into the camera's video exposure setting, then
 * reports the property as finished through checkIfFinish.
 */
internal class VideoExposureModeConsumer(private val checkIfFinish: () -> Unit) : Consumer<ExposureSetting> {
    override fun accept(t: ExposureSetting) {
        VuzeManager.camera.exposure.videoSetting.exposureMode = t.exposureMode
        checkIfFinish()
    }
}
