/*
 * Implements RxJava's Predicate over player states; == compares enum constants, so only STOPPED
 * returns true.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import com.pelverex.vuze.player.Player
import io.reactivex.functions.Predicate

/**
 * Passes only STOPPED states.
 */
internal object StoppedStateFilter : Predicate<Player.PlayerState> {
    override fun test(state: Player.PlayerState): Boolean {
        return state == Player.PlayerState.STOPPED
    }
}
