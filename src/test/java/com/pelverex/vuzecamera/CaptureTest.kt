/*
 * Drives the dashboard MainActivity through capture flows against a CameraStub. Each test sets
 * camera fields such as mode, state, card, recording or refused request types, taps the screen,
 * and then checks the UI and the requests the camera received. The UI checks cover the counter,
 * drawer lock, bottom bar, modals and thumbnail name. Adding a type URL to camera.refused makes
 * the camera reject that request, which is used to see the app give its controls back. choose
 * simulates a tap on the bottom bar and, unless told otherwise, waits for the camera's capture
 * mode to follow.
 */
package com.pelverex.vuzecamera

import Camera.Capture.Mode.Mode
import Camera.Capture.Still.Still
import Camera.Capture.Video.Video
import Camera.General.Notify.Notify
import Camera.General.Platform.Platform
import Camera.General.Time.Time
import Camera.Iq.Iq
import Camera.Storage.Raw.Raw
import Camera.Types
import Hevu.HevuFix
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.SystemClock
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import camerastub.CameraStub
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.helpers.WifiConnectionManager
import com.pelverex.vuzecamera.helpers.setting.Pref
import com.pelverex.vuzecamera.ui.activities.MainActivity
import com.pelverex.vuzecamera.ui.views.dashboard.BadgeImage
import com.pelverex.vuzecamera.ui.views.dashboard.BottomBar
import com.pelverex.vuzecamera.ui.views.dashboard.LevelIndicator
import com.pelverex.vuzecamera.ui.views.dashboard.ToggleIndicator
import com.pelverex.vuzecamera.ui.views.modals.ModalBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Jobs 3 to 8: connecting the dashboard, photo, video, time-lapse, mode switch and capture delay. */
class CaptureTest : CameraTest() {
    /**
     * Set by each test before any helper reads views through it; as a lateinit, reading it earlier
     * throws.
     */
    private lateinit var main: MainActivity

    /**
     * JUnit runs this after the base class's startCamera, and always before launch, so the
     * dashboard opens without live preview.
     */
    @Before fun noLivePreview() {
        Pref.appSetting.livePreview = false
    }

    private fun <T : View> v(id: Int): T = main.findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    /**
     * The number of messages of this class's type URL that the camera has received so far.
     */
    private fun count(type: Class<*>) = sent(CameraStub.url(type)).size
    private fun start() = AppHost.tap(v(R.id.btn_start))
    /**
     * The menu counts as locked only when the start-side drawer is LOCK_MODE_LOCKED_CLOSED.
     */
    private fun drawerLocked() = v<DrawerLayout>(R.id.drawer_layout).getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED
    private fun counterShown() = v<View>(R.id.counter_layout).visibility == View.VISIBLE
    /**
     * Any fragment tagged with a "loading" prefix counts; an untagged fragment gives null, and `==
     * true` turns that into false.
     */
    private fun loading() = main.supportFragmentManager.fragments.any { it.tag?.startsWith("loading") == true }

    /** The modal shown under [tag], once its view is up. */
    private fun modal(tag: String): ModalBase {
        AppHost.waitFor("modal $tag") { (main.supportFragmentManager.findFragmentByTag(tag) as ModalBase?)?.view != null }
        return main.supportFragmentManager.findFragmentByTag(tag) as ModalBase
    }

    /** The user taps the bottom bar's item [mode] (video in the middle third, photo in the last); [switches]: the camera follows. */
    private fun choose(mode: String, switches: Boolean = true) {
        val bar = v<BottomBar>(R.id.bottom_bar)
        // The tap lands at half the bar's width for video and at 83% for any other mode; on a 1000
        // px bar that is x = 500 or 830.
        val x = bar.width * (if (mode == BottomBar.VIDEO) 0.5f else 0.83f)
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // A DOWN followed by an UP at the same point, at mid height, makes one tap.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, bar.height / 2f, 0))
        // With switches false, the caller expects the camera not to change mode, so only the 300
        // ms pause follows.
        if (switches) AppHost.waitFor("camera mode $mode") {
            camera.captureMode == (if (mode == BottomBar.VIDEO) Mode.CaptureMode.VIDEO else Mode.CaptureMode.STILL)
        }
        AppHost.pass(300)
    }

    @Test fun connectSyncsTheCameraAndFillsTheDashboard() {
        main = launchMain()
        // These requests form the connect-time sync, and each must have been sent by the time
        // launchMain sees the connection.
        for (type in listOf(Platform.GetCameraInfo::class.java, Video.Status::class.java, HevuFix.GetMaxPageSize::class.java,
                HevuFix.GetCameraState::class.java, Mode.Get::class.java, Video.GetRecSettings::class.java,
                Iq.GetExposureConfig::class.java, HevuFix.GetMultiSensorConfig::class.java, Time.SetTime::class.java))
            assertTrue("sent ${type.simpleName}", count(type) > 0)
        // The battery and card levels arrive after the connection, so they are waited for rather
        // than read at once.
        AppHost.waitFor("battery and card icons") {
            v<LevelIndicator>(R.id.img_battery_status).percentage == 80 && v<LevelIndicator>(R.id.img_sd_status).percentage == 100
        }
        assertEquals(View.GONE, v<View>(R.id.img_connection_status).visibility)
        assertEquals(BottomBar.STILL, v<BottomBar>(R.id.bottom_bar).selectedMode)
        // The camera id shown is the SSID of the Wi-Fi the phone is on.
        assertEquals(WifiConnectionManager.getConnectedSSID(), text(R.id.txt_camera_id))
        // A BATTERY_LOW event pushed by the camera must raise the modal under warning_power_tag,
        // titled power_low.
        camera.sendEvent(Notify.Event.Reason.BATTERY_LOW)
        assertEquals(main.getString(R.string.power_low), modal(main.getString(R.string.warning_power_tag)).view!!
                .findViewById<TextView>(R.id.txt_title).text.toString())
    }

    @Test fun withoutTheCameraTheConnectionModalOffersTheWifiWizard() {
        AppHost.grantAllPermissions()
        (AppHost.app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = false
        shadowOf(AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        main = AppHost.launch(MainActivity::class.java).get()
        val connection = modal(main.getString(R.string.connection_tag))
        assertFalse(VuzeManager.isConnected)
        // Connect must replace the connection modal with the "turnWifiOn" wizard, so the first is
        // no longer added.
        assertTrue(AppHost.tapTitled(connection.view!!, main.getString(R.string.connect)))
        modal("turnWifiOn")
        assertFalse(connection.isAdded)
    }

    @Test fun aRecordingRunningOnTheCameraIsResumedOnConnect() {
        camera.captureMode = Mode.CaptureMode.VIDEO
        camera.recording = "${CameraStub.DCF_FOLDER}/CAM_0100"
        // The recording started 65 s ago, so the counter should read about one minute and five
        // seconds.
        camera.recordStart = System.currentTimeMillis() - 65000
        camera.state = Types.CameraState.STATE_RECORDING
        main = launchMain()
        assertTrue(counterShown())
        // The pattern accepts 01:00 to 01:09, leaving room for the seconds the connect takes.
        assertTrue(text(R.id.txt_counter), text(R.id.txt_counter).matches(Regex("01:0\\d")))
        assertFalse(v<BottomBar>(R.id.bottom_bar).isEnabled)
        // While a recording runs, the start button stops it.
        start()
        AppHost.waitFor("the recording to stop") { camera.recording == null && !counterShown() }
    }

    @Test fun photoIsCapturedAndItsThumbnailShown() {
        main = launchMain()
        start()
        // One photo writes a JPG per lens, eight in all.
        AppHost.waitFor("the 8 lens images") { camera.card.keys.count { it.endsWith(".JPG") } == 8 }
        AppHost.waitFor("the new thumbnail") { text(R.id.txt_file_name) == "CAM_0001" }
    }

    @Test fun withoutACardThePhotoIsRefused() {
        camera.cardInserted = false
        main = launchMain()
        // The indicator shows -1 with no card; the wait also makes sure the card query was
        // answered first.
        AppHost.waitFor("the card status") { count(Raw.QueryInfo::class.java) > 0 && v<LevelIndicator>(R.id.img_sd_status).percentage == -1 }
        start()
        assertEquals(main.getString(R.string.no_sd), modal(main.getString(R.string.warning_sd_tag)).view!!
                .findViewById<TextView>(R.id.txt_title).text.toString())
        // After a further 500 ms there is still no CaptureStill, so the refusal came from the app
        // before any request.
        AppHost.pass(500)
        assertEquals(0, count(Still.CaptureStill::class.java))
    }

    @Test fun videoRecordsWithACounterAndLockedMenuThenStops() {
        main = launchMain()
        choose(BottomBar.VIDEO)
        // A start the camera refuses gives the menu and the bar back.
        camera.refused.add(CameraStub.url(Video.StartRecord::class.java))
        start()
        // The refused StartRecord must surface as the "error" modal.
        modal("error")
        assertFalse(drawerLocked() || loading())
        assertTrue(v<BottomBar>(R.id.bottom_bar).isEnabled)
        camera.refused.clear()
        start()
        AppHost.waitFor("the recording") { camera.recording != null && counterShown() }
        assertTrue(drawerLocked())
        // The counter reads "00:01" one second into the recording.
        AppHost.waitFor("the counter to run") { text(R.id.txt_counter) == "00:01" }
        start()
        AppHost.waitFor("the recording to stop") { count(Video.StopRecord::class.java) == 1 && !counterShown() }
        assertFalse(drawerLocked())
        assertTrue(camera.card.containsKey("${CameraStub.DCF_FOLDER}/CAM_0001.MP4"))
        AppHost.waitFor("the new thumbnail") { text(R.id.txt_file_name) == "CAM_0001" }
    }

    @Test fun timeLapseShootsEveryIntervalUntilStopped() {
        // Pref values are set before launch so the dashboard starts in time-lapse mode with an
        // interval of 1.
        Pref.inTimelapseMode = true
        Pref.timelapseInterval = 1
        main = launchMain()
        // Stopped before its first shot, it takes none.
        start()
        start()
        AppHost.pass(2000)
        // Two seconds after the early stop, the count is still zero, so no pending shot fired
        // later.
        assertEquals(0, count(Still.CaptureStill::class.java))
        start()
        // The counter message is timelapse_count formatted with 3.
        AppHost.waitFor("three shots") { text(R.id.txt_counter_msg) == main.getString(R.string.timelapse_count, 3) }
        assertTrue(counterShown() && drawerLocked())
        start()
        // The shot count is taken at the stop; two seconds later it must be unchanged.
        val shots = count(Still.CaptureStill::class.java)
        AppHost.pass(2000)
        assertEquals(shots, count(Still.CaptureStill::class.java))
        assertFalse(counterShown() || drawerLocked())
    }

    @Test fun bottomBarSwitchesTheCameraMode() {
        main = launchMain()
        // The camera's still exposure is manual, its video exposure auto: "M" shows for photo alone.
        AppHost.waitFor("the manual exposure indicator") { v<ToggleIndicator>(R.id.img_setting).checked }
        choose(BottomBar.VIDEO)
        assertEquals(BottomBar.VIDEO, v<BottomBar>(R.id.bottom_bar).selectedMode)
        assertFalse(v<ToggleIndicator>(R.id.img_setting).checked)
        choose(BottomBar.STILL)
        // Two Mode.Set requests: one to video and one back to photo.
        assertEquals(2, count(Mode.Set::class.java))
        assertTrue(v<ToggleIndicator>(R.id.img_setting).checked)
        // A switch the camera refuses gives the bar back.
        camera.refused.add(CameraStub.url(Mode.Set::class.java))
        choose(BottomBar.VIDEO, switches = false)
        // The third Mode.Set is the refused one, so the app did send it.
        AppHost.waitFor("the refused switch") { count(Mode.Set::class.java) == 3 }
        AppHost.waitFor("the bar back") { v<BottomBar>(R.id.bottom_bar).isEnabled && !loading() }
    }

    @Test fun aCameraBusyWithAStillLeavesTheDashboardUsable() {
        // The camera reports a still capture in progress from the start, before the app connects.
        camera.state = Types.CameraState.STATE_STILL_CAPTURE
        main = launchMain()
        // The app asks such a camera for no photo, mode switch or recording; each try gives the screen back.
        start()
        AppHost.pass(300)
        assertFalse(loading() || counterShown())
        choose(BottomBar.VIDEO, switches = false)
        assertTrue(v<BottomBar>(R.id.bottom_bar).isEnabled && !loading())
        start()
        AppHost.pass(300)
        assertTrue(v<BottomBar>(R.id.bottom_bar).isEnabled && !loading() && !drawerLocked())
        // A zero sum means none of the three requests was sent.
        assertEquals(0, count(Still.CaptureStill::class.java) + count(Mode.Set::class.java) + count(Video.StartRecord::class.java))
    }

    @Test fun captureDelayBadgeCyclesPerModeAndCountsDown() {
        main = launchMain()
        val badge = v<BadgeImage>(R.id.bi_capture_delay)
        // The photo delay starts off.
        assertEquals("OFF", badge.badge)
        // A badge declared without its text starts at "0".
        assertEquals("0", BadgeImage(main, Robolectric.buildAttributeSet().addAttribute(R.attr.image, "@drawable/ic_timer").build()).badge)
        // Each tap advances the cycle 5, 10, 20, OFF and back to 5.
        for (delay in listOf("5", "10", "20", "OFF", "5")) {
            AppHost.tap(badge)
            assertEquals(delay, badge.badge)
        }
        // The badge's choice is stored per mode, here as the photo delay.
        assertEquals(5, Pref.pictureCaptureDelay)
        choose(BottomBar.VIDEO)
        // Video keeps its own delay, still off, so the badge changes with the mode.
        assertEquals("OFF", badge.badge)
        AppHost.tap(badge)
        assertEquals(5, Pref.videoCaptureDelay)
        choose(BottomBar.STILL)
        // Back in photo mode, the stored 5 s delay shows again.
        assertEquals("5", badge.badge)
        start()
        assertTrue(counterShown())
        // The countdown starts at the delay's value, 5.
        assertEquals("5", text(R.id.txt_counter))
        AppHost.pass(3000)
        // Three seconds into a 5 s countdown, no capture may have been sent yet.
        assertEquals(0, count(Still.CaptureStill::class.java))
        AppHost.waitFor("the capture after the countdown", 6000) { count(Still.CaptureStill::class.java) == 1 }
    }
}
