/*
 * Treats the player as stopped when its state is STOPPED or RELEASED; every other state fails the
 * test.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.player.Player.PlayerState

import io.reactivex.functions.Predicate

/**
 * Check if preview is stopped
 *
 */
internal object PreviewStoppedPredicate : Predicate<PlayerState> {
    override fun test(state: PlayerState): Boolean = state == PlayerState.STOPPED || state == PlayerState.RELEASED
}
