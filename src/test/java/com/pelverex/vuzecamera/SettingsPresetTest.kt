/*
 * Tests the settings screen's preset wizards. Checked items are saved under a name into Pref, the
 * name is validated, and a preset is loaded back onto the camera and the setting rows. The tests
 * also cover skipping unchecked items, deleting a preset, and a save, reload and load round trip.
 * The private helpers chain the wizard steps: loadPreset opens the load modal and taps a named
 * row, confirm presses positive twice, and saveWizard fills the name, ticks items and presses
 * positive once. Results are read from the camera object's fields, from the requests returned by
 * sent, and from Pref.
 */
package com.pelverex.vuzecamera

import Camera.Capture.Video.Video
import Hevu.HevuFix
import camerastub.CameraStub
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.helpers.setting.CameraSetting
import com.pelverex.vuzecamera.helpers.setting.Pref
import com.pelverex.vuzecamera.ui.activities.SettingActivity
import com.pelverex.vuzecamera.ui.fragments.setting.ConfirmLoadSettingFragment
import com.pelverex.vuzecamera.ui.views.modals.ActionModal
import com.pelverex.vuzecamera.ui.views.modals.WizardModal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 31-33 (record settings, saving, loading and deleting presets) and the presets' round trip through Pref. */
class SettingsPresetTest : SettingScreenBase() {

    /**
     * Opens the load wizard under the load_setting tag and selects the row whose text equals name,
     * leaving the modal on its list step.
     */
    private fun SettingActivity.loadPreset(name: String): WizardModal {
        val modal = open(R.id.set_load_setting, "load_setting")
        val list = modal.step().findViewById<RecyclerView>(R.id.settings_list)
        // Rows appear only once the list has bound them, so the search waits for at least one.
        AppHost.waitFor("the preset rows") { list.childCount > 0 }
        // The text must match exactly, and first throws if no row carries the name.
        AppHost.tap((0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == name })
        return modal
    }

    /**
     * The first press moves from the list to ConfirmLoadSettingFragment. The wait makes the second
     * press land on that step's view rather than on the list, and the helper returns only after
     * the modal has closed.
     */
    private fun confirm(modal: WizardModal) {
        modal.positive()
        AppHost.waitFor("the confirmation step") { modal.currentStep is ConfirmLoadSettingFragment && modal.currentStep.view != null }
        modal.positive()
        closed(modal)
    }

    /**
     * Returns the modal still open. A caller can then wait for it to close on success, or read its
     * input_error text on failure. The item ids are checkboxes, ticked in the given order before
     * the one positive press.
     */
    private fun saveWizard(settings: SettingActivity, name: String, vararg items: Int): WizardModal {
        val modal = settings.open(R.id.set_save_setting, "save_setting")
        modal.step().findViewById<EditText>(R.id.et_input).setText(name)
        items.forEach { AppHost.tap(modal.step().findViewById(it)) }
        modal.positive()
        return modal
    }

    @Test fun recordSettingsGoToTheCamera() {
        // The camera is on the normal bitrate, which has no button of its own.
        camera.recConfig = camera.recConfig.toBuilder().setBitratePreset(Video.BitratePreset.BITRATE_NORMAL).build()
        val modal = openSettings().open(R.id.set_record_setting, "recSetting")
        // performClick selects each radio button in its group; all three choices go out on the
        // single positive press.
        listOf(R.id.rb_bitrate_120, R.id.rb_antiflicker_50, R.id.rb_video_mode_60fps).forEach { modal.step().findViewById<View>(it).performClick() }
        modal.positive()
        closed(modal)
        assertEquals(Video.BitratePreset.BITRATE_120MBPS, camera.recConfig.bitratePreset)
        assertEquals(Video.AntiFlickerMode.ANTI_FLICKER_50HZ, camera.recConfig.antiFlickerMode)
        // The 60 fps choice appears in the camera's config as fps.num 60000.
        assertEquals(60000, camera.recConfig.fps.num)
    }

    @Test fun savedPresetHoldsTheChosenValues() {
        val settings = openSettings()
        // The load row stays disabled while Pref holds no preset and becomes enabled once one is
        // saved.
        assertFalse(settings.findViewById<View>(R.id.set_load_setting).isEnabled)
        // The name " Day " is stored trimmed, as "Day". With sound and record settings ticked, the
        // stored preset holds the camera's current values: sound on, bitrate 0, fps 30000 and
        // antiflicker 1. All other fields must equal the CameraSetting constructor's defaults.
        closed(saveWizard(settings, " Day ", R.id.cb_save_sound, R.id.cb_record_setting))
        assertEquals(CameraSetting(sound = true, bitrate = 0, fps = 30000, antiflicker = 1), Pref.getCameraSetting("Day"))
        assertTrue(settings.findViewById<View>(R.id.set_load_setting).isEnabled)
    }

    @Test fun presetNeedsANewNameAndAnItem() {
        Pref.addCameraSetting("Day", CameraSetting(sound = true))
        val settings = openSettings()
        // Makes three failing attempts in order: a blank name, a new name with no item ticked, and
        // the existing name Day. Each one must leave the modal added and Pref holding only Day.
        val modal = saveWizard(settings, "  ")
        // This is a lambda, so the error text is re-read from the current step after each attempt.
        val error = { modal.step().findViewById<TextView>(R.id.input_error).text.toString() }
        assertEquals(settings.getString(R.string.err_not_empty), error())
        saveWizard(settings, "Night")
        assertEquals(settings.getString(R.string.err_no_items_selected), error())
        saveWizard(settings, "Day", R.id.cb_save_sound)
        assertEquals(settings.getString(R.string.err_setting_exist), error())
        assertTrue(modal.isAdded)
        assertEquals(setOf("Day"), Pref.settingNames)
    }

    @Test fun loadedPresetGoesToTheCameraAndTheRows() {
        // Night sets every item. Timeout 10 must show as "10 m" on its row, sound false maps to
        // FeedbackState.OFF, and bitrate 2 maps to BITRATE_120MBPS. pictureCaptureDelay 5 lands in
        // Pref rather than on the camera.
        Pref.addCameraSetting("Night", CameraSetting(inactiveTimeout = 10, pictureCaptureDelay = 5, sound = false,
                bitrate = 2, fps = 60000, antiflicker = 2))
        val settings = openSettings()
        confirm(settings.loadPreset("Night"))
        assertEquals(10, camera.inactivityTimeout)
        assertEquals(HevuFix.FeedbackState.OFF, camera.audioFeedback)
        assertEquals(Video.BitratePreset.BITRATE_120MBPS, camera.recConfig.bitratePreset)
        assertEquals(60000, camera.recConfig.fps.num)
        assertEquals(5, Pref.pictureCaptureDelay)
        assertEquals("10 m", settings.findViewById<View>(R.id.set_inactivity_timeout).findViewById<TextView>(R.id.txt_setting_value).text)
        assertFalse(settings.findViewById<View>(R.id.set_camera_sound).findViewById<Switch>(R.id.sw_setting).isChecked)
    }

    /** An unchecked item is not loaded, and the modal waits for the camera's answer to the checked ones. */
    @Test fun loadedPresetSkipsUncheckedItems() {
        // The start mode is AUTO before the load, and the last assertion expects it unchanged
        // after the start-mode item is unticked.
        camera.wifiStartMode = HevuFix.WifiStartMode.WIFI_START_MODE_AUTO
        Pref.addCameraSetting("Night", CameraSetting(enableWifiOnBoot = true, sound = false))
        val settings = openSettings()
        // The screen reads GetWifiStartMode on opening. The wait and the 500 ms pause let that
        // read and its reply finish before the load begins.
        AppHost.waitFor("the start mode read") { sent(CameraStub.url(HevuFix.GetWifiStartMode::class.java)).isNotEmpty() }
        AppHost.pass(500)
        // The camera refuses SetFeedback, so the sound item gets a failing reply while the modal
        // waits for it.
        camera.refused += CameraStub.url(HevuFix.SetFeedback::class.java)
        val modal = settings.loadPreset("Night")
        modal.positive()
        AppHost.waitFor("the confirmation step") { modal.currentStep is ConfirmLoadSettingFragment && modal.currentStep.view != null }
        // Unticks the start-mode item on the confirmation step, so only sound is sent.
        AppHost.tap(modal.step().findViewById(R.id.cb_save_enable_on_boot))
        modal.positive()
        AppHost.waitFor("the sound request") { sent(CameraStub.url(HevuFix.SetFeedback::class.java)).isNotEmpty() }
        AppHost.pass(500)
        // The modal must still be open once the refused sound request has been answered.
        assertTrue(modal.isAdded)
        assertEquals(HevuFix.WifiStartMode.WIFI_START_MODE_AUTO, camera.wifiStartMode)
    }

    @Test fun deletedPresetLeavesTheList() {
        Pref.addCameraSetting("Night", CameraSetting(sound = false))
        val settings = openSettings()
        val modal = settings.loadPreset("Night")
        // A quick second tap, before the list is laid out again, is ignored.
        AppHost.tap(modal.step().findViewById<RecyclerView>(R.id.settings_list).getChildAt(0))
        // Delete acts on the row loadPreset selected. It opens an ActionModal in the current
        // step's child fragment manager, and the first action confirms.
        AppHost.tap(modal.step().findViewById(R.id.btn_delete))
        val ask = shown<ActionModal>(modal.currentStep.childFragmentManager, "delete_confirm")
        AppHost.tap(ask.view!!.findViewById<android.view.ViewGroup>(R.id.actions).getChildAt(0))
        closed(modal)
        // Deleting the only preset leaves Pref empty and disables the load row again.
        assertTrue(Pref.settingNames.isEmpty())
        assertFalse(settings.findViewById<View>(R.id.set_load_setting).isEnabled)
    }

    /** A preset saved with some items, read back from storage, restores only those items. */
    @Test fun presetRoundTripRestoresOnlyItsItems() {
        val settings = openSettings()
        // Only fps and sound are ticked, so the stored preset has no bitrate.
        closed(saveWizard(settings, "Mine", R.id.cb_save_fps, R.id.cb_save_sound))
        // Pref is initialised again from the app context, so the value checked next is read back
        // through its storage.
        Pref.init(AppHost.app)
        assertNull(Pref.getCameraSetting("Mine")!!.bitrate)
        // Moves the camera off the saved values with bitrate 2, antiflicker 2, 60000 fps and sound
        // off. Both calls are subscribed without waiting, and the next line waits for the camera
        // instead.
        VuzeManager.setRecordSetting(2, 2, 60000)!!.subscribe()
        VuzeManager.enableCameraSound(false)!!.subscribe()
        AppHost.waitFor("the camera changed") { camera.recConfig.fps.num == 60000 && camera.audioFeedback == HevuFix.FeedbackState.OFF }
        confirm(settings.loadPreset("Mine"))
        // Loading restores fps 30000 and sound ON. Bitrate and antiflicker keep the values just
        // set, because the preset holds no value for them.
        assertEquals(30000, camera.recConfig.fps.num)
        assertEquals(Video.BitratePreset.BITRATE_120MBPS, camera.recConfig.bitratePreset)
        assertEquals(Video.AntiFlickerMode.ANTI_FLICKER_50HZ, camera.recConfig.antiFlickerMode)
        assertEquals(HevuFix.FeedbackState.ON, camera.audioFeedback)
        // The inactivity timeout was not saved, so no SetInactivityTimeout request is sent.
        assertTrue(sent(CameraStub.url(HevuFix.SetInactivityTimeout::class.java)).isEmpty())
    }
}
