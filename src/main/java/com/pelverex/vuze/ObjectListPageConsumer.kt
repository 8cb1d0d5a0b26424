package com.pelverex.vuze

import com.pelverex.vuze.VuzeManager.listObject
import com.pelverex.vuze.dal.fs.DCFObject
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class ObjectListPageConsumer(private val emitter: ObservableEmitter<List<String>>,
                                      private val path: String, private val page: Int): Consumer<Any> {
    override fun accept(result: Any?) {
        val data = result as List<String>
        // Pages are emitted one by one, not merged; a listing that is an exact multiple of
        // PAGE_SIZE ends with an empty page.
        emitter.onNext(data)
        // A short page ends the listing, a full one asks for the next page
        if (data.size < DCFObject.PAGE_SIZE) {
            emitter.onComplete()
        } else {
            listObject(path, emitter, page + 1)
        }
    }
}
