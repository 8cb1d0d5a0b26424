/*
 * Starts a paged raw-file listing of dir; RawFilesPageConsumer then emits each page and requests
 * the next until a short one arrives.
 */
package com.pelverex.vuze

import com.pelverex.vuze.VuzeManager.getRawFiles
import com.pelverex.vuze.dal.fs.DCFRawFile
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class RawFilesSubscriber(private val dir: String): ObservableOnSubscribe<List<DCFRawFile>> {
    override fun subscribe(e: ObservableEmitter<List<DCFRawFile>>) {
        getRawFiles(dir, e)
    }
}
