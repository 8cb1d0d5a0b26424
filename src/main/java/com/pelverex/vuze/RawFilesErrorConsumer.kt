/*
 * Forwards a failed raw-file page request to the listing's emitter, ending that listing with the
 * error.
 */
package com.pelverex.vuze

import com.pelverex.vuze.dal.fs.DCFRawFile
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class RawFilesErrorConsumer(private val emitter: ObservableEmitter<List<DCFRawFile>>): Consumer<Throwable> {
    override fun accept(error: Throwable) {
        emitter.onError(error)
    }
}
