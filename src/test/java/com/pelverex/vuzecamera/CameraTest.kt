package com.pelverex.vuzecamera

import camerastub.CameraStub
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.ui.activities.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * Base of the tests that run the app against the stand-in camera on vuze.camera.host; the app is
 * disconnected again after each test, since VuzeManager outlives one test's Application.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class CameraTest {
    protected lateinit var camera: CameraStub

    /** Frames wait for the looper's time: unpaused, each frame moves Robolectric's clock on at once, and
     *  a busy screen's frames outrun the app's 4 s ping timeout. */
    @Before fun startCamera() {
        ShadowChoreographer.setPaused(true)
        AppHost.closeAll()
        camera = CameraStub.start(System.getProperty("vuze.camera.host", "127.0.0.1"))
    }

    @After fun stopCamera() {
        AppHost.closeAll()
        VuzeManager.disconnect()
        camera.stop()
    }

    /** The permissions granted and the phone on the camera's Wi-Fi, MainActivity connected. */
    protected fun launchMain(): MainActivity {
        AppHost.grantAllPermissions()
        AppHost.joinCameraWifi("\"${AppHost.app.getString(R.string.wifi_default_name)}0001\"")
        val main = AppHost.launch(MainActivity::class.java).get()
        AppHost.waitFor("the camera connection", 20000) { VuzeManager.isConnected }
        AppHost.pass(500)
        return main
    }

    /** The messages the app sent the camera, by type URL. */
    protected fun sent(typeUrl: String) = camera.received.filter { it.typeUrl == typeUrl }
}
