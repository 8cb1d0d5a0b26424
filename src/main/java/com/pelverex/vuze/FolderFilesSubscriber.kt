/*
 * Refreshes one folder's file list: queries the folder's info by path, then FolderInfoConsumer
 * loads its raw files and emits the rebuilt list, while a failed info query goes to
 * FolderInfoErrorConsumer.
 */
package com.pelverex.vuze

import com.pelverex.vuze.VuzeManager.getFoldersInfo
import com.pelverex.vuze.dal.fs.DCFObject
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class FolderFilesSubscriber(val folder: DCFObject): ObservableOnSubscribe<List<DCFObject>> {
    override fun subscribe(e: ObservableEmitter<List<DCFObject>>) {
        getFoldersInfo(folder.path)
                .subscribe(
                        FolderInfoConsumer(this@FolderFilesSubscriber, e),
                        FolderInfoErrorConsumer(e)
                )
    }
}
