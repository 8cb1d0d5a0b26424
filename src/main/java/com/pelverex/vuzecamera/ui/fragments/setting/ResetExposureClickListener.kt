/*
 * Click handler that resets exposure for the fragment's current capture mode. It first unchecks
 * the auto/manual switch, then asks VuzeManager for a reset observable. When the reset finishes,
 * it reloads the fragment's current exposure values.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import android.view.View
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.helpers.sub

internal class ResetExposureClickListener(private val fragment: ExposureSettingFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The switch is unchecked before the reset call, so it stays unchecked even when no
        // observable is returned.
        fragment.swAutoManual.isChecked = false
        val observable = VuzeManager.resetExposureSettings(fragment.captureMode)
        // A null observable means nothing is subscribed and the exposure values are not refreshed.
        if (observable != null) {
            val currentView = fragment.view!!
            observable.sub(
                    fragment.childFragmentManager,
                    currentView,
                    onSuccess = IgnoreExposureResetResult,
                    onDone = {
                        //set current exposure values
                        fragment.setCurrentExposureValues()
                    })
        }
    }
}
