/*
 * Copies only the exposure mode from a reply into the camera's still exposure setting, then
 * reports the property as finished through checkIfFinish.
 */
package com.pelverex.vuze

import com.pelverex.vuze.dal.ExposureSetting

import io.reactivex.functions.Consumer

internal class StillExposureModeConsumer(private val checkIfFinish: () -> Unit) : Consumer<ExposureSetting> {
    override fun accept(t: ExposureSetting) {
        VuzeManager.camera.exposure.stillSetting.exposureMode = t.exposureMode
        checkIfFinish()
    }
}
