/*
 * On folder info, clears the folder's cached objects and fetches its raw files; the three raw-file
 * handlers reach the folder and emitter through this consumer, adding files per page and emitting
 * on completion.
 */
package com.pelverex.vuze

import com.pelverex.vuze.VuzeManager.getRawFiles
import com.pelverex.vuze.dal.fs.DCFObject
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class FolderInfoConsumer(
        val subscriber: FolderFilesSubscriber,
        val emitter: ObservableEmitter<List<DCFObject>>
): Consumer<DCFObject> {
    override fun accept(folderInfo: DCFObject) {
        subscriber.folder.dcfObjects?.clear()

        getRawFiles(subscriber.folder.path)
                .subscribe(
                        FolderRawFilesConsumer(this),
                        FolderRawFilesErrorConsumer(this),
                        FolderRawFilesCompleteAction(this)
                )
    }
}
