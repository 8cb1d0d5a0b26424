/*
 * Replaces the connection modal with the turn-wifi-on wizard. When the wizard is dismissed, both
 * modal references are cleared before validateCameraConnection runs again.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuzecamera.ui.fragments.connection.TurnWifiOnFragment
import com.pelverex.vuzecamera.ui.views.modals.Modal
import com.pelverex.vuzecamera.ui.views.modals.ModalBase

/**
 * Dismiss connection modal and show the turn wifi on wizard
 *
 * @property activity MainActivity
 */
internal class ValidateCameraModal(private val activity: MainActivity) : (ModalBase) -> Boolean {
    override fun invoke(modal: ModalBase): Boolean {
        // Allowing state loss lets the dismiss go through even after the activity has saved its
        // state.
        modal.dismissAllowingStateLoss()
        activity.wifiModal = Modal.wizard(TurnWifiOnFragment())
            .setOnDialogDismissCallback {
                activity.connectionModal = null
                activity.wifiModal = null
                activity.validateCameraConnection()
            }.show(activity.drawerLayout, activity.supportFragmentManager, "turnWifiOn")
        return true
    }
}
