/*
 * Runs after the camera confirms the sensor switch. It resumes the paused preview, emits 0 and
 * completes the lens emitter.
 */
package com.pelverex.vuze

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Action

internal class VuzeManagerSetSelectedLensCompleteAction(private val emitter: ObservableEmitter<Int>) : Action {
    override fun run() {
        VuzeManager.camera.playPreview()
        emitter.onNext(0)
        emitter.onComplete()
    }
}
