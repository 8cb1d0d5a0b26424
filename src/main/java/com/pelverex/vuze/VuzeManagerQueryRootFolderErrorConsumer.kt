/*
 * Passes a root-folder listing failure to the emitter of the list observable, which ends it with
 * that error.
 */
package com.pelverex.vuze

import com.pelverex.vuze.dal.fs.DCFObject

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class VuzeManagerQueryRootFolderErrorConsumer(private val emitter: ObservableEmitter<List<DCFObject>>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        emitter.onError(throwable)
    }
}
