/*
 * Builds one DCFObject that describes a directory from the camera's folder-info reply, then
 * completes; failures go to DirInfoErrorConsumer.
 */
package com.pelverex.vuze

import Camera.Storage.Dcf.Dcf
import com.pelverex.vuze.VuzeManager.turnToIdleMessageBefore
import com.pelverex.vuze.dal.fs.DCFObject
import com.pelverex.vuze.messages.GetFolderInfoMessage
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class DirInfoSubscriber(private val dirName: String): ObservableOnSubscribe<DCFObject> {
    override fun subscribe(e: ObservableEmitter<DCFObject>) {
        // If turnToIdleMessageBefore returns null, nothing is subscribed, so this emitter never
        // emits, errors or completes.
        turnToIdleMessageBefore(GetFolderInfoMessage(dirName))?.subscribe(
                {
                    // An empty directory (203, 206) answers with an empty list instead of a DirInfo.
                    val dirInfo = it as? Dcf.DirInfo ?: Dcf.DirInfo.getDefaultInstance()
                    val dir = DCFObject(dirName)
                    dir.type = 0
                    dir.creation = dirInfo.created
                    // Size holds the folder's object count, not bytes; the protobuf default
                    // instance gives 0.
                    dir.size = dirInfo.objectCount.toLong()
                    e.onNext(dir)
                    e.onComplete()
                },
                DirInfoErrorConsumer(e)
        )
    }
}
