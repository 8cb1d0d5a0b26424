/*
 * Modal predicate that returns true for every modal passed in, without looking at it.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuzecamera.ui.views.modals.ModalBase

internal object AcceptAllModals : (ModalBase) -> Boolean {
    override fun invoke(modal: ModalBase): Boolean {
        return true
    }
}
