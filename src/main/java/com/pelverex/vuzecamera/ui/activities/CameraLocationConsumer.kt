package com.pelverex.vuzecamera.ui.activities

import io.reactivex.functions.Consumer

/**
 * Ignore the result of the camera location update
 *
 */
internal object CameraLocationConsumer : Consumer<Int> {
    /**
     * Does nothing with the value, including when it is null.
     */
    override fun accept(integer: Int?) {
    }
}
