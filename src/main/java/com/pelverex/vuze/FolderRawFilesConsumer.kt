/*
 * Adds each raw file of a received page to the folder; emission waits for
 * FolderRawFilesCompleteAction.
 */
package com.pelverex.vuze

import com.pelverex.vuze.dal.fs.DCFRawFile
import io.reactivex.functions.Consumer

internal class FolderRawFilesConsumer(private val consumer: FolderInfoConsumer): Consumer<List<DCFRawFile>> {
    override fun accept(files: List<DCFRawFile>) {
        for (file in files) {
            consumer.subscriber.folder.addRawFile(file)
        }
    }
}
