/*
 * Takes one picture while a loading modal is shown. The modal is dismissed and the counter view
 * hidden on success, on error and when takePicture returns null, so no path leaves the modal on
 * screen.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.showLoading
import com.pelverex.vuzecamera.helpers.sub

/**
 * Take a picture.
 * Resume Live Preview after pic is received.
 *
 * @property activity MainActivity
 */
internal class PictureTaker(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        val loadingModal = activity.showLoading(activity.drawerLayout, activity.getString(R.string.loading_processing), true)
        VuzeManager.takePicture()?.let {
            it.sub(activity.supportFragmentManager, activity.drawerLayout, { _ ->
                activity.flickerScreen()
                loadingModal.dismiss()
                activity.hideCounterView()
                // Only a successful capture restarts the preview and reloads the thumbnail.
                activity.startPreviewIfNeeded()
                activity.initThumbnail()
            }, error = {
                loadingModal.dismiss()
                activity.hideCounterView()
                return@sub true
            })
        } ?: run {
            loadingModal.dismiss()
            activity.hideCounterView()
        }
    }
}
