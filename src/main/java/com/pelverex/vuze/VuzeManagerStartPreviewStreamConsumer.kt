/*
 * When the player-state stream is subscribed, passes a new start-streaming message to the
 * manager's turnToIdleMessageBefore.
 */
package com.pelverex.vuze

import com.pelverex.vuze.messages.StartStreamingMessage

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object VuzeManagerStartPreviewStreamConsumer : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        VuzeManager.turnToIdleMessageBefore(StartStreamingMessage())
    }
}
