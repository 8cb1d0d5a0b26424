/*
 * Ends a paged object-name listing's emitter with the given error instead of more pages.
 */
package com.pelverex.vuze

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class ObjectListErrorConsumer(private val emitter: ObservableEmitter<List<String>>): Consumer<Throwable> {
    override fun accept(error: Throwable) {
        emitter.onError(error)
    }
}
