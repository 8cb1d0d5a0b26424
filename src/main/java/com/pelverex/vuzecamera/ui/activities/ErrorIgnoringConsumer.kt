/*
 * An RxJava error consumer whose accept discards every throwable, null included.
 */
package com.pelverex.vuzecamera.ui.activities

import io.reactivex.functions.Consumer

internal object ErrorIgnoringConsumer : Consumer<Throwable> {
    // Errors are deliberately swallowed.
    override fun accept(t: Throwable?) {  }
}
