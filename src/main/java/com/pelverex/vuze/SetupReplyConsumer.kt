/*
 * Calls the originating CameraInfoSubscriber's onSetupReply once for every setup reply it
 * receives.
 */
package com.pelverex.vuze

import io.reactivex.functions.Consumer

internal class SetupReplyConsumer(private val owner: RecordStatusConsumer): Consumer<Any> {
    override fun accept(value: Any) {
        owner.subscriber.onSetupReply()
    }
}
