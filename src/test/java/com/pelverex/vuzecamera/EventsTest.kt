/*
 * Drives the dashboard and settings screens against the `camera` fixture and checks how the app
 * reacts to a failed call and to events the camera pushes. Each test changes the fixture's state
 * (card, mode, recording) before the tap or event, so the app reads the new state when it reacts.
 * The waits poll fragment tags and view visibility rather than sleeping for fixed times. Results
 * are read back from the requests the fixture recorded, the logged exceptions and the vibrator
 * shadow.
 */
package com.pelverex.vuzecamera

import Camera.Capture.Mode.Mode
import Camera.General.Notify.Notify
import Camera.General.Platform.Platform
import Camera.Types
import android.content.Context
import android.os.Vibrator
import android.support.v4.app.Fragment
import android.view.View
import camerastub.CameraStub
import com.crashlytics.android.Crashlytics
import com.pelverex.vuzecamera.ui.activities.SettingActivity
import com.pelverex.vuzecamera.ui.views.modals.ModalBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class EventsTest : GalleryCase() {

    /**
     * Formatting with no card must fail. The error modal then offers to send logs, which logs one
     * exception named after the camera's status and replaces the error modal with a thanks modal.
     */
    @Test fun failedCallShowsErrorAndSendsLogs() {
        val main = startMain()
        AppHost.tap(main.findViewById(R.id.btn_setting))
        val settings = AppHost.launchNext(main).get() as SettingActivity
        // Set before the tap, so the format call reaches a camera without a card and fails.
        camera.cardInserted = false
        AppHost.tap(settings.findViewById(R.id.set_format_sd))
        AppHost.waitFor("the format modal") { settings.supportFragmentManager.findFragmentByTag("format_sd")?.view != null }
        // The format wizard hosts a single step fragment. The error and thanks modals are children
        // of that step, not of the activity, which is why modal() searches the step's child
        // fragment manager.
        val step = settings.supportFragmentManager.findFragmentByTag("format_sd")!!.childFragmentManager.fragments.single()
        AppHost.tap(step.view!!.findViewById(R.id.btn_action))

        fun modal(tag: String) = step.childFragmentManager.findFragmentByTag(tag) as ModalBase?
        AppHost.waitFor("the error modal") { modal("error")?.view != null }
        assertEquals(settings.getString(R.string.general_error_title), text(modal("error")!!, R.id.txt_title))
        // The count is taken before the logs are sent, so drop(reported) below isolates the one
        // exception this tap adds, whatever was logged earlier in the run.
        val reported = Crashlytics.loggedExceptions.size
        assertTrue(AppHost.tapTitled(modal("error")!!.view!!, settings.getString(R.string.send_logs)))
        AppHost.waitFor("the thanks") { modal("thanks")?.view != null }
        assertEquals(settings.getString(R.string.thanks_submit_error), text(modal("thanks")!!, R.id.txt_title))
        assertEquals("STATUS_NO_SD_CARD", Crashlytics.loggedExceptions.drop(reported).single().message)
        // Once the thanks modal shows, the error modal must have been removed from the step.
        assertTrue(modal("error") == null)
    }

    /**
     * Connecting to a camera that is already recording must show the record counter. Each battery
     * or storage event then shows its own tagged warning, and RECORD_STOPPED hides the counter.
     */
    @Test fun warningsAndRecordStopped() {
        // The camera is already recording when the app connects.
        camera.captureMode = Mode.CaptureMode.VIDEO
        // The path, start time and state are all set before startMain, so the first status the app
        // reads already says recording.
        camera.recording = "${CameraStub.DCF_FOLDER}/CAM_0001"
        camera.recordStart = System.currentTimeMillis()
        camera.state = Types.CameraState.STATE_RECORDING
        val main = startMain()
        val counter = main.findViewById<View>(R.id.counter_layout)
        AppHost.waitFor("the record counter") { counter.visibility == View.VISIBLE }

        // Events are sent one at a time and each is awaited, so every warning is checked by its
        // own tag. Storage full comes last, and its title is the one read below.
        for ((reason, tag) in listOf(Notify.Event.Reason.BATTERY_LOW to R.string.warning_power_tag,
                Notify.Event.Reason.STORAGE_LOW to R.string.warning_low_memory_tag,
                Notify.Event.Reason.STORAGE_FULL to R.string.warning_full_memory_tag)) {
            camera.sendEvent(reason)
            AppHost.waitFor("the $reason warning") { main.supportFragmentManager.findFragmentByTag(main.getString(tag))?.view != null }
        }
        assertEquals(main.getString(R.string.memory_full),
                text(main.supportFragmentManager.findFragmentByTag(main.getString(R.string.warning_full_memory_tag))!!, R.id.txt_title))
        // The shadow keeps the length of the last vibration requested, which must be 500 ms after
        // these warnings.
        assertEquals(500L, shadowOf(main.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds)

        // The camera stops recording by itself.
        camera.recording = null
        // The recording is cleared and the state made idle before the event, so whatever the app
        // reads in response shows a stopped camera.
        camera.state = Types.CameraState.STATE_IDLE
        camera.sendEvent(Notify.Event.Reason.RECORD_STOPPED)
        AppHost.waitFor("the counter to hide") { counter.visibility != View.VISIBLE }
    }

    /**
     * SHUTTING_DOWN must finish both the gallery and the settings activity and make the dashboard
     * connect again, seen as a further GetCameraInfo request.
     */
    @Test fun shuttingDownClosesGalleryAndSettings() {
        val main = startMain()
        AppHost.tap(main.findViewById(R.id.btn_setting))
        val settings = AppHost.launchNext(main).get() as SettingActivity
        val gallery = openGallery(main)
        // A baseline of connection requests. A later count above it shows a fresh connection
        // rather than the one made by startMain.
        val connects = sent(CameraStub.url(Platform.GetCameraInfo::class.java)).size

        camera.sendEvent(Notify.Event.Reason.SHUTTING_DOWN)
        AppHost.waitFor("the gallery and settings to close") { gallery.isFinishing && settings.isFinishing }
        // The app dropped the connection: the dashboard connects anew.
        AppHost.waitFor("a new connection", 20000) { sent(CameraStub.url(Platform.GetCameraInfo::class.java)).size > connects }
    }

    /**
     * Reads a TextView in a modal's view. The view must already exist, or the !! throws.
     */
    private fun text(modal: Fragment, id: Int) = modal.view!!.findViewById<android.widget.TextView>(id).text.toString()
}
