package com.pelverex.vuzecamera

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.time.Duration

/**
 * The host's part under Robolectric: the launcher, the user granting permissions, the phone's
 * Wi-Fi joining the camera's network, the passing of time, and screenshots.
 */
object AppHost {
    val app: Context get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper in 20 ms steps until [done] holds, or fails after [timeoutMs]. */
    fun waitFor(what: String, timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** Lets [ms] of real and looper time pass. */
    fun pass(ms: Long) {
        val end = System.currentTimeMillis() + ms
        waitFor("time", ms + 5000) { System.currentTimeMillis() >= end }
    }

    /** Every activity launched since the last [closeAll], newest last. */
    private val launched = mutableListOf<ActivityController<*>>()

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
            Robolectric.buildActivity(type, intent).also { launched.add(it) }.setup()

    /** Launches the activity that [from] started last, as the system would. */
    fun launchNext(from: Activity): ActivityController<out Activity> {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started from $from")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return launch(type, intent)
    }

    /**
     * Closes (pauses, stops, destroys) every launched activity, newest first: Robolectric keeps them alive after a
     * test, and a MainActivity left open would go on reacting to VuzeManager's events in later tests.
     */
    fun closeAll() {
        launched.asReversed().forEach { c -> runCatching { c.pause() }; runCatching { c.stop() }; runCatching { c.destroy() } }
        launched.clear()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The user taps [view]: the click goes to it or to the first child that listens for clicks. */
    fun tap(view: View): Boolean {
        if (view.hasOnClickListeners()) return view.performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        return view is ViewGroup && (0 until view.childCount).any { tap(view.getChildAt(it)) }
    }

    /** The user taps the button titled [title] somewhere under [root] (e.g. a modal's view). */
    fun tapTitled(root: View, title: String): Boolean =
            if (root is TextView && root.text.toString() == title) tap(root)
            else root is ViewGroup && (0 until root.childCount).any { tapTitled(root.getChildAt(it), title) }

    /** The user answers the app's last permission request with "allow". */
    fun grantRequestedPermissions(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission ?: throw AssertionError("no permission request")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    fun grantAllPermissions() =
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE)

    /** The phone's Wi-Fi is on and associated with the camera's network [ssid]. */
    fun joinCameraWifi(ssid: String) {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifi.isWifiEnabled = true
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(wifi).setConnectionInfo(info)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The system makes [view]'s surface available, as it does once a hardware window shows it. It waits until the
     * camera's stream reply has started the app's player thread: the app starts it from either side, and two starts
     * at once throw.
     */
    fun surfaceReady(view: TextureView, width: Int = 1920, height: Int = 1080) {
        val player = view.surfaceTextureListener as Thread
        waitFor("the player thread") { player.state != Thread.State.NEW }
        view.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), width, height)
    }

    /** Draws the activity's window into target/screens/<name>.png (needs NATIVE graphics). */
    fun screenshot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        shadowOf(Looper.getMainLooper()).idle()
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
