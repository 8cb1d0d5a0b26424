/*
 * Dismisses the given modal and returns false, the same as the positive action.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import com.pelverex.vuzecamera.ui.views.modals.ModalBase

internal object ExposureNegativeAction : (ModalBase) -> Boolean {
    override fun invoke(modal: ModalBase): Boolean {
        modal.dismiss()
        return false
    }
}
