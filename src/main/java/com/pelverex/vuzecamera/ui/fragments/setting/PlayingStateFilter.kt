/*
 * Implements RxJava's Predicate over player states, so a filter built on it drops each emission
 * that returns false.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import com.pelverex.vuze.player.Player
import io.reactivex.functions.Predicate

/**
 * Passes only PLAYING states.
 */
internal object PlayingStateFilter : Predicate<Player.PlayerState> {
    override fun test(state: Player.PlayerState): Boolean {
        return state == Player.PlayerState.PLAYING
    }
}
