/*
 * Modal predicate that runs the share callback each time it is invoked and then returns true,
 * whatever the modal.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuzecamera.ui.views.modals.ModalBase

internal class ShareModalTrigger(private val showShareModal: () -> Unit) : (ModalBase) -> Boolean {
    override fun invoke(modal: ModalBase): Boolean {
        showShareModal()
        return true
    }
}
