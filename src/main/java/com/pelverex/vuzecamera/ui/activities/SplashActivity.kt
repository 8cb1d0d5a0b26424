/*
 * Shows a full-screen splash layout with a version label, then after a delay opens MainActivity
 * when both the storage-write and fine-location permissions are granted, or WelcomeActivity
 * otherwise.
 */
package com.pelverex.vuzecamera.ui.activities

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.widget.TextView

import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.fullScreen
import com.pelverex.vuzecamera.helpers.isPermissionGranted

class SplashActivity : AppCompatActivity() {

    /**
     * Delay in milliseconds before the next screen is chosen.
     */
    private val SCREEN_DELAY = 1000L
    private val appVersion: TextView by bind(R.id.app_version)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        fullScreen()
        appVersion.text = getString(R.string.version, "2.1.9")

        // The permission check runs inside the delayed callback, so it reflects the state when the
        // delay ends; finish then removes the splash from the back stack.
        Handler().postDelayed({
            val nextScreen = if (isPermissionGranted(WRITE_EXTERNAL_STORAGE) && isPermissionGranted(ACCESS_FINE_LOCATION))
                MainActivity::class.java else WelcomeActivity::class.java
            val intent = Intent(this, nextScreen)
            startActivity(intent)
            finish()
        }, SCREEN_DELAY)

    }
}
