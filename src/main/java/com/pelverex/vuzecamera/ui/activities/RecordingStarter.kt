/*
 * Starts a video recording behind a loading modal and switches the screen into recording mode once
 * the camera answers. On success the state becomes VIDEO_STOP, the screen is kept on, the counter
 * view and time count start, and recording is set true. A failed request and a null request take
 * the same path, which only dismisses the modal and gives the controls back.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.keepScreenAlive
import com.pelverex.vuzecamera.helpers.show
import com.pelverex.vuzecamera.helpers.showLoading
import com.pelverex.vuzecamera.helpers.sub

/**
 * Start the recording function
 *
 * @property activity MainActivity
 */
internal class RecordingStarter(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.txtCounter.text = activity.getString(R.string.time_counter)
        val loadingModal = activity.showLoading(activity.drawerLayout, activity.getString(R.string.loading_processing), true)
        // Menu and bottom bar stay disabled while the request is pending; on error both are
        // enabled again.
        activity.enableMenu(false)
        activity.bottomBar.isEnabled = false

        VuzeManager.startRecord()?.let {
            it.sub(activity.supportFragmentManager, activity.drawerLayout, { mess ->
                loadingModal.dismiss()
                activity.setState(MainActivity.VIDEO_STOP)
                // The success value becomes the format argument of the recording message.
                activity.txtCounterMsg.text = activity.getString(R.string.recording, mess)
                activity.keepScreenAlive(true)
                activity.showCounterView()
                activity.startCountTime()
                activity.txtLivePreviewDisc.show()
                activity.recording = true
            }, error = {
                loadingModal.dismiss()
                activity.enableMenu(true)
                activity.bottomBar.isEnabled = true
                return@sub true
            })
        } ?: run {
            // A null result from startRecord undoes the same steps as the error callback.
            loadingModal.dismiss()
            activity.enableMenu(true)
            activity.bottomBar.isEnabled = true
        }
    }
}
