/*
 * Turns written/total bytes into a whole percent; for example, 512 of 2048 gives 25. The done flag
 * is ignored.
 */
package com.pelverex.vuze

import io.reactivex.ObservableEmitter

internal class ProgressCallback(private val emitter: ObservableEmitter<Int>) : Function3<Long, Long, Boolean, Unit> {
    override fun invoke(written: Long, total: Long, done: Boolean) {
        emitter.onNext((written / total.toDouble() * 100).toInt())
    }
}
