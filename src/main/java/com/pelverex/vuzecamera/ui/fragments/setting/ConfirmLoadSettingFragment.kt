/*
 * Shows the values of one saved camera setting as a list of checkboxes and, on confirm, applies
 * the ticked ones to the camera or to local preferences. onStart loads the setting named in the
 * arguments and fills each row through setField; a row whose value is null is disabled. It also
 * links the two parent rows to their children. The confirm action first counts the selected items
 * with settingCount. It then starts each apply, and a shared counter dismisses the modal once as
 * many completions as that count have arrived.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.antiflickerToString
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.bitrateToString
import com.pelverex.vuzecamera.helpers.d
import com.pelverex.vuzecamera.helpers.fpsToString
import com.pelverex.vuzecamera.helpers.show
import com.pelverex.vuzecamera.helpers.sub
import com.pelverex.vuzecamera.helpers.setting.Pref
import com.pelverex.vuzecamera.ui.views.modals.Modal
import com.pelverex.vuzecamera.ui.views.setting.SettingCheckboxKeyValue

class ConfirmLoadSettingFragment : Modal.Step() {

    /**
     * Rows bound by view id. cbCaptureDelay and cbRecordSetting are group toggles: nothing is
     * applied from them directly, and settingCount does not count them.
     */
    private val cbSaveEnableOnBoot by bind<SettingCheckboxKeyValue>(R.id.cb_save_enable_on_boot)
    private val cbSaveSound by bind<SettingCheckboxKeyValue>(R.id.cb_save_sound)
    private val cbSaveAutoPowerOff by bind<SettingCheckboxKeyValue>(R.id.cb_save_auto_power_off)
    private val cbCaptureDelay by bind<SettingCheckboxKeyValue>(R.id.cb_capture_delay)
    private val cbSaveStillCaptureDelay by bind<SettingCheckboxKeyValue>(R.id.cb_save_stil_capture_delay)
    private val cbSaveVideoCaptureDelay by bind<SettingCheckboxKeyValue>(R.id.cb_save_video_capture_delay)
    private val cbRecordSetting by bind<SettingCheckboxKeyValue>(R.id.cb_record_setting)
    private val cbSaveBitrate by bind<SettingCheckboxKeyValue>(R.id.cb_save_bitrate)
    private val cbSaveFps by bind<SettingCheckboxKeyValue>(R.id.cb_save_fps)
    private val cbSaveAntifilicker by bind<SettingCheckboxKeyValue>(R.id.cb_save_antifilicker)
    private val progAction by bind<ProgressBar>(R.id.prog_action)

    /**
     * Null marks this as the last step of the modal.
     */
    override val nextStep: Modal.Step?
        get() = null

    override val title
        get() = getString(R.string.load_settings)

    companion object {
        // Argument key whose value is the setting name passed to Pref.getCameraSetting; both
        // onStart and the confirm action read it with arguments!!.
        const val SELECTED_SETTING = "ConfirmLoadSettingFragment.selectedSetting"
    }

    override val positiveAction: Modal.Action?
        get() {
            return Modal.Action(getString(R.string.confirm), { _ ->
                var settingSaved = 0
                val setting = Pref.getCameraSetting(arguments!!.getString(SELECTED_SETTING))
                // Snapshot of how many completions to wait for. Each branch below calls
                // saveSettingComplete once, directly or through sub's onCompleted, and each branch
                // matches one item in settingCount. Example: on-boot, sound and fps ticked gives a
                // count of 3, so the modal closes on the third completion.
                val settingCount = settingCount

                if (settingCount > 0) {
                    progAction.show()
                    // dismisses the modal once every selected setting has been applied
                    val saveSettingComplete = { ->
                        settingSaved++
                        if (settingSaved == settingCount) {
                            // The listener is told true (settings applied) before the modal
                            // closes.
                            modal?.dismissListener?.invoke(true)
                            modal?.dismiss()
                        }
                    }
                    // Also requires the row to be visible, as settingCount does. Otherwise a
                    // hidden row could be applied without being counted.
                    if (cbSaveEnableOnBoot.isChecked && cbSaveEnableOnBoot.isEnabled && cbSaveEnableOnBoot.visibility == View.VISIBLE) {
                        VuzeManager.camera.enableOnBoot = setting!!.enableWifiOnBoot!!
                        saveSettingComplete()
                    }
                    if (cbSaveAutoPowerOff.isChecked && cbSaveAutoPowerOff.isEnabled) {
                        // The camera command finishes asynchronously. saveSettingComplete runs
                        // from sub's onCompleted, not inline.
                        VuzeManager.setPowerOffTimeout(setting!!.inactiveTimeout!!)?.sub(childFragmentManager, view!!, checkAction = { }, onCompleted = saveSettingComplete)
                    }
                    if (cbSaveStillCaptureDelay.isChecked && cbSaveStillCaptureDelay.isEnabled) {
                        Pref.setPictureCaptureDelay(setting!!.pictureCaptureDelay!!)
                        saveSettingComplete()
                    }
                    if (cbSaveVideoCaptureDelay.isChecked && cbSaveVideoCaptureDelay.isEnabled) {
                        Pref.setVideoCaptureDelay(setting!!.videoCaptureDelay!!)
                        saveSettingComplete()
                    }
                    if (cbSaveSound.isChecked && cbSaveSound.isEnabled) {
                        VuzeManager.enableCameraSound(setting!!.sound!!)?.sub(childFragmentManager, view!!, checkAction = { }, onCompleted = saveSettingComplete)
                    }
                    // The three recording rows become one setRecordSetting request and one
                    // completion, matching the single count settingCount adds for them.
                    if ((cbSaveBitrate.isChecked && cbSaveBitrate.isEnabled) ||
                            (cbSaveFps.isChecked && cbSaveFps.isEnabled)
                            || (cbSaveAntifilicker.isChecked && cbSaveAntifilicker.isEnabled)) {
                        val currentCameraSetting = VuzeManager.camera.recSetting
                        // A ticked row sends the stored value, or the camera's current value if
                        // the stored one is null. An unticked row always resends the current
                        // value. Example: with only fps ticked, the stored fps goes out with the
                        // current bitrate and antiflicker.
                        VuzeManager.setRecordSetting(
                                if (cbSaveBitrate.isChecked) setting?.bitrate
                                        ?: currentCameraSetting.bitrate else currentCameraSetting.bitrate,
                                if (cbSaveAntifilicker.isChecked) setting?.antiflicker
                                        ?: currentCameraSetting.antiflicker else currentCameraSetting.antiflicker,
                                if (cbSaveFps.isChecked) setting?.fps
                                        ?: currentCameraSetting.fps else currentCameraSetting.fps)
                                ?.sub(childFragmentManager, view!!, checkAction = { }, onCompleted = saveSettingComplete)

                    }
                } else {
                    // Nothing selected, so the count is 0; show an error modal instead of applying
                    // anything.
                    Modal.action(getString(R.string.load_settings), getString(R.string.load_settings_error))
                            .addAction(Modal.Action(getString(R.string.got_it), { it.dismiss(); false }))
                            .show(view!!, childFragmentManager, "load_setting_error")
                }
                // Returns false in both branches; on success the modal is closed from
                // saveSettingComplete.
                false
            })
        }

    /**
     * Cancel returns true with no other work, unlike confirm.
     */
    override val negativeAction: Modal.Action?
        get() = Modal.Action(getString(R.string.cancel), { true })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_confirm_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Firmware without wifi-boot support hides the on-boot row. Because it is hidden, both the
        // confirm action and settingCount skip it.
        cbSaveEnableOnBoot.visibility = if (VuzeManager.camera.cameraInfo.fwVersion.supportsWifiBoot()) View.VISIBLE else View.GONE
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the rows are refreshed from the stored setting each time. If the
        // lookup gives null, every row keeps its layout state.
        val setting = Pref.getCameraSetting(arguments!!.getString(SELECTED_SETTING))

        if (setting != null) {
            d(this, setting.toString())
            // An empty string is non-null, so the capture-delay group row is enabled when either
            // delay exists and disabled when both are null.
            setField(if (setting.pictureCaptureDelay != null || setting.videoCaptureDelay != null) "" else null, cbCaptureDelay, "%s")
            setField(getOnOffText(setting.enableWifiOnBoot), cbSaveEnableOnBoot, "%s")
            // Example: an inactiveTimeout of 5 shows as "5m"; the capture delays show as seconds,
            // such as "3s".
            setField(setting.inactiveTimeout, cbSaveAutoPowerOff, "%dm")
            setField(setting.pictureCaptureDelay, cbSaveStillCaptureDelay, "%ds")
            setField(setting.videoCaptureDelay, cbSaveVideoCaptureDelay, "%ds")
            setField(getOnOffText(setting.sound), cbSaveSound, "%s")
            setField(bitrateToString(context!!, setting.bitrate), cbSaveBitrate, "%s")
            setField(fpsToString(context!!, setting.fps), cbSaveFps, "%s")
            setField(antiflickerToString(context!!, setting.antiflicker), cbSaveAntifilicker, "%s")

            // Runs after the setField calls, so the group rows are wired with the children's
            // values already set.
            setRecordSetting()
            setCaptureDelay()
        }
    }


    private fun setRecordSetting() {
        val recSettingCheckboxes = listOf(cbSaveAntifilicker, cbSaveBitrate, cbSaveFps)

        // Ticking the group row ticks or unticks all three children. Each child's listener below
        // then sets the group row again to whether any child is ticked.
        cbRecordSetting.setOnCheckChanged { isChecked ->
            recSettingCheckboxes.forEach {
                it.isChecked = isChecked
            }
        }

        // The group row is enabled only if some child starts out ticked; otherwise setField
        // disables it.
        var recSet: String? = if (recSettingCheckboxes.any { it.isChecked }) "" else null

        setField(recSet, cbRecordSetting, "%s")

        // Keeps the group row ticked while at least one recording child is ticked; the fps and
        // antiflicker listeners do the same.
        cbSaveBitrate.setOnCheckChanged { isChecked ->
            cbRecordSetting.isChecked = recSettingCheckboxes.any { it.isChecked }
        }

        cbSaveFps.setOnCheckChanged { isChecked ->
            cbRecordSetting.isChecked = recSettingCheckboxes.any { it.isChecked }
        }

        cbSaveAntifilicker.setOnCheckChanged { isChecked ->
            cbRecordSetting.isChecked = recSettingCheckboxes.any { it.isChecked }
        }
    }

    private fun setCaptureDelay() {
        val captureDelay = listOf(cbSaveStillCaptureDelay, cbSaveVideoCaptureDelay)

        // Same parent and child linkage as setRecordSetting, for the still and video capture
        // delays.
        cbCaptureDelay.setOnCheckChanged { isChecked ->
            captureDelay.forEach {
                it.isChecked = isChecked
            }
        }

        cbSaveStillCaptureDelay.setOnCheckChanged { isChecked ->
            cbCaptureDelay.isChecked = captureDelay.any { it.isChecked }
        }
        cbSaveVideoCaptureDelay.setOnCheckChanged { isChecked ->
            cbCaptureDelay.isChecked = captureDelay.any { it.isChecked }
        }
    }

    /**
     * A null value maps to null, which setField turns into a disabled row. true and false map to
     * the on and off strings.
     */
    private fun getOnOffText(value: Boolean?): String? = if (value != null) getString(if (value) R.string.on else R.string.off) else null


    /**
     * A non-null value enables the row and shows value formatted with format. A null value
     * disables the row and clears its text.
     */
    private fun setField(value: Any?, checkbox: SettingCheckboxKeyValue, format: String) {
        if (value != null) {
            checkbox.isEnabled = true
            checkbox.setValue(format.format(value))
        } else {
            checkbox.isEnabled = false
            checkbox.setValue("")
        }
    }

    // return number of active setting of the camera selected
    private val settingCount: Int
        get() {
            var count = 0
            // These five rows count one each when enabled, ticked and visible.
            listOf(cbSaveEnableOnBoot, cbSaveAutoPowerOff, cbSaveStillCaptureDelay, cbSaveVideoCaptureDelay, cbSaveSound).forEach {
                if (it.isEnabled && it.isChecked && it.visibility == View.VISIBLE) count++
            }

            // Any enabled, ticked recording row adds one to the count, however many are ticked,
            // because confirm sends them all in a single request.
            if ((cbSaveBitrate.isChecked && cbSaveBitrate.isEnabled) ||
                    (cbSaveFps.isChecked && cbSaveFps.isEnabled)
                    || (cbSaveAntifilicker.isChecked && cbSaveAntifilicker.isEnabled)) {
                count++
            }

            return count

        }

}
