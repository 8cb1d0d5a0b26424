/*
 * Selects a camera lens and emits 0 then completes on success. If the lens is already selected or
 * the camera is idle it finishes at once, and otherwise the preview is paused while a
 * switch-sensor message goes to the camera.
 */
package com.pelverex.vuze

import com.pelverex.vuze.dal.VuzeCamera
import com.pelverex.vuze.messages.SwitchSensorMessage

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class VuzeManagerSetSelectedLensSubscriber(private val lens: Int) : ObservableOnSubscribe<Int> {
    override fun subscribe(e: ObservableEmitter<Int>) {
        if (lens == VuzeManager.camera.selectedLens) {
            e.onNext(0)
            e.onComplete()
            return
        }
        // An idle camera needs no message, so the new lens is only stored.
        if (VuzeManager.camera.state == VuzeCamera.State.IDLE) {
            VuzeManager.camera.selectedLens = lens
            e.onNext(0)
            e.onComplete()
        } else {
            VuzeManager.camera.pausePreview()
            // The old lens is saved so the error consumer can restore it if the switch fails,
            // because the new lens is set before any reply arrives.
            val previousLens = VuzeManager.camera.selectedLens
            VuzeManager.camera.selectedLens = lens
            VuzeManager.dispatchMessageAsync(SwitchSensorMessage()).subscribe(VuzeManagerSetSelectedLensIgnoreConsumer, VuzeManagerSetSelectedLensErrorConsumer(e, previousLens), VuzeManagerSetSelectedLensCompleteAction(e))
        }
    }
}
