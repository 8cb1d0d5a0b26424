/*
 * Ends the folder-file observable with the error from the folder-info query that
 * FolderFilesSubscriber started.
 */
package com.pelverex.vuze

import com.pelverex.vuze.dal.fs.DCFObject
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class FolderInfoErrorConsumer(private val emitter: ObservableEmitter<List<DCFObject>>): Consumer<Throwable> {
    override fun accept(error: Throwable) {
        emitter.onError(error)
    }
}
