/*
 * A no-argument function that dismisses the given modal when invoked and always returns false.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuzecamera.ui.views.modals.ModalBase

internal class LoadingViewDismisser(private val loadingView: ModalBase) : () -> Boolean {
    override fun invoke(): Boolean {
        loadingView.dismiss()
        return false
    }
}
