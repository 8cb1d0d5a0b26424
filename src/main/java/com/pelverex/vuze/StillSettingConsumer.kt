package com.pelverex.vuze

import com.pelverex.vuze.dal.ExposureSetting

import io.reactivex.functions.Consumer

/**
 * Copies the front, back, left and right values of a reply into the camera's still exposure
 * setting and leaves its exposure mode as it is. It then calls checkIfFinish to count this
 * property as done.
 */
internal class StillSettingConsumer(private val checkIfFinish: () -> Unit) : Consumer<ExposureSetting> {
    override fun accept(t: ExposureSetting) {
        VuzeManager.camera.exposure.stillSetting.front = t.front
        VuzeManager.camera.exposure.stillSetting.back = t.back
        VuzeManager.camera.exposure.stillSetting.left = t.left
        VuzeManager.camera.exposure.stillSetting.right = t.right
        checkIfFinish()
    }
}
