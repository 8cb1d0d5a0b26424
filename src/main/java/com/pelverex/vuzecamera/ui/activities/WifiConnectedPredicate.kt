package com.pelverex.vuzecamera.ui.activities

import io.reactivex.functions.Predicate

/**
 * Check if wifi is connected
 */
internal object WifiConnectedPredicate : Predicate<Int> {
    /**
     * Only the state value 2 passes; every other value fails.
     */
    override fun test(state: Int): Boolean = state == 2
}
