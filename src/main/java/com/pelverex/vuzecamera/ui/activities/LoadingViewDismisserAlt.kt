/*
 * Dismisses its loading modal when invoked and returns false, just as LoadingViewDismisser does.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuzecamera.ui.views.modals.ModalBase

internal class LoadingViewDismisserAlt(private val loadingView: ModalBase) : () -> Boolean {
    override fun invoke(): Boolean {
        loadingView.dismiss()
        return false
    }
}
