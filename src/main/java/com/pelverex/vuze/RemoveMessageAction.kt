/*
 * On completion, drops the pending command entry stored under the message's id from
 * VuzeManager.messages.
 */
package com.pelverex.vuze

import com.pelverex.vuze.messages.BaseMessage

import io.reactivex.functions.Action

internal class RemoveMessageAction(private val message: BaseMessage) : Action {
    override fun run() {
        VuzeManager.messages.remove(message.messageId)
    }
}
