/*
 * Modal step that asks the user to turn Wi-Fi on, is skipped when Wi-Fi is already enabled, and is
 * followed by NearByDeviceFragment. The button requests Wi-Fi, disables itself so it cannot be
 * tapped again, and advances the modal without waiting for Wi-Fi to come up.
 */
package com.pelverex.vuzecamera.ui.fragments.connection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.WifiConnectionManager
import com.pelverex.vuzecamera.ui.views.ModalButton
import com.pelverex.vuzecamera.ui.views.modals.Modal

class TurnWifiOnFragment : Modal.Step() {

    private val btnEnableWifi: ModalButton by bind(R.id.btn_enable_wifi)

    override val title get() = getString(R.string.enable_wifi)

    override val positiveAction: Modal.Action? get() {
        return null
    }

    override val nextStep: Modal.Step? get() {
        return NearByDeviceFragment()
    }

    override val negativeAction get() = Modal.Action(getString(R.string.cancel), {
        it.dismiss()
        true
    })

    /**
     * The modal reads this to decide whether to skip the step; it is true when Wi-Fi is already
     * on.
     */
    override val skipStep: Boolean get() {
        return WifiConnectionManager.isWifiEnabled
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wifi_status, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The listener is set in onStart, so it is attached again each time the step starts.
        btnEnableWifi.setOnClickListener {
            WifiConnectionManager.setWifiEnabled(true)
            it.isEnabled = false
            modal?.nextStep()
        }
    }
}
