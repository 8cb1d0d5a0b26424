/*
 * Filter that passes a player state only when it equals STOPPED and rejects every other state.
 */
package com.pelverex.vuze

import com.pelverex.vuze.player.Player

import io.reactivex.functions.Predicate

internal object PlayerStoppedPredicate : Predicate<Player.PlayerState> {
    override fun test(state: Player.PlayerState): Boolean {
        return state == Player.PlayerState.STOPPED
    }
}
