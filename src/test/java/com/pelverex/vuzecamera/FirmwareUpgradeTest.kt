/*
 * Runs the firmware upgrade screen, opened from settings, against an HTTP server on the camera's
 * host at port 8089. The app checks for a version, downloads the image and uploads it to the
 * camera, and the tests poll the camera's uploadedImage and upgradedImage. A server is started per
 * test: either the UpdateServerStub kept in `server`, stopped by the @After hook, or a raw
 * HttpServer stopped in a finally block. With no server running, the screen shows the
 * no-connection modal, whose first action retries.
 */
package com.pelverex.vuzecamera

import android.view.ViewGroup
import android.widget.TextView
import camerastub.UpdateServerStub
import com.google.gson.Gson
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.ui.activities.FWUpgradeActivity
import com.pelverex.vuzecamera.ui.activities.MainActivity
import com.pelverex.vuzecamera.ui.views.modals.ActionModal
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/** Job 36: the firmware upgrade from the settings screen, against the update server stand-in on the camera host. */
class FirmwareUpgradeTest : SettingScreenBase() {
    /**
     * Held so stopServer can stop it after each test. It stays null in tests that start no stub
     * server.
     */
    private var server: UpdateServerStub? = null

    @After fun stopServer() { server?.stop() }

    /**
     * Serves version 2.1.41000, above the 2.1.40000 the first test expects the app to report in
     * its check.
     */
    private fun startServer() = UpdateServerStub.start(camera.host, 8089, "2.1.41000").also { server = it }

    private fun openUpgrade(): FWUpgradeActivity {
        val settings = openSettings()
        AppHost.tap(settings.findViewById(R.id.set_check_fw_update))
        return AppHost.launchNext(settings).get() as FWUpgradeActivity
    }

    @Test fun newerFirmwareIsDownloadedUploadedAndInstalled() {
        val server = startServer()
        val upgrade = openUpgrade()
        // The first check must carry the camera's current version and its serial number, and the
        // camera must receive the served image byte for byte.
        AppHost.waitFor("the upgrade", 30000) { camera.upgradedImage != null }
        assertEquals("2.1.40000", server.checks[0]["version"].asString)
        assertEquals(camera.serialNo, server.checks[0]["cameraId"].asString)
        assertArrayEquals(server.image, camera.uploadedImage)
        AppHost.waitFor("the way back to the dashboard") { upgrade.isFinishing }
        // The upgrade's reply leaves the capture mode as it was (the stand-in is in still mode).
        assertEquals(1, VuzeManager.camera.mode)
        assertEquals(MainActivity::class.java.name, shadowOf(upgrade).nextStartedActivity.component!!.className)
    }

    /**
     * Opening the upgrade before any server exists makes the check fail. After the server starts,
     * tapping the modal's first action must send a new check.
     */
    @Test fun noServerShowsNoInternetWithRetry() {
        val upgrade = openUpgrade()
        val modal = shown<ActionModal>(upgrade.supportFragmentManager, "no_connection")
        assertEquals(upgrade.getString(R.string.fwu_title_no_internet), modal.view!!.findViewById<TextView>(R.id.txt_title).text)
        val server = startServer()
        AppHost.tap(modal.view!!.findViewById<ViewGroup>(R.id.actions).getChildAt(0))
        AppHost.waitFor("the retried check") { server.checks.isNotEmpty() }
    }

    /** The first download of the image breaks off halfway: it waits for retry, then the camera gets the whole image. */
    @Test fun brokenDownloadWaitsForRetryAndIsFetchedAgain() {
        // 256 KiB in a pattern of period 251, so a short or shifted upload would not compare
        // equal.
        val image = ByteArray(256 * 1024) { (it % 251).toByte() }
        val downloads = AtomicInteger()
        val http = HttpServer.create(InetSocketAddress(camera.host, 8089), 0)
        // One handler serves both requests: a POST is answered as the version check, any other
        // method as the image download.
        http.createContext("/") { exchange ->
            if (exchange.requestMethod == "POST") {
                val body = Gson().toJson(mapOf("hasNewVersion" to true, "version" to "2.1.41000", "url" to "http://${camera.host}:8089/fw.bin")).toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
            } else {
                exchange.sendResponseHeaders(200, image.size.toLong())
                // The header promises the full length, but the first download writes only half
                // (131072 of 262144 bytes) before closing, so the transfer breaks. Every later
                // download writes the whole image.
                exchange.responseBody.write(image, 0, if (downloads.getAndIncrement() == 0) image.size / 2 else image.size)
            }
            exchange.close()
        }
        http.start()
        try {
            val upgrade = openUpgrade()
            val modal = shown<ActionModal>(upgrade.supportFragmentManager, "no_connection")
            // A second later, still only one download has been made: the app waits for the retry
            // tap instead of fetching again by itself.
            AppHost.pass(1000)
            assertEquals(1, downloads.get())
            AppHost.tap(modal.view!!.findViewById<ViewGroup>(R.id.actions).getChildAt(0))
            AppHost.waitFor("the upgrade", 30000) { camera.upgradedImage != null }
            assertArrayEquals(image, camera.uploadedImage)
        } finally {
            // Stopped with no delay inside finally, so the port is freed even when an assertion
            // above fails.
            http.stop(0)
        }
    }
}
