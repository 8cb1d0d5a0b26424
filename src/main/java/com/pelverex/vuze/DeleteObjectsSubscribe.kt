/*
 * Starts one deletion per requested name and merges the replies into one stream of deleted names.
 * A single IntRef shared by the DeleteObjectConsumer instances counts the replies, and any
 * deletion error fails the whole stream.
 */
package com.pelverex.vuze

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

internal class DeleteObjectsSubscribe(val objects: Array<out String>) : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        val count = Ref.IntRef()
        count.element = 0
        // An empty list has no reply whose consumer would complete the stream.
        if (objects.isEmpty()) emitter.onComplete()
        for (obj in objects) {
            // Names for which deleteObject returns null are skipped and start no request.
            val deletion = VuzeManager.deleteObject(obj) ?: continue
            deletion.subscribe(DeleteObjectConsumer(obj, this, emitter, count), object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    emitter.onError(t)
                }
            })
        }
    }
}
