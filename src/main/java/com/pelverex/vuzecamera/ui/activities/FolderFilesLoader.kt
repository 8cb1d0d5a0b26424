/*
 * Maps a folder to the observable listing of its files from VuzeManager; the nullable return type
 * lets a null result pass through as it is.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.VuzeManager
import com.pelverex.vuze.dal.fs.DCFObject
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class FolderFilesLoader : Function<DCFObject, Observable<List<DCFObject>>?> {

    override fun apply(folder: DCFObject): Observable<List<DCFObject>>? {
        return VuzeManager.getFilesInFolder(folder)
    }
}
