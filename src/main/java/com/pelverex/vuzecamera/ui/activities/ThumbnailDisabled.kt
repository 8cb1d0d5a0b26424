package com.pelverex.vuzecamera.ui.activities

/**
 * Specify if thumbnail is disabled
 */
internal object ThumbnailDisabled : () -> Boolean {
    /**
     * Always returns false, so the thumbnail is never reported disabled.
     */
    override fun invoke() = false
}
