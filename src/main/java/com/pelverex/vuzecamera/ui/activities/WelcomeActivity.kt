/*
 * Asks for the fine-location and storage-write permissions before the main screen can open. The
 * grant button requests only the permissions still missing and records any already held in two
 * flags. The result callback then updates those flags from the grant results, and once both are
 * true it starts MainActivity and finishes. Cancel closes this activity and those below it in the
 * task.
 */
package com.pelverex.vuzecamera.ui.activities

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.isPermissionGranted
import com.pelverex.vuzecamera.helpers.fullScreen
import com.pelverex.vuzecamera.helpers.requestPermissionsWrapper
import com.pelverex.vuzecamera.ui.views.ModalButton

class WelcomeActivity : AppCompatActivity() {

    companion object {
        /**
         * Matched in onRequestPermissionsResult to pick out the results of this screen's request.
         */
        private const val PERMISSIONS_REQUEST_CODE = 0
    }

    /**
     * The flags persist between taps, so a permission granted on an earlier tap stays counted.
     */
    private var locationGrantPermission = false
    private var storageGrantPermission = false

    private val btnCancel : ModalButton by bind(R.id.btn_cancel)
    private val btnGrantAccess: ModalButton by bind(R.id.btn_grant_access)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        fullScreen()
        initView()
    }

    private fun initView() {
        btnCancel.setOnClickListener {
            finishAffinity()
        }

        btnGrantAccess.setOnClickListener {
            val permissions: MutableList<String> = arrayListOf()

            if (!isPermissionGranted(ACCESS_FINE_LOCATION))
                permissions.add(ACCESS_FINE_LOCATION)
            else
                locationGrantPermission = true

            if (!isPermissionGranted(WRITE_EXTERNAL_STORAGE))
                permissions.add(WRITE_EXTERNAL_STORAGE)
            else
                storageGrantPermission = true

            // With nothing missing no request is sent, and the empty result navigates at once.
            if (permissions.isNotEmpty()) requestPermissionsWrapper(PERMISSIONS_REQUEST_CODE, *permissions.toTypedArray())
            else onRequestPermissionsResult(PERMISSIONS_REQUEST_CODE, arrayOf(), intArrayOf())
        }
    }

    /**
     * Results are paired with permissions by index, and a denial sets its flag false; for example,
     * with location already held and storage denied, only storage was requested, its flag ends
     * false, and the screen stays until the next tap.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            permissions.forEachIndexed { index, permission ->

                when (permission) {
                    ACCESS_FINE_LOCATION -> locationGrantPermission = grantResults[index] == PERMISSION_GRANTED
                    WRITE_EXTERNAL_STORAGE -> storageGrantPermission = grantResults[index] == PERMISSION_GRANTED
                }
            }
        }

        // This check runs for any request code.
        if (locationGrantPermission && storageGrantPermission) runOnUiThread {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
}
