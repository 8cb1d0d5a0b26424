/*
 * On error, drops the pending entry for the message's id from VuzeManager.messages; the throwable
 * itself is ignored.
 */
package com.pelverex.vuze

import com.pelverex.vuze.messages.BaseMessage

import io.reactivex.functions.Consumer

internal class RemoveMessageErrorConsumer(private val message: BaseMessage) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        VuzeManager.messages.remove(message.messageId)
    }

}
