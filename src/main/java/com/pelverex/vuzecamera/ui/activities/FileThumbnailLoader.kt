/*
 * Maps a camera file to the observable of its thumbnail from FSManager, and shows the file's name
 * in the activity as a side effect.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject
import com.pelverex.vuzecamera.helpers.FSManager
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.io.File

internal class FileThumbnailLoader internal constructor(private val activity: MainActivity) : Function<DCFObject, Observable<File>> {

    override fun apply(file: DCFObject): Observable<File> {
        // The text change is posted to the UI thread because apply may run on an Rx worker thread.
        activity.runOnUiThread { activity.txtFileName.text = file.name }
        return FSManager.getThumbnail(activity, file)
    }
}
