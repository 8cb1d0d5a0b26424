/*
 * Handles one deletion reply by emitting the deleted name and counting it; the stream completes
 * once the count equals the number of requested objects.
 */
package com.pelverex.vuze

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

internal class DeleteObjectConsumer(private val obj: String, private val request: DeleteObjectsSubscribe, private val emitter: ObservableEmitter<String>, private val count: Ref.IntRef) : Consumer<Int> {
    override fun accept(t: Int) {
        emitter.onNext(obj)
        count.element++
        if (count.element == request.objects.size) {
            emitter.onComplete()
        }
    }
}
