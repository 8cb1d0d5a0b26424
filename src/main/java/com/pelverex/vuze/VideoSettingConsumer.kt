package com.pelverex.vuze

import com.pelverex.vuze.dal.ExposureSetting

import io.reactivex.functions.Consumer

/**
 * Copies the front, back, left and right values of a reply into the camera's video exposure
 * setting and leaves its exposure mode as it is. It then calls checkIfFinish to count this
 * property as done.
 */
internal class VideoSettingConsumer(private val checkIfFinish: () -> Unit) : Consumer<ExposureSetting> {
    override fun accept(t: ExposureSetting) {
        VuzeManager.camera.exposure.videoSetting.front = t.front
        VuzeManager.camera.exposure.videoSetting.back = t.back
        VuzeManager.camera.exposure.videoSetting.left = t.left
        VuzeManager.camera.exposure.videoSetting.right = t.right
        checkIfFinish()
    }
}
