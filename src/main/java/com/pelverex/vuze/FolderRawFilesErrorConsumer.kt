/*
 * Passes a raw-file listing failure to the folder-file emitter as its error.
 */
package com.pelverex.vuze

import io.reactivex.functions.Consumer

internal class FolderRawFilesErrorConsumer(private val consumer: FolderInfoConsumer): Consumer<Throwable> {
    override fun accept(error: Throwable) {
        consumer.emitter.onError(error)
    }
}
