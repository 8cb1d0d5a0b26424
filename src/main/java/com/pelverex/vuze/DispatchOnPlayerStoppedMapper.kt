/*
 * Turns a player state into an asynchronous dispatch of the message given at construction, after
 * logging at error level. The incoming state value itself is not used.
 */
package com.pelverex.vuze

import android.util.Log

import com.pelverex.vuze.messages.BaseMessage
import com.pelverex.vuze.player.Player

import io.reactivex.Observable
import io.reactivex.functions.Function

internal class DispatchOnPlayerStoppedMapper(private val message: BaseMessage) : Function<Player.PlayerState, Observable<Any>> {
    override fun apply(t: Player.PlayerState): Observable<Any> {
        Log.e("streaming!!!", "stopped!!!!")
        return VuzeManager.dispatchMessageAsync(message)
    }
}
