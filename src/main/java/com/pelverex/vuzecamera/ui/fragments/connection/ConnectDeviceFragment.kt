/*
 * Collects a Wi-Fi password for a chosen device as one step of a modal and starts connecting to
 * it. The caller sets selectedDevice, and optionally authError, before the step starts. onStart
 * shows an authentication error when authError is set and checks the length on every text change.
 * Done, with at least 8 characters entered, hides the keyboard, shows the progress bar and calls
 * WifiConnectionManager.connect. Only an authentication failure is handled, by hiding the progress
 * bar and showing the error.
 */
package com.pelverex.vuzecamera.ui.fragments.connection

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.WifiConnectionManager
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.helpers.show
import com.pelverex.vuzecamera.helpers.sub
import com.pelverex.vuzecamera.ui.views.CustomEditText
import com.pelverex.vuzecamera.ui.views.modals.Modal

class ConnectDeviceFragment : Modal.Step() {

    override val title: String
        get() = getString(R.string.enter_password)

    private val txtWifiPassword by bind<CustomEditText>(R.id.txt_wifi_password)
    private val progConnection by bind<ProgressBar>(R.id.prog_connection)

    /**
     * Must be set before Done is pressed, or the !! in positiveAction throws.
     */
    var selectedDevice: WifiConnectionManager.WifiDevice? = null
    /**
     * Read only in onStart, so a change takes effect the next time the step starts.
     */
    var authError = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_set_device_password, container, false)
    }

    override fun onStart() {
        super.onStart()

        if(authError) {
            txtWifiPassword.showError(getString(R.string.authentication_error))
        }else{
            txtWifiPassword.hideError()
        }
        // For example, 7 characters shows the minimum-length error and 8 clears it.
        txtWifiPassword.setOnTextChange { editText, _, length ->
            if(length < 8){
                editText.showError(getString(R.string.minimum_length_error))
            }else{
                editText.hideError()
            }
        }
    }

    override val nextStep: Modal.Step? = null

    override val negativeAction get() = Modal.Action(getString(R.string.cancel)) {
        true
    }

    override val positiveAction get() = Modal.Action(getString(R.string.done)) {

        if(txtWifiPassword.text.isNotEmpty() && txtWifiPassword.text.length >= 8) {
            val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)

            show(progConnection)
            txtWifiPassword.hideError()

            // Emissions other than ERROR_AUTHENTICATING are filtered out, so they leave the
            // progress bar showing.
            WifiConnectionManager.connect(selectedDevice!!, txtWifiPassword.text)
                    // only react to authentication failures
                    .filter{it == WifiConnectionManager.ERROR_AUTHENTICATING}
                    .sub(childFragmentManager, view!!, {
                        hide(progConnection)
                        txtWifiPassword.showError(getString(R.string.authentication_error))
                    })
        }

        // Done returns false whether or not a connection was started.
        false
    }
}
