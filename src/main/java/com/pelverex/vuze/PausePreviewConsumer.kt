/*
 * Pauses the camera preview held by VuzeManager each time a Disposable is passed in.
 */
package com.pelverex.vuze

import com.pelverex.vuze.VuzeManager.camera
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object PausePreviewConsumer: Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        camera.pausePreview()
    }
}
