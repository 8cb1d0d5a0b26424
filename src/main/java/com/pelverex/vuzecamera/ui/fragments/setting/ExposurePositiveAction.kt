/*
 * Dismisses the given modal and returns false, the same as the negative action.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import com.pelverex.vuzecamera.ui.views.modals.ModalBase

internal object ExposurePositiveAction : (ModalBase) -> Boolean {
    override fun invoke(modal: ModalBase): Boolean {
        modal.dismiss()
        return false
    }
}
