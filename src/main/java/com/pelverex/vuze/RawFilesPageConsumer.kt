/*
 * Handles one page of a raw-file listing: emits it, then either completes or asks getRawFiles for
 * the following page on the same emitter. Each request starts only after the previous reply, so
 * pages arrive in order on one stream.
 */
package com.pelverex.vuze

import com.pelverex.vuze.VuzeManager.getRawFiles
import com.pelverex.vuze.dal.fs.DCFObject
import com.pelverex.vuze.dal.fs.DCFRawFile
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class RawFilesPageConsumer(private val emitter: ObservableEmitter<List<DCFRawFile>>,
                                    private val dir: String, private val page: Int): Consumer<Any> {
    override fun accept(result: Any?) {
        val data = result as List<DCFRawFile>
        emitter.onNext(data)
        // A short page ends the listing, a full one asks for the next page
        if (data.size < DCFObject.PAGE_SIZE) {
            emitter.onComplete()
        } else {
            getRawFiles(dir, emitter, page + 1)
        }
    }
}
