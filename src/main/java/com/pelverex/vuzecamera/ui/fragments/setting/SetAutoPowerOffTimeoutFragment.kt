/*
 * Lets the user set the camera's auto power-off timeout with a seek bar in a modal step. onStart
 * loads the camera's current timeout into the bar, and Done sends the bar's progress to
 * VuzeManager.setPowerOffTimeout.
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
import com.pelverex.vuzecamera.ui.views.CustomSeekBar
import com.pelverex.vuzecamera.ui.views.modals.Modal

class SetAutoPowerOffTimeoutFragment : Modal.Step() {
    private val sbPowerOffTimeout: CustomSeekBar by bind(R.id.sb_power_off_timeout)

    override val title: String get() = getString(R.string.auto_power_off)

    override val negativeAction: Modal.Action? get() = Modal.Action(getString(R.string.cancel)) { true }

    override val positiveAction: Modal.Action? get() = Modal.Action(getString(R.string.done)) action@ {
        // The value callback dismisses the modal and passes the same progress to its dismiss
        // listener, so the caller receives the timeout that was sent.
        VuzeManager.setPowerOffTimeout(sbPowerOffTimeout.progress)?.sub(childFragmentManager, view!!, value@ {
            modal?.dismiss()
            modal?.dismissListener?.invoke(sbPowerOffTimeout.progress)
        })

        // Returning false, unlike Cancel's true, leaves dismissal to that callback.
        false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_set_auto_power_off, container, false)

    override fun onStart() {
        super.onStart()

        sbPowerOffTimeout.progress = VuzeManager.camera.autoPowerOffTimeout
    }

    override val nextStep: Modal.Step? = null
}
