/*
 * Checks the launch screens in Robolectric. The splash screen must show the app version and wait
 * before starting anything. It then finishes and starts either the welcome screen or the
 * dashboard, depending on which permissions are granted. On the welcome screen, the grant button
 * must request only the missing permissions, and the cancel button must close the app. Each test
 * launches its activity through AppHost and reads the started activity from Robolectric's shadow
 * of the activity that launched it.
 */
package com.pelverex.vuzecamera

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.widget.TextView
import com.pelverex.vuzecamera.ui.activities.MainActivity
import com.pelverex.vuzecamera.ui.activities.SplashActivity
import com.pelverex.vuzecamera.ui.activities.WelcomeActivity
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 1 and 2: the splash screen and the permission screen. */
class LaunchTest : CameraTest() {
    /**
     * getNextStartedActivity consumes the Intent it returns, so each call yields the next one
     * still queued, or null when nothing was started.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity?.component?.className

    private fun splashOpens(): String? {
        val splash = AppHost.launch(SplashActivity::class.java).get()
        assertEquals(AppHost.app.getString(R.string.version, "2.1.9"), splash.findViewById<TextView>(R.id.app_version).text.toString())
        // peek does not consume the Intent, so started() can still read it after the wait.
        assertNull("opened before its second", shadowOf(splash).peekNextStartedActivity())
        // The splash must finish within 5000 ms; its started Intent is read only after that.
        AppHost.waitFor("the splash to move on", 5000) { splash.isFinishing }
        return started(splash)
    }

    @Test fun splashShowsVersionThenOpensWelcomeOrMainByPermissions() {
        assertNotNull("VuzeApp sets an Rx error handler", RxJavaPlugins.getErrorHandler())
        // With no permissions granted, the splash moves to the welcome screen. After all
        // permissions are granted, the same helper must lead to the dashboard.
        assertEquals(WelcomeActivity::class.java.name, splashOpens())
        AppHost.grantAllPermissions()
        assertEquals(MainActivity::class.java.name, splashOpens())
    }

    @Test fun grantAccessRequestsMissingPermissionsThenOpensMain() {
        // Storage is granted in advance, so the tap must request location alone.
        shadowOf(AppHost.app as android.app.Application).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val welcome = AppHost.launch(WelcomeActivity::class.java).get()
        AppHost.tap(welcome.findViewById(R.id.btn_grant_access))
        assertEquals(listOf(ACCESS_FINE_LOCATION), shadowOf(welcome).lastRequestedPermission.requestedPermissions.toList())
        AppHost.grantRequestedPermissions(welcome)
        assertEquals(MainActivity::class.java.name, started(welcome))
        // Both already granted (say in the system settings), the button opens the dashboard at once.
        val again = AppHost.launch(WelcomeActivity::class.java).get()
        AppHost.tap(again.findViewById(R.id.btn_grant_access))
        assertEquals(MainActivity::class.java.name, started(again))
    }

    @Test fun cancelClosesTheApp() {
        val welcome = AppHost.launch(WelcomeActivity::class.java).get()
        AppHost.tap(welcome.findViewById(R.id.btn_cancel))
        assertTrue(welcome.isFinishing)
        assertNull(started(welcome))
    }
}
