/*
 * Resumes preview playback on the camera as soon as the player-state stream is subscribed.
 */
package com.pelverex.vuze

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object VuzeManagerStartPreviewPlayConsumer : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        VuzeManager.camera.playPreview()
    }
}
