/*
 * Accepts any value and discards it, for subscriptions whose results are unused.
 */
package com.pelverex.vuze

import io.reactivex.functions.Consumer

internal object NoOpConsumer : Consumer<Any> {
    override fun accept(t: Any) {
        //intentionally blank
    }
}
