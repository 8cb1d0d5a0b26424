/*
 * Starts a paged object-name listing for path; listObject and ObjectListPageConsumer then drive
 * the emitter page by page.
 */
package com.pelverex.vuze

import com.pelverex.vuze.VuzeManager.listObject
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class ObjectListSubscriber(private val path: String): ObservableOnSubscribe<List<String>> {
    override fun subscribe(e: ObservableEmitter<List<String>>) {
        listObject(path, e)
    }
}
