/*
 * Starts the app from the splash screen in Robolectric with native graphics. It passes the welcome
 * screen, when that appears, by granting the requested permissions. It then waits until the
 * dashboard has connected to the CameraStub started before the test. Each screen reached is
 * printed with the path of the screenshot AppHost saves. At the end, the run prints the type of
 * every message the camera received.
 */
package com.pelverex.vuzecamera

import camerastub.CameraStub
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.ui.activities.MainActivity
import com.pelverex.vuzecamera.ui.activities.SplashActivity
import com.pelverex.vuzecamera.ui.activities.WelcomeActivity
import com.pelverex.vuzecamera.ui.views.ModalButton
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): launches the app from SplashActivity as Android's launcher would,
 * against the stand-in camera, printing each screen it reaches and saving a screenshot of each.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private lateinit var camera: CameraStub

    @Before fun startCamera() {
        // The camera's host comes from the vuze.camera.host property and falls back to 127.0.0.1.
        camera = CameraStub.start(System.getProperty("vuze.camera.host", "127.0.0.1"))
    }

    @After fun stopCamera() = camera.stop()

    private fun reached(activity: android.app.Activity, name: String) {
        println("Screen: ${activity.javaClass.simpleName} -> ${AppHost.screenshot(activity, name)}")
    }

    @Test fun start() {
        // The phone joins the default camera network with suffix 0001, quoted as WifiConfiguration
        // SSIDs are.
        AppHost.joinCameraWifi("\"${AppHost.app.getString(R.string.wifi_default_name)}0001\"")
        val splash = AppHost.launch(SplashActivity::class.java).get()
        reached(splash, "1-splash")
        // 1100 ms lets the splash delay pass, so the following launchNext finds the activity it
        // started.
        AppHost.pass(1100)
        var next = AppHost.launchNext(splash).get()
        if (next is WelcomeActivity) {
            reached(next, "2-welcome")
            AppHost.tap(next.findViewById<ModalButton>(R.id.btn_grant_access))
            AppHost.grantRequestedPermissions(next)
            next = AppHost.launchNext(next).get()
        }
        check(next is MainActivity) { "expected MainActivity, got $next" }
        // Allows up to 20 s for the connection, then 1.5 s more for the dashboard before its
        // screenshot.
        AppHost.waitFor("the camera connection", 20000) { VuzeManager.isConnected }
        AppHost.pass(1500)
        reached(next, "3-main")
        println("Connected to the stand-in camera; it received: ${camera.received.map { it.typeUrl }}")
    }
}
