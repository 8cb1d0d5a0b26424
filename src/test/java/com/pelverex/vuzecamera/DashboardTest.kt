/*
 * Exercises the connected dashboard's other views: the live preview and lens switching, the IMU
 * level view, periodic battery and card sampling with warnings, and the clock and GPS position
 * sent to the camera. It also covers the side menu's lock and the newest-capture thumbnail. Tests
 * prepare the CameraStub or prefs, launch through launchMain, and then assert on views and on
 * protobuf messages the camera received, looked up by type URL string. playing orders the preview
 * start: thumbnail lookup answered, switch tapped, player listener set, surface made ready, lens
 * buttons shown. still writes card files for the thumbnail test.
 */
package com.pelverex.vuzecamera

import Camera.General.Notify.Notify
import Camera.General.Time.Time
import Camera.Streaming.Streaming
import Hevu.HevuFix
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.os.Vibrator
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import camerastub.CameraStub
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuze.player.Player
import com.pelverex.vuze.player.Player.PlayerState
import com.pelverex.vuze.views.CameraPreviewView
import com.pelverex.vuzecamera.helpers.WifiConnectionManager
import com.pelverex.vuzecamera.helpers.setting.Pref
import com.pelverex.vuzecamera.ui.activities.GalleryActivity
import com.pelverex.vuzecamera.ui.activities.MainActivity
import com.pelverex.vuzecamera.ui.views.dashboard.LevelImage
import com.pelverex.vuzecamera.ui.views.dashboard.LevelIndicator
import com.pelverex.vuzecamera.ui.views.dashboard.ToggleIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.TimeZone

/** Jobs 9 to 15: the dashboard's preview, lenses, level, status, clock and position, menu and thumbnail. */
class DashboardTest : CameraTest() {

    private fun MainActivity.view(id: Int) = findViewById<View>(id)

    /** The dashboard connected, its live preview switched on and playing. */
    private fun playing(): MainActivity {
        // Preview is off at launch so that it starts only from the switch tap below.
        noPreview()
        val main = launchMain()
        // The preview starts once the connect-time thumbnail lookup (which needs an idle camera) is answered.
        AppHost.waitFor("the thumbnail lookup") { sent("Camera.Storage.Dcf.List").isNotEmpty() }
        AppHost.pass(300)
        AppHost.tap(main.view(R.id.btn_preview_switch))
        // The player installs a surfaceTextureListener; only then can surfaceReady hand the
        // surface to it.
        val texture = main.findViewById<CameraPreviewView>(R.id.camera_preview).textureView
        AppHost.waitFor("the player") { texture.surfaceTextureListener != null }
        AppHost.surfaceReady(texture)
        // The lens buttons appear once the player is running, so they mark the preview as playing.
        AppHost.waitFor("the lens buttons") { main.view(R.id.btn_next_cam).visibility == View.VISIBLE }
        AppHost.pass(500)
        return main
    }

    /** Live preview off: Robolectric never shows the preview's surface, so a started preview can't be stopped again. */
    private fun noPreview() { Pref.appSetting.livePreview = false }

    /** The display draws the window (which runs the views' scrolls) until [done] holds. */
    private fun drawnUntil(main: MainActivity, what: String, done: () -> Boolean) {
        // The bitmap only serves as a draw target; its pixels are never read.
        val bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)
        // done is checked right after each draw, within the same poll.
        AppHost.waitFor(what) { main.window.decorView.draw(Canvas(bitmap)); done() }
    }

    private fun touch(view: View, action: Int, x: Float, down: Long, time: Long) {
        // Every event of one gesture shares its down time, and all are sent at the view's vertical
        // middle; each event is recycled after dispatch.
        val event = MotionEvent.obtain(down, time, action, x, view.height / 2f, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    @Test fun livePreviewPlaysShowingLensButtonsAndSwitchOffPausesIt() {
        val main = playing()
        // The last Start request must ask for one stream, pushed to port 1936 at the phone's Wi-Fi
        // address.
        val start = Streaming.Start.parseFrom(sent("Camera.Streaming.Start").last().data)
        assertEquals("rtmp://${WifiConnectionManager.ipAddress}:1936/live/stream", start.streamsList.single().url)
        assertTrue(main.findViewById<ToggleIndicator>(R.id.btn_preview_switch).checked)
        assertTrue(Pref.appSetting.livePreview)
        AppHost.tap(main.view(R.id.btn_preview_switch))
        AppHost.waitFor("the preview to pause") { main.view(R.id.btn_next_cam).visibility != View.VISIBLE }
        assertFalse(main.findViewById<ToggleIndicator>(R.id.btn_preview_switch).checked)
        assertFalse(Pref.appSetting.livePreview)
        // A paused preview is hidden by alpha 0 rather than by visibility.
        assertEquals(0f, main.view(R.id.camera_preview).alpha)
    }

    @Test fun nextButtonAndFlingSwitchTheLens() {
        val main = playing()
        val imu = main.findViewById<LevelImage>(R.id.img_imu_status)
        // The IMU icon's offset for the front, right, back and left lens (0, 2, 4, 6).
        val offsets = mapOf(0 to (0 to 5), 2 to (-5 to 0), 4 to (0 to -5), 6 to (5 to 0))
        val first = VuzeManager.camera.selectedLens
        // Lenses go up by two and wrap at 8: from 6, the next is (6 + 2) % 8 = 0.
        val next = (first + 2) % 8
        AppHost.tap(main.view(R.id.btn_next_cam))
        // The switch is done when the camera streams that single lens and the activity has cleared
        // changingLens.
        AppHost.waitFor("lens $next") { camera.streams.singleOrNull()?.id == next && !main.changingLens }
        assertEquals(next, VuzeManager.camera.selectedLens)
        AppHost.waitFor("the IMU icon of lens $next") { imu.xOffset to imu.yOffset == offsets[next] }
        // A swipe to the right over the preview selects the previous lens.
        val preview = main.view(R.id.camera_preview)
        val down = SystemClock.uptimeMillis()
        // Moving 350 px to the right within 60 ms makes a fast drag, which counts as a swipe.
        touch(preview, MotionEvent.ACTION_DOWN, 50f, down, down)
        touch(preview, MotionEvent.ACTION_MOVE, 200f, down, down + 30)
        touch(preview, MotionEvent.ACTION_UP, 400f, down, down + 60)
        AppHost.waitFor("lens $first") { camera.streams.singleOrNull()?.id == first && !main.changingLens }
        // Two SwitchSensor requests, one from the button and one from the swipe.
        assertEquals(2, sent("Camera.Streaming.SwitchSensor").size)
        AppHost.waitFor("the IMU icon of lens $first") { imu.xOffset to imu.yOffset == offsets[first] }

        // The camera refuses a switch: the lens stays and the preview plays on.
        camera.refused += CameraStub.url(Streaming.SwitchSensor::class.java)
        AppHost.tap(main.view(R.id.btn_next_cam))
        // The third SwitchSensor is the refused one; the test waits for it to be sent and for the
        // change to end.
        AppHost.waitFor("the refusal") { sent("Camera.Streaming.SwitchSensor").size == 3 && !main.changingLens }
        assertEquals(first, VuzeManager.camera.selectedLens)
        assertEquals(PlayerState.PLAYING, Player.state)
    }

    @Test fun imuTapOpensLevelViewTellingWhetherLeveled() {
        val main = launchMain()
        val message = main.findViewById<TextView>(R.id.txt_leveled_message)
        AppHost.tap(main.view(R.id.img_imu_status))
        // The message is waited for while drawing, since the level view only updates when the
        // window is drawn.
        drawnUntil(main, "the leveled message") { message.text == main.getString(R.string.camera_leveled) }
        // Tilting the first IMU axis to 0.3 must turn the message into the request to level the
        // camera.
        camera.imu[0] = 0.3
        AppHost.waitFor("the tilt message") { message.text == main.getString(R.string.ensure_camera_leveled) }
    }

    @Test fun statusIsSampledEvery5sAndWarningsVibrate() {
        noPreview()
        camera.batteryLevel = 60
        val main = launchMain()
        val battery = main.findViewById<LevelIndicator>(R.id.img_battery_status)
        val sd = main.findViewById<LevelIndicator>(R.id.img_sd_status)
        AppHost.waitFor("the first samples") { battery.percentage == 60 && sd.percentage == 100 }
        camera.batteryLevel = 20
        // A 1 MiB card holding a 1000 KiB file has 24576 bytes free, about 2.3%, which the icon
        // shows as 2.
        camera.capacity = 1L shl 20
        camera.card["/DCIM/100MEDIA/CAM_0001.MP4"] = CameraStub.CardFile(ByteArray(1000 * 1024), 1)
        // The 7 s wait covers at least one 5 s sampling round.
        AppHost.waitFor("the next samples", 7000) { battery.percentage == 20 && sd.percentage == 2 }
        camera.sendEvent(Notify.Event.Reason.BATTERY_LOW)
        AppHost.waitFor("the low power warning") { main.supportFragmentManager.findFragmentByTag(main.getString(R.string.warning_power_tag)) != null }
        // The Robolectric vibrator shadow records that the warning vibrated for 500 ms.
        assertEquals(500L, shadowOf(main.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds)
        camera.sendEvent(Notify.Event.Reason.STORAGE_FULL)
        AppHost.waitFor("the full memory warning") { main.supportFragmentManager.findFragmentByTag(main.getString(R.string.warning_full_memory_tag)) != null }
    }

    @Test fun connectSetsCameraClockAndLocationFixesSetItsPosition() {
        val manager = AppHost.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        noPreview()
        launchMain()
        AppHost.waitFor("SetTime") { sent("Camera.General.Time.SetTime").isNotEmpty() }
        val now = System.currentTimeMillis()
        val clock = Time.SetTime.parseFrom(sent("Camera.General.Time.SetTime").single().data).timestamp
        // SetTime carries local seconds: UTC milliseconds plus the zone offset, divided by 1000,
        // within 10 s. For example, a +2 h zone adds 7200 s.
        assertEquals((now + TimeZone.getDefault().getOffset(now)) / 1000.0, clock.toDouble(), 10.0)
        // The camera's recorded clock offset must match the zone offset in milliseconds, within 10
        // s.
        assertEquals(TimeZone.getDefault().getOffset(now).toDouble(), camera.clockOffset.toDouble(), 10000.0)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 32.5; longitude = 34.75; altitude = 12.0; time = now })
        AppHost.waitFor("SetLastPosition") { sent("Hevu.SetLastPosition").isNotEmpty() }
        // The position is latitude, longitude and altitude joined by "|".
        assertEquals("32.5|34.75|12.0", HevuFix.SetLastPosition.parseFrom(sent("Hevu.SetLastPosition").single().data).position)
    }

    @Test fun menuOpensClosesAndIsLockedWhileRecording() {
        noPreview()
        val main = launchMain()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        AppHost.tap(main.view(R.id.btn_menu))
        drawnUntil(main, "the menu to open") { drawer.isDrawerOpen(Gravity.START) }
        AppHost.tap(main.view(R.id.btn_close_menu))
        drawnUntil(main, "the menu to close") { !drawer.isDrawerVisible(Gravity.START) }
        val bar = main.view(R.id.bottom_bar)
        // A tap at the bar's middle selects video, which the wait reads as camera mode 0.
        touch(bar, MotionEvent.ACTION_DOWN, bar.width / 2f, 0, 0)
        touch(bar, MotionEvent.ACTION_UP, bar.width / 2f, 0, 10)
        AppHost.waitFor("video mode") { VuzeManager.camera.mode == 0 && bar.isEnabled }
        AppHost.tap(main.view(R.id.btn_start))
        AppHost.waitFor("recording") { main.recording }
        // tap returns false because the menu button does not respond while recording.
        assertFalse("the menu button is off", AppHost.tap(main.view(R.id.btn_menu)))
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START))
        AppHost.tap(main.view(R.id.btn_start))
        AppHost.waitFor("the recording to stop") { !main.recording }
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START))
    }

    /** A still on the memory card: 8 lens JPEGs and 4 thumbnails of [color], created at [creation] s. */
    private fun still(id: String, color: Int, creation: Long) {
        // One 320x240 JPEG in the given colour, at quality 90, is shared by every file of the
        // still.
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        for (lens in 1..8) camera.card["${id}_$lens.JPG"] = CameraStub.CardFile(jpeg, creation)
        // Thumbnails exist for lenses 1, 3, 5 and 7 only.
        for (lens in 1..7 step 2) camera.card["${id}_$lens.THM"] = CameraStub.CardFile(jpeg, creation)
    }

    @Test fun thumbnailShowsNewestCaptureAndTapOpensGallery() {
        noPreview()
        // CAM_0007 has the newest creation time, 2000, though neither its folder nor its number is
        // the highest, so the thumbnail must follow creation time.
        still("/DCIM/100MEDIA/CAM_0001", Color.BLUE, 1000)
        still("/DCIM/101MEDIA/CAM_0007", Color.RED, 2000)
        still("/DCIM/101MEDIA/CAM_0002", Color.GREEN, 1500)
        val main = launchMain()
        val name = main.findViewById<TextView>(R.id.txt_file_name)
        AppHost.waitFor("the thumbnail") { name.text == "CAM_0007" && thumbnails().isNotEmpty() }
        val thumbnail = BitmapFactory.decodeFile(thumbnails().single().path)
        // The pixel is read at an eighth of the width and half the height, and must be clearly
        // red.
        val pixel = thumbnail.getPixel(thumbnail.width / 8, thumbnail.height / 2)
        assertTrue("red: ${Integer.toHexString(pixel)}", Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60)
        AppHost.tap(main.view(R.id.img_thumbnail))
        assertEquals(GalleryActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /**
     * listFiles gives null for a missing folder; orEmpty turns that into an empty list, and
     * zero-length files are skipped.
     */
    private fun thumbnails() = File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "Vuze/.thumbnails")
            .listFiles().orEmpty().filter { it.length() > 0 }
}
