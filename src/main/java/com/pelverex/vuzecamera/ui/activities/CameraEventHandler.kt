/*
 * Handles camera events arriving through an RxJava Consumer by updating MainActivity: warnings for
 * low battery and storage, the recording UI, connection setup and teardown, the mode label and
 * firmware prompts. Each branch calls straight into the activity and shares its state, such as the
 * recording and preview flags and its views, so accept needs to run on the UI thread. Events with
 * codes not listed fall through and do nothing.
 */
package com.pelverex.vuzecamera.ui.activities

import android.content.Intent
import android.net.Uri
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuze.dal.CameraEvent
import com.pelverex.vuze.dal.VuzeCamera
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.WifiConnectionManager
import com.pelverex.vuzecamera.helpers.hideLoading
import com.pelverex.vuzecamera.helpers.keepScreenAlive
import com.pelverex.vuzecamera.helpers.setting.Pref
import com.pelverex.vuzecamera.ui.views.modals.Modal
import com.pelverex.vuzecamera.ui.views.modals.ModalBase
import io.reactivex.functions.Consumer

internal class CameraEventHandler internal constructor(private val activity: MainActivity) : Consumer<CameraEvent> {

    override fun accept(event: CameraEvent) {
        // Events that arrive while the activity is in the background are dropped, not queued, so
        // nothing replays them when it returns.
        if (activity.isInBackground) {
            return
        }

        when (event.event) {
            VuzeCamera.EVENT_BATTERY_LOW -> activity.showWarning(
                    activity.getString(R.string.power_low),
                    activity.getString(R.string.power_low_info),
                    activity.getString(R.string.warning_power_tag))

            VuzeCamera.EVENT_STORAGE_LOW -> activity.showWarning(
                    activity.getString(R.string.memory_low),
                    activity.getString(R.string.memory_low_info),
                    activity.getString(R.string.warning_low_memory_tag))

            VuzeCamera.EVENT_STORAGE_FULL -> activity.showWarning(
                    activity.getString(R.string.memory_full),
                    activity.getString(R.string.memory_full_info),
                    activity.getString(R.string.warning_full_memory_tag))

            // Undoes the recording UI: hides the counter, puts the button back to its start state,
            // enables the menu again and stops keeping the screen on.
            VuzeCamera.EVENT_RECORD_STOPPED -> {
                activity.hideCounterView()
                activity.setState(MainActivity.VIDEO_START)
                activity.enableMenu(true)
                keepScreenAlive(activity, false)
            }

            VuzeCamera.EVENT_SHUTTING_DOWN -> {
                VuzeManager.disconnect()
                activity.resetCamera()
            }

            // Nothing happens on connect unless validateCameraConnection returns true.
            VuzeCamera.EVENT_CONNECTED -> if (activity.validateCameraConnection()) {
                activity.initCamera()

                // Wi-Fi polling starts only when a current connection exists; with null, the
                // camera is still initialised but no polling begins.
                val connection = WifiConnectionManager.connection
                if (connection !== null) {
                    activity.startPollingWifiInfo(connection.ssid, connection.rssi)
                }

                // The connection modal is found by its tag and dismissed; if it is not showing,
                // this step does nothing.
                val modalBase: ModalBase? = activity.supportFragmentManager.findFragmentByTag(activity.getString(R.string.connection_tag)) as ModalBase?
                if (modalBase != null) {
                    modalBase.dismiss()
                }
            }

            VuzeCamera.EVENT_DISCONNECTED -> activity.resetCamera()

            // The preview flag, SSID label and selected mode refresh on every state change, but
            // the recording setup below runs only on entering RECORDING.
            VuzeCamera.EVENT_STATE_CHANGED -> {
                activity.isInPreviewMode = VuzeCamera.State.PREVIEW == event.camera.state
                activity.txtCameraId.text = WifiConnectionManager.getConnectedSSID()
                when (event.camera.mode) {
                    VuzeCamera.MODE_VIDEO -> activity.bottomBar.setSelectedMode("VIDEO")
                    // Still mode shows as time lapse or photo, depending on the stored preference;
                    // any other mode leaves the selection unchanged.
                    VuzeCamera.MODE_STILL -> activity.bottomBar.setSelectedMode(if (Pref.isInTimelapseMode()) "TIME LAPSE" else "PHOTO")
                    else -> {
                    }
                }

                // The recording flag stops the setup from repeating: a second RECORDING state
                // change with recording already true skips this block.
                if (VuzeCamera.State.RECORDING === event.camera.state && !activity.recording) {
                    activity.recording = true
                    activity.setState(MainActivity.VIDEO_STOP)
                    activity.showCounterView()
                    activity.txtCounterMsg.text = activity.getString(R.string.recording, "")
                    // The counter gets the duration the camera reports.
                    activity.startCountTime(event.camera.duration)

                    activity.bottomBar.setEnabled(false)

                    hideLoading(activity)
                }
            }

            VuzeCamera.EVENT_EXPOSURE_CHANGED -> activity.checkSettings()

            // unsupported firmware: 2001 offers an upgrade, 2002 links to support info
            2001, 2002 -> activity.apply {
                // For 2001 the action opens FWUpgradeActivity and then dismisses the modal; for
                // 2002 it opens the support URL in a viewer and does not dismiss the modal itself.
                val action = if (event.event == 2001) {
                    Modal.Action(getString(R.string.update_now)) {
                        Intent(this, FWUpgradeActivity::class.java).apply { startActivity(this) }
                        it.dismiss()
                        false
                    }
                } else {
                    Modal.Action(getString(R.string.more_info)) {
                        Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.upgread_support_url)))
                                .apply { startActivity(this) }
                        false
                    }
                }

                // Both codes share the title, message, warning style and a later action that only
                // dismisses, shown with the tag "warning".
                Modal.action(getString(R.string.unsupported_title), getString(R.string.unsupported_msg), Modal.WARNING)
                        .addAction(action)
                        .addAction(Modal.Action(getString(R.string.later)) { it.dismiss();false })
                        .show(drawerLayout, supportFragmentManager, "warning")
            }

            else -> {
            }
        }
    }
}
