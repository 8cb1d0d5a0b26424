package com.pelverex.vuze

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class VuzeManagerSetSelectedLensErrorConsumer(private val emitter: ObservableEmitter<Int>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // Passes a switch sensor failure to the lens emitter; the paused preview is not resumed.
        emitter.onError(throwable)
    }
}
