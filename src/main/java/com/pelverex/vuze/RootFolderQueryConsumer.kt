package com.pelverex.vuze

import com.pelverex.vuze.VuzeManager.getFoldersInfo
import com.pelverex.vuze.dal.fs.DCFObject
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

/**
 * Collects folder info for every listed folder name and, once all of them have completed, emits
 * only the non-empty ones; the counters are shared across listing pages, and only the last (short)
 * page lets the result out.
 */
internal class RootFolderQueryConsumer(
        private val totalItems: Ref.IntRef,
        private val result: MutableList<DCFObject>,
        private val emitter: ObservableEmitter<List<DCFObject>>,
        private val count: Ref.IntRef): Consumer<List<String>> {
    private var lastPage = false
    override fun accept(folders: List<String>) {
        totalItems.element += folders.size
        lastPage = folders.size < DCFObject.PAGE_SIZE
        // A last page that adds no folder has no folder whose completion would emit the result.
        if (lastPage && count.element == totalItems.element) { emitter.onNext(result.filter { it.size > 0L }); emitter.onComplete() }
        for (folder in folders) {
            getFoldersInfo(folder).subscribe(
                    {
                        result.add(it)
                    },
                    {
                        emitter.onError(it)
                    },
                    {
                        // Once every folder of every page has reported, emit only the non-empty ones
                        count.element++
                        if (lastPage && count.element == totalItems.element) {
                            val temp = mutableListOf<DCFObject>()
                            // Folders with size 0 are left out, so sizes 3, 0 and 5 give two
                            // folders.
                            result.forEach { if (it.size > 0L) temp.add(it) }

                            emitter.onNext(temp)
                            emitter.onComplete()
                        }
                    }
            )
        }
    }
}
