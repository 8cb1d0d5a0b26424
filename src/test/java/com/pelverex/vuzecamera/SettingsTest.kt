/*
 * Checks each row of the settings screen against the camera object. The rows are the app switches
 * kept in Pref, the capture delays, camera sound, auto power-off, the file name prefix and its
 * validation, and the camera's Wi-Fi name and password. The tests also cover the Wi-Fi-on-boot
 * switch with its firmware gate and rollback on refusal, and the streaming-mode confirmation. Rows
 * share a layout, so the three helpers reach into a row's sw_setting switch, et_input field and
 * input_error view by the row's id. Rows that talk to the camera are checked by waiting on the
 * camera's fields; rows kept only in Pref are checked right after the click.
 */
package com.pelverex.vuzecamera

import Camera.Connectivity.Wifi.Wifi
import Hevu.HevuFix
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import camerastub.CameraStub
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.helpers.setting.AppSetting
import com.pelverex.vuzecamera.helpers.setting.Pref
import com.pelverex.vuzecamera.ui.activities.SettingActivity
import com.pelverex.vuzecamera.ui.views.CustomSeekBar
import com.pelverex.vuzecamera.ui.views.modals.WizardModal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Settings jobs 22-29: the rows of SettingActivity, opened from the dashboard, against the stand-in camera. */
class SettingsTest : SettingScreenBase() {

    /**
     * Every switch row nests its Switch under sw_setting, so the row id picks which switch is
     * returned.
     */
    private fun switch(a: AppCompatActivity, row: Int) = a.findViewById<View>(row).findViewById<Switch>(R.id.sw_setting)

    private fun input(modal: View, id: Int) = modal.findViewById<View>(id).findViewById<EditText>(R.id.et_input)

    /**
     * True when the field's error view is visible; the error text itself is not compared.
     */
    private fun error(modal: View, id: Int) = modal.findViewById<View>(id).findViewById<View>(R.id.input_error).visibility == View.VISIBLE

    @Test fun appSwitchesAreSavedInPref() {
        val s = openSettings()
        // Each of the three switches starts on, and one click turns it off. Pref.init then
        // reloads, and AppSetting must hold all three false.
        listOf(R.id.set_live_preview, R.id.set_dewarp, R.id.set_notification).forEach { switch(s, it).performClick() }
        Pref.init(AppHost.app)
        assertEquals(AppSetting(livePreview = false, dewrap = false, notification = false), Pref.appSetting)
    }

    @Test fun captureDelaysDialogSavesPhotoAndVideoDelays() {
        val s = openSettings()
        val wizard = s.open(R.id.set_capture_delay, "capture_delay")
        val modal = wizard.step()
        // The photo group takes 10 and the video group 20. Both must be in Pref as soon as
        // positive is pressed, before the wizard has closed.
        modal.findViewById<RadioGroup>(R.id.rg_photo_capture_delay).findViewById<RadioButton>(R.id.rb_delay_10).performClick()
        modal.findViewById<RadioGroup>(R.id.rg_video_capture_delay).findViewById<RadioButton>(R.id.rb_delay_20).performClick()
        wizard.positive()
        assertEquals(10 to 20, Pref.pictureCaptureDelay to Pref.videoCaptureDelay)
        closed(wizard)
    }

    @Test fun cameraSoundSwitchSetsFeedback() {
        val s = openSettings()
        val sound = switch(s, R.id.set_camera_sound)
        assertTrue(sound.isChecked)
        sound.performClick()
        // The feedback change reaches the camera only after its request is answered. The progress
        // bar shown meanwhile must then hide again.
        AppHost.waitFor("SetFeedback OFF") { camera.audioFeedback == HevuFix.FeedbackState.OFF }
        AppHost.waitFor("the progress to hide") { s.findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE }
    }

    @Test fun autoPowerOffTimeoutIsSentAndShown() {
        val s = openSettings()
        val value = s.findViewById<View>(R.id.set_inactivity_timeout).findViewById<TextView>(R.id.txt_setting_value)
        // The row starts from the camera's timeout of 5 minutes. Setting the seek bar to 12 and
        // confirming sends 12, and the row shows "12 m" once the reply lands.
        assertEquals("5 m", value.text.toString())
        val wizard = s.open(R.id.set_inactivity_timeout, "auto_power_off")
        val modal = wizard.step()
        modal.findViewById<CustomSeekBar>(R.id.sb_power_off_timeout).progress = 12
        wizard.positive()
        AppHost.waitFor("the row to show 12 m") { value.text.toString() == "12 m" }
        assertEquals(12, camera.inactivityTimeout)
    }

    @Test fun fileNamePrefixDialogSetsPrefix() {
        val s = openSettings()
        val wizard = s.open(R.id.set_file_prefix, "file_ext")
        val modal = wizard.step()
        input(modal, R.id.input_name).setText("VR1")
        wizard.positive()
        // The prefix is checked on VuzeManager's camera right after the positive press, without
        // waiting for a reply.
        assertEquals("VR1", VuzeManager.camera.fileNamePrefix)
        closed(wizard)
    }

    @Test fun prefixMustBeThreeWordCharacters() {
        val s = openSettings()
        val wizard = s.open(R.id.set_file_prefix, "file_ext")
        val modal = wizard.step()
        val name = input(modal, R.id.input_name)
        // Each pair is a text and whether an error must show. A hyphen, two characters or an empty
        // field are rejected, while "a_9" with an underscore and a digit passes.
        for ((text, bad) in listOf("a-b" to true, "ab" to true, "a_9" to false, "" to true)) {
            name.setText(text)
            assertEquals(text, bad, error(modal, R.id.input_name))
        }
        // Input is capped at three characters, so "abcdef" keeps only "abc".
        name.setText("abcdef")
        assertEquals("abc", name.text.toString())
        name.setText("ab")
        // An invalid "ab" is never applied. A blank name shows err_not_empty while the wizard
        // stays open.
        wizard.positive()
        assertNotEquals("ab", VuzeManager.camera.fileNamePrefix)
        name.setText("  ")
        wizard.positive()
        assertEquals(s.getString(R.string.err_not_empty), modal.findViewById<View>(R.id.input_name).findViewById<TextView>(R.id.input_error).text)
        assertTrue(wizard.isAdded)
    }

    @Test fun cameraWifiNameAndPasswordAreSetUp() {
        val s = openSettings()
        val wizard = s.open(R.id.set_change_wifi_setting, "wifi_setting")
        val modal = wizard.step()
        // The name field starts with the default network name plus the suffix 0001.
        assertEquals(s.getString(R.string.wifi_default_name) + "0001", input(modal, R.id.input_text_name).text.toString())
        input(modal, R.id.input_text_name).setText("MY-CAMERA")
        input(modal, R.id.input_password).setText("secret123")
        input(modal, R.id.input_conf_password).setText("secret123")
        wizard.positive()
        // Confirming sends Wifi.Setup. Once the camera holds the new name and password, the
        // settings screen finishes.
        AppHost.waitFor("Wifi.Setup") { camera.ssid == "MY-CAMERA" }
        assertEquals("secret123", camera.password)
        AppHost.waitFor("settings to close") { s.isFinishing }
    }

    @Test fun wifiPasswordNeedsEightCharactersAndConfirmation() {
        val s = openSettings()
        val wizard = s.open(R.id.set_change_wifi_setting, "wifi_setting")
        val modal = wizard.step()
        // A password under eight characters shows its error while it is typed. The matching short
        // pair is then submitted and still refused.
        input(modal, R.id.input_password).setText("short")
        assertTrue(error(modal, R.id.input_password))
        input(modal, R.id.input_conf_password).setText("short")
        wizard.positive()
        input(modal, R.id.input_password).setText("secret123")
        assertFalse(error(modal, R.id.input_password))
        // Confirmation text that differs by one character flags the confirmation field, and
        // positive sends no Wifi.Setup.
        input(modal, R.id.input_conf_password).setText("secret124")
        assertTrue(error(modal, R.id.input_conf_password))
        wizard.positive()
        AppHost.pass(500)
        assertTrue(sent(CameraStub.url(Wifi.Setup::class.java)).isEmpty())
        assertTrue(wizard.isAdded)
        // The cursor left after the confirmation's text stays there when the password changes.
        input(modal, R.id.input_conf_password).setSelection(9)
        // Making the password equal to the confirmation clears the confirmation's error without
        // moving its cursor from 9.
        input(modal, R.id.input_password).setText("secret124")
        assertFalse(error(modal, R.id.input_conf_password))
        assertEquals(9, input(modal, R.id.input_conf_password).selectionStart)
    }

    @Test fun wifiOnBootSwitchSetsStartMode() {
        val s = openSettings()
        val boot = switch(s, R.id.set_enable_on_boot)
        // The row is visible on the default firmware. The switch shows the GetWifiStartMode reply
        // read when the screen opens, which is off here.
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.set_enable_on_boot).visibility)
        AppHost.waitFor("the start mode read") { sent(CameraStub.url(HevuFix.GetWifiStartMode::class.java)).isNotEmpty() }
        AppHost.pass(200)
        assertFalse(boot.isChecked)
        boot.performClick()
        AppHost.waitFor("SetWifiStartMode AUTO") { camera.wifiStartMode == HevuFix.WifiStartMode.WIFI_START_MODE_AUTO }
        assertTrue(VuzeManager.camera.enableOnBoot)
        AppHost.pass(500) // the reply lands; until then the switch ignores taps

        // The camera refuses: the switch and the cached value go back, and the switch still works.
        camera.refused += CameraStub.url(HevuFix.SetWifiStartMode::class.java)
        // The refused request turns the switch back on and leaves enableOnBoot true.
        boot.performClick()
        AppHost.waitFor("the rollback") { boot.isChecked }
        assertTrue(VuzeManager.camera.enableOnBoot)
        camera.refused.clear()
        // With the refusal cleared, the next click turns the switch off and sends MANUAL.
        boot.performClick()
        AppHost.waitFor("SetWifiStartMode MANUAL") { camera.wifiStartMode == HevuFix.WifiStartMode.WIFI_START_MODE_MANUAL }
    }

    @Test fun wifiOnBootIsHiddenOnOldFirmware() {
        // These two versions differ only in the first number and share the 40000 build. This one
        // hides the row, and 3.0.40000 shows it.
        camera.fwVersion = "2.0.40000"
        val s = openSettings()
        assertEquals(View.GONE, s.findViewById<View>(R.id.set_enable_on_boot).visibility)
    }

    @Test fun wifiOnBootShowsOnNewerFirmwareWithALowerBuild() {
        camera.fwVersion = "3.0.40000"
        val s = openSettings()
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.set_enable_on_boot).visibility)
    }

    @Test fun streamingModeIsSetAfterConfirmation() {
        val s = openSettings()
        // Turning streaming on first shows a confirmation wizard; only its continue button sends
        // SetUsbMode STREAMING.
        switch(s, R.id.set_streaming_mode).performClick()
        val wizard = shown<WizardModal>(s.supportFragmentManager, "live_confirmation")
        AppHost.tap(wizard.step().findViewById(R.id.btn_continue))
        AppHost.waitFor("SetUsbMode STREAMING") { camera.usbMode == HevuFix.UsbMode.USB_STREAMING }
        closed(wizard)
    }
}
