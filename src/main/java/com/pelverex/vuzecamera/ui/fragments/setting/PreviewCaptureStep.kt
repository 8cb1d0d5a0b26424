/*
 * Runs one step of a chained preview capture on ExposureSettingFragment. Each step calls
 * captureImage on the previous view, then selects the given lens on VuzeManager. When that call is
 * done, it either starts the next step through fragment.capturePreviews or ends the chain. Lenses
 * are visited in the order 2, 4, 6, 0.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import android.widget.ImageView
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.helpers.dispatchAfterOnUiThread
import com.pelverex.vuzecamera.helpers.isSafe
import com.pelverex.vuzecamera.helpers.sub

internal class PreviewCaptureStep(private val fragment: ExposureSettingFragment, private val previousView: ImageView, private val lens: Int) : () -> Unit  {
    override fun invoke() {
        // If isSafe() is false, no capture or lens switch happens and no further step is started.
        if (fragment.isSafe()) {
            fragment.captureImage(previousView)
            // The capture is done before the lens is switched, so previousView gets its image
            // while the earlier lens is still selected.
            val observable = VuzeManager.setSelectedLens(lens)
            val childFragmentManager = fragment.childFragmentManager

            val currentView = fragment.view!!
            // The subscription is kept in fragment.disposables; onSuccess is empty, so only onDone
            // drives the chain.
            fragment.disposables.add(observable.sub(childFragmentManager, currentView , onSuccess =  {

            },
                    onDone = {
                // capture the next lens in turn, or finish after the last one
                when (lens) {
                    // For example, finishing lens 2 starts the step for lens 4 and fills
                    // cam2Preview; 4 leads to 6, and 6 leads to 0.
                    2 -> {
                        fragment.capturePreviews(4, fragment.cam2Preview)
                    }
                    4 -> {
                        fragment.capturePreviews(6, fragment.cam3Preview)
                    }
                    6 -> {
                        fragment.capturePreviews(0, fragment.cam4Preview)
                    }
                    else -> {
                        // Any lens other than 2, 4 or 6, including 0, ends the chain and closes
                        // the loading dialog 1500 ms later.
                        dispatchAfterOnUiThread (1500) {
                            fragment.loading?.dismiss()
                        }
                    }
                }

                fragment.setCurrentExposureValues()
            }))
        }
    }
}
