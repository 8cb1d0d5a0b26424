/*
 * Discards the switch message's values, since only its error and completion matter.
 */
package com.pelverex.vuze

import io.reactivex.functions.Consumer

internal object VuzeManagerSetSelectedLensIgnoreConsumer : Consumer<Any> {
    override fun accept(o: Any) {
    }
}
