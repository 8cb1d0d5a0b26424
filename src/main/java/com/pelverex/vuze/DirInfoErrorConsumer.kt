/*
 * Forwards a failed folder-info query to the directory emitter, ending DirInfoSubscriber's
 * observable with it.
 */
package com.pelverex.vuze

import com.pelverex.vuze.dal.fs.DCFObject
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class DirInfoErrorConsumer(private val emitter: ObservableEmitter<DCFObject>): Consumer<Throwable> {
    override fun accept(error: Throwable) {
        emitter.onError(error)
    }
}
