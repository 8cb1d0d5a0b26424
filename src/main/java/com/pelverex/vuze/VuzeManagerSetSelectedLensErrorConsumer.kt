package com.pelverex.vuze

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class VuzeManagerSetSelectedLensErrorConsumer(private val emitter: ObservableEmitter<Int>, private val previousLens: Int) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // The camera kept the previous lens: restore it, resume the paused preview and pass the
        // switch sensor failure to the lens emitter.
        VuzeManager.camera.selectedLens = previousLens
        VuzeManager.camera.playPreview()
        emitter.onError(throwable)
    }
}
