/*
 * Checks the firmware gate the app applies on connect, first through FWVersion's comparison alone
 * and then through full connects to a CameraStub whose fwVersion is set before launch. A connect
 * that passes is recognised by the app sending a Video.Status request. A refused one is recognised
 * by the "warning" modal with the unsupported title, no connection, and no such request. prompted
 * performs the refused connect, and the two refusal tests tap the prompt's button and read which
 * activity or intent it starts.
 */
package com.pelverex.vuzecamera

import Camera.Capture.Video.Video
import android.content.Intent
import android.widget.TextView
import camerastub.CameraStub
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuze.dal.CameraInfo.FWVersion
import com.pelverex.vuzecamera.ui.activities.FWUpgradeActivity
import com.pelverex.vuzecamera.ui.activities.MainActivity
import com.pelverex.vuzecamera.ui.views.modals.ModalBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The firmware check on connect: minimum 2.0.31228, compared major first, then minor, then build. */
class CameraInfoTest : CameraTest() {
    @Test fun versionIsValidWhenEveryPartReachesTheMinimum() {
        val min = FWVersion(2, 0, 31228)
        // Each listed version passes through a higher part, not a higher build: 2.1.40000 wins on
        // minor and 10.0.31228 on major.
        for (v in listOf("2.0.31228", "2.1.40000", "10.0.31228")) assertTrue(v, FWVersion(v).isValidVersion(min))
        // 1.0.40000 fails although its build beats 31228, because major 1 is below 2 and the later
        // parts are never reached.
        for (v in listOf("2.0.31227", "1.9.99999", "1.0.40000")) assertFalse(v, FWVersion(v).isValidVersion(min))
    }

    @Test fun newerFirmwareWithALowerBuildConnects() {
        // Build 100 is far below 31228, but major 3 beats 2, so the version must still be
        // accepted.
        camera.fwVersion = "3.0.100"
        launchMain()
        // A Video.Status request shows the app got past the firmware check into its connect-time
        // sync.
        AppHost.waitFor("the record status") { sent(CameraStub.url(Video.Status::class.java)).isNotEmpty() }
        assertTrue(VuzeManager.isConnected)
    }

    /** Connects to a camera with firmware [fw]; returns the dashboard once its unsupported-firmware prompt shows. */
    private fun prompted(fw: String): Pair<MainActivity, ModalBase> {
        camera.fwVersion = fw
        AppHost.grantAllPermissions()
        // The SSID is the default Wi-Fi name resource plus "0001", wrapped in double quotes as
        // Android reports SSIDs.
        AppHost.joinCameraWifi("\"${AppHost.app.getString(R.string.wifi_default_name)}0001\"")
        val main = AppHost.launch(MainActivity::class.java).get()
        // The wait checks the modal's view as well as its fragment, because the title lookup below
        // needs the view.
        AppHost.waitFor("the prompt") { (main.supportFragmentManager.findFragmentByTag("warning") as ModalBase?)?.view != null }
        val modal = main.supportFragmentManager.findFragmentByTag("warning") as ModalBase
        assertEquals(main.getString(R.string.unsupported_title), modal.view!!.findViewById<TextView>(R.id.txt_title).text.toString())
        assertFalse(VuzeManager.isConnected)
        // No Video.Status request means the refused firmware stopped the sync before it began.
        assertTrue(sent(CameraStub.url(Video.Status::class.java)).isEmpty())
        return main to modal
    }

    @Test fun olderFirmwareIsRefusedWithAnUpdatePrompt() {
        val (main, modal) = prompted("2.0.31227")
        assertTrue(AppHost.tapTitled(modal.view!!, main.getString(R.string.update_now)))
        assertEquals(FWUpgradeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test fun firmwareOneLinksToSupportInfoInstead() {
        // A major version of 1 gets the more-info button, which opens the support URL, instead of
        // the update button.
        val (main, modal) = prompted("1.9.99999")
        assertTrue(AppHost.tapTitled(modal.view!!, main.getString(R.string.more_info)))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(main.getString(R.string.upgread_support_url), intent.dataString)
    }
}
