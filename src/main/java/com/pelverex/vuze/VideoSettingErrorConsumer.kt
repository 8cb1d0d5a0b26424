package com.pelverex.vuze

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

/**
 * Forwards a failed video-setting request to the emitter, which ends the whole stream with that
 * error.
 */
internal class VideoSettingErrorConsumer(private val emitter: ObservableEmitter<Int>) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        emitter.onError(t)
    }
}
