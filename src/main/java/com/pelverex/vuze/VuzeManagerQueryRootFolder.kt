/*
 * Lists the root directory and passes each listing to RootFolderQueryConsumer. That consumer
 * shares the result list and two counters with this subscription, and listing errors go to the
 * emitter.
 */
package com.pelverex.vuze

import com.pelverex.vuze.dal.fs.DCFObject

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import kotlin.jvm.internal.Ref

internal object VuzeManagerQueryRootFolder : ObservableOnSubscribe<List<DCFObject>> {
    override fun subscribe(e: ObservableEmitter<List<DCFObject>>) {
        val objects = mutableListOf<DCFObject>()
        // IntRef holders let the consumer change counters that outlive this call.
        val finished = Ref.IntRef()
        val listed = Ref.IntRef()
        VuzeManager.listObject(DCFObject.ROOT_DIR).subscribe(RootFolderQueryConsumer(listed, objects, e, finished), VuzeManagerQueryRootFolderErrorConsumer(e))
    }
}
