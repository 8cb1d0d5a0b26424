/*
 * After the last raw-file page, emits the folder's refreshed object list, or an empty list if it
 * is null, then completes.
 */
package com.pelverex.vuze

import io.reactivex.functions.Action

internal class FolderRawFilesCompleteAction(private val consumer: FolderInfoConsumer): Action {
    override fun run() {
        consumer.subscriber.folder.invalidateObjects()
        consumer.emitter.onNext(consumer.subscriber.folder.objectsList ?: emptyList())
        consumer.emitter.onComplete()

    }
}
