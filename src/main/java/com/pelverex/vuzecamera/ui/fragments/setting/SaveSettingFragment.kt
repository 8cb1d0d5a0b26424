/*
 * A modal step that saves a chosen subset of the current camera settings as a named preset. In
 * onStart each checkbox row shows the current value, read from VuzeManager's camera or from Pref,
 * and group checkboxes are linked to their children. Pressing Done checks that the name is
 * non-blank and not already used. It then builds a CameraSetting in which each unchecked row is
 * null and stores it with Pref.addCameraSetting. The views are used only from onViewCreated
 * onward, after onCreateView has inflated the layout.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.antiflickerToString
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.bitrateToString
import com.pelverex.vuzecamera.helpers.fpsToString
import com.pelverex.vuzecamera.helpers.setting.CameraSetting
import com.pelverex.vuzecamera.helpers.setting.Pref
import com.pelverex.vuzecamera.ui.views.CustomEditText
import com.pelverex.vuzecamera.ui.views.modals.Modal
import com.pelverex.vuzecamera.ui.views.setting.SettingCheckboxKeyValue

class SaveSettingFragment : Modal.Step() {

    private val inputName: CustomEditText by bind(R.id.input_name)
    private val cbSaveEnableOnBoot: SettingCheckboxKeyValue by bind(R.id.cb_save_enable_on_boot)
    private val cbSaveSound: SettingCheckboxKeyValue by bind(R.id.cb_save_sound)
    private val cbSaveAutoPowerOff: SettingCheckboxKeyValue by bind(R.id.cb_save_auto_power_off)

    /**
     * Group header for the two delay rows below it. cbRecordSetting plays the same role for the
     * three recording rows.
     */
    private val cbCaptureDelay: SettingCheckboxKeyValue by bind(R.id.cb_capture_delay)
    private val cbSaveStillCaptureDelay: SettingCheckboxKeyValue by bind(R.id.cb_save_stil_capture_delay)
    private val cbSaveVideoCaptureDelay: SettingCheckboxKeyValue by bind(R.id.cb_save_video_capture_delay)

    private val cbRecordSetting: SettingCheckboxKeyValue by bind(R.id.cb_record_setting)
    private val cbSaveBitrate: SettingCheckboxKeyValue by bind(R.id.cb_save_bitrate)
    private val cbSaveFps: SettingCheckboxKeyValue by bind(R.id.cb_save_fps)
    private val cbSaveAntifilicker: SettingCheckboxKeyValue by bind(R.id.cb_save_antifilicker)

    override val title: String
        get() = getString(R.string.save_settings)
    /**
     * Null here means there is no further step, so Done finishes the flow.
     */
    override val nextStep: Modal.Step?
        get() = null
    override val positiveAction: Modal.Action?
        get() {
            // The lambda's value is the false on its last line, so the false values inside the
            // branches are not what it returns. When a save succeeds, the step closes itself with
            // modal.dismiss() rather than through the return value.
            return Modal.Action(getString(R.string.done)) {
                if (inputName.text.trim().isNotEmpty()) {
                    // The name is trimmed before the lookup, so typing " Day " finds an existing
                    // "Day" preset. An existing preset blocks the save; it is never overwritten.
                    if (Pref.getCameraSetting(inputName.text.trim()) != null) {
                        inputName.showError(getString(R.string.err_setting_exist))
                        false
                    } else {
                        val camera = VuzeManager.getCamera()
                        // Each field copies the live value only when its row is checked. Unchecked
                        // rows stay null. autoPower has no row, so it is always null.
                        val setting = CameraSetting(
                            enableOnBoot = if (cbSaveEnableOnBoot.isChecked) camera.enableOnBoot else null,
                            autoPowerOffTimeout = if (cbSaveAutoPowerOff.isChecked) camera.autoPowerOffTimeout else null,
                            pictureCaptureDelay = if (cbSaveStillCaptureDelay.isChecked) Pref.pictureCaptureDelay else null,
                            videoCaptureDelay = if (cbSaveVideoCaptureDelay.isChecked) Pref.videoCaptureDelay else null,
                            autoPower = null,
                            sound = if (cbSaveSound.isChecked) camera.sound else null,
                            bitrate = if (cbSaveBitrate.isChecked) camera.recSetting.bitrate else null,
                            fps = if (cbSaveFps.isChecked) camera.recSetting.fps else null,
                            antiflicker = if (cbSaveAntifilicker.isChecked) camera.recSetting.antiflicker else null
                        )

                        // If setting.isEmpty is true, nothing is stored and the user is told that
                        // no items were selected.
                        if (!setting.isEmpty) {
                            Pref.addCameraSetting(
                                inputName.text.trim(),
                                setting
                            )
                            // The listener is called with true before the modal is dismissed, so
                            // the caller learns that a preset was added.
                            modal?.dismissListener?.invoke(true)
                            modal?.dismiss()
                        } else {
                            inputName.showError(getString(R.string.err_no_items_selected))
                            false
                        }
                    }

                } else {
                    inputName.showError(getString(R.string.err_not_empty))
                }
                false
            }
        }
    override val negativeAction: Modal.Action?
        get() {
            return Modal.Action(getString(R.string.cancel)) {
                // Cancel stores nothing.
                true
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_save_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The enable-on-boot row is shown only when the connected camera's firmware reports
        // wifi-boot support.
        cbSaveEnableOnBoot
            .setVisibility(if (VuzeManager.getCamera().cameraInfo.fwVersion.supportsWifiBoot()) View.VISIBLE else View.GONE)
    }

    override fun onStart() {
        super.onStart()
        val camera = VuzeManager.getCamera()
        // These labels are snapshots taken in onStart. Done reads the camera again, so the stored
        // values can differ from the labels if the camera changed in between.
        cbSaveEnableOnBoot.setValue(getOnOffText(camera.enableOnBoot))
        cbSaveAutoPowerOff.setValue(getString(R.string.save_min_value, camera.autoPowerOffTimeout))
        cbSaveSound.setValue(getOnOffText(camera.sound))
        setCaptureDelay()
        setRecordSetting()
        inputName.setInputLabel(getString(R.string.name))
        // A validation error is cleared only when the callback's count is positive.
        inputName.setOnTextChange { v, _, count -> if (count > 0) v.hideError() }
    }

    // The group checkbox toggles all children; each child keeps the group checked while any child is checked.
    private fun setRecordSetting() {
        val allCB = listOf(cbSaveAntifilicker, cbSaveBitrate, cbSaveFps)
        cbRecordSetting.setOnCheckChanged { isChecked -> allCB.forEach { it.isChecked = isChecked } }
        val camera = VuzeManager.getCamera()
        // This needs the fragment to be attached, because context!! would throw otherwise. It also
        // needs the string helpers to return non-null for the camera's current values.
        cbSaveBitrate.setValue(bitrateToString(context!!, camera.recSetting.bitrate)!!)
        cbSaveBitrate.setOnCheckChanged { cbRecordSetting.isChecked = allCB.any { it.isChecked } }
        cbSaveFps.setValue(fpsToString(context!!, camera.recSetting.fps)!!)
        cbSaveFps.setOnCheckChanged { cbRecordSetting.isChecked = allCB.any { it.isChecked } }
        cbSaveAntifilicker.setValue(antiflickerToString(context!!, camera.recSetting.antiflicker)!!)
        cbSaveAntifilicker.setOnCheckChanged { cbRecordSetting.isChecked = allCB.any { it.isChecked } }
    }

    /**
     * Links the capture-delay group to its two rows, like setRecordSetting does for the recording
     * rows. Here the shown values come from Pref rather than from the camera.
     */
    private fun setCaptureDelay() {
        val allCB = listOf(cbSaveStillCaptureDelay, cbSaveVideoCaptureDelay)
        cbCaptureDelay.setOnCheckChanged { isChecked -> allCB.forEach { it.isChecked = isChecked } }
        cbSaveStillCaptureDelay.setValue(getString(R.string.save_sec_value, Pref.pictureCaptureDelay))
        cbSaveStillCaptureDelay.setOnCheckChanged { cbCaptureDelay.isChecked = allCB.any { it.isChecked } }
        cbSaveVideoCaptureDelay.setValue(getString(R.string.save_sec_value, Pref.videoCaptureDelay))
        cbSaveVideoCaptureDelay.setOnCheckChanged { cbCaptureDelay.isChecked = allCB.any { it.isChecked } }
    }


    /**
     * Turns a boolean camera flag into the localized on or off label.
     */
    private fun getOnOffText(value: Boolean): String = getString(if (value) R.string.on else R.string.off)
}
