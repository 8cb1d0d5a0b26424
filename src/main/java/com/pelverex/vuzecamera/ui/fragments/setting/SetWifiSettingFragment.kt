/*
 * Shows a modal step where the user enters a Wi-Fi name and a password twice; the name field is
 * prefilled with the SSID that WifiConnectionManager reports. In onStart, text listeners show a
 * minimum-length error on the password field and a mismatch error on the confirmation field, and
 * they set isValid. The Done action sends both texts through VuzeManager.setWiFiSetting, and only
 * the callback given to sub closes the modal.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.sub
import com.pelverex.vuzecamera.helpers.WifiConnectionManager
import com.pelverex.vuzecamera.ui.views.CustomEditText
import com.pelverex.vuzecamera.ui.views.modals.Modal

class SetWifiSettingFragment: Modal.Step() {
    override val title: String
        get() = getString(R.string.wifi_setting)

    override val positiveAction: Modal.Action?
        get() = Modal.Action(
                getString(R.string.done),
                {
                    // isValid is set only by the confirmation listener, to whether the two
                    // password fields matched at that edit; the password also needs 8 characters.
                    if (isValid && inputPassword.text.length >= 8) {
                        // The name and password are sent as typed, and the safe call skips sub
                        // entirely if setWiFiSetting returns null.
                        VuzeManager.setWiFiSetting(inputTextName.text, inputPassword.text)
                                ?.sub(childFragmentManager, view!!, {
                                    // The dismiss listener receives true before the modal is
                                    // dismissed.
                                    modal?.dismissListener?.invoke(true)
                                    modal?.dismiss()
                                })
                    }
                    // Returns false whether or not anything was sent, so closing is left to the
                    // callback above.
                    false
                }
        )

    override val negativeAction: Modal.Action?
        get() = Modal.Action(
                getString(R.string.cancel),
                {
                    true
                }
        )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wifi_setting, container, false)
    }

    private val inputTextName: CustomEditText by bind(R.id.input_text_name)

    private val inputPassword: CustomEditText by bind(R.id.input_password)

    private val inputConfPassword: CustomEditText by bind(R.id.input_conf_password)

    /**
     * Having no following step makes this the last step of the modal.
     */
    override val nextStep: Modal.Step?
        get() = null

    /**
     * Starts false, so Done does nothing until the confirmation field has been edited to match the
     * password.
     */
    var isValid = false

    override fun onStart() {
        super.onStart()
        // Refilled from the connected SSID each time the fragment starts.
        inputTextName.setInputText(WifiConnectionManager.connectedSSID)
        inputPassword.setOnTextChange { _, _, count ->
            if (count < 8) {
                inputPassword.showError(getString(R.string.err_min_length))
            } else {
                inputPassword.hideError()
            }
            // Redraws the confirmation field after every password edit.
            inputConfPassword.invalidate()
        }
        inputConfPassword.setOnTextChange { _, text, _ ->
            if (text != inputPassword.text)  {
                inputConfPassword.showError(getString(R.string.err_passwor_dont_match))
                isValid = false
            } else {
                isValid = true
                inputConfPassword.hideError()
            }

        }
    }
}
