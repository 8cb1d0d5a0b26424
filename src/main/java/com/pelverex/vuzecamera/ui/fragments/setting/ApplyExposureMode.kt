/*
 * Switches the exposure settings screen between manual and automatic exposure. It stores the
 * choice on the fragment and shows one of three panels, based on the fragment's state. When it is
 * called with a view, it also asks the camera to change mode.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import android.view.View
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuze.dal.CameraExposure
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.helpers.show
import com.pelverex.vuzecamera.helpers.sub
import io.reactivex.disposables.Disposable

internal class ApplyExposureMode(private val fragment: ExposureSettingFragment) :
    (View?, Boolean) -> Disposable? {

    override fun invoke(v: View?, isManual: Boolean): Disposable? = with(fragment) {
        this.isManual = isManual
        when (state) {
            // State 0 uses the photo manual panel, the exposure icon and a yellow slider. A state
            // other than 0 or 1 changes no panel.
            0 -> {

                if (isManual) {
                    exposurePhotoManual.show()
                    exposureSliderSetting.hide()
                    exposureVideoManual.hide()
                } else {
                    exposureSliderSetting.show()
                    exposurePhotoManual.hide()
                    exposureVideoManual.hide()
                }

                icoExposure.setImageResource(R.drawable.ic_exposure)
                sliderExposure.setProgressColor(yellow)
            }
            // State 1 swaps in the video manual panel and a red slider and leaves the icon as it
            // was.
            1 -> {
                if (isManual) {
                    exposureVideoManual.show()
                    exposureSliderSetting.hide()
                    exposurePhotoManual.hide()
                } else {
                    exposureVideoManual.hide()
                    exposureSliderSetting.show()
                    exposurePhotoManual.hide()
                }
                sliderExposure.setProgressColor(red)
            }
        }

        // A null view updates only the UI and returns null, so no camera call is made. Otherwise
        // the result of sub is returned, or null if setExposureMode gives none.
        if (v != null) VuzeManager.setExposureMode(captureMode, if (isManual) CameraExposure.MANUAL else CameraExposure.AUTO)
            ?.sub(childFragmentManager, this.view!!, ApplyValuesAfterModeChange(this, isManual))
        else null
    }
}
