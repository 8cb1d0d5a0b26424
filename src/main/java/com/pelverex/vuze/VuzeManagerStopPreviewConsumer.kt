/*
 * Stops the camera preview at subscription time, before any player state reaches the subscriber.
 */
package com.pelverex.vuze

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object VuzeManagerStopPreviewConsumer : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        VuzeManager.camera.stopPreview()
    }
}
