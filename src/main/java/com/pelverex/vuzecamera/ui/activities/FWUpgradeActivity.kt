/*
 * Runs a camera firmware upgrade as a four-step chain: ask the web service whether a newer version
 * exists, download the image to a local file, upload it to the camera, then start the update on
 * the camera and return to MainActivity. setState sets up the screen for a step and then calls
 * that step's method, whose success callback calls setState with the next state. fwUpgradeInfo is
 * assigned only in checkForUpdate, so the download and upload steps must come after a check that
 * found a new version. The process is unbound from the camera Wi-Fi while downloading and bound to
 * it again for the upload and in onStop.
 */
package com.pelverex.vuzecamera.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuze.dal.VuzeCamera
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.FWUpdate
import com.pelverex.vuzecamera.helpers.VuzeWS
import com.pelverex.vuzecamera.helpers.WifiConnectionManager
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.dispatchAfterOnUiThread
import com.pelverex.vuzecamera.helpers.fullScreen
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.helpers.keepScreenAlive
import com.pelverex.vuzecamera.helpers.show
import com.pelverex.vuzecamera.helpers.sub
import com.pelverex.vuzecamera.ui.fragments.connection.TurnWifiOnFragment
import com.pelverex.vuzecamera.ui.views.LinearProgressBar
import com.pelverex.vuzecamera.ui.views.modals.Modal
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class FWUpgradeActivity : AppCompatActivity() {


    private val progressImage : ImageView by bind(this, R.id.fwu_progress_image)
    private val txtFwuMessage : TextView by bind(this, R.id.txt_fwu_message)
    private val txtWarMessage: TextView by bind(this, R.id.txt_war_message)

    internal val fwuProgress: LinearProgressBar by bind(this, R.id.fwu_progress)
    internal val fwuMainView: View by bind(this, R.id.fwu_main_view)

    /**
     * Step codes used by setState; a value matching none of them changes nothing and starts no
     * work.
     */
    private val STATE_CHECKING = 1
    private val STATE_DOWNLOADING = 2
    internal val STATE_UPLOADING = 3
    private val STATE_UPDATING = 4

    /**
     * Reading this before checkForUpdate assigns it throws UninitializedPropertyAccessException,
     * so downloadFirmware and uploadFirmware depend on the checking step.
     */
    private lateinit var fwUpgradeInfo: FWUpdate;
    /**
     * Holds the camera-reconnect subscription made when an upload fails; it is disposed before
     * being replaced and in onDestroy.
     */
    private var reconnectObserver: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding app to default network
        WifiConnectionManager.unbindProcessToNetwork()
        setContentView(R.layout.activity_fwupgrade)
        fullScreen(this)
        // Starts the whole chain as soon as the layout is ready.
        setState(STATE_CHECKING)
        // Stays on until updateFirmware turns it off just before leaving for MainActivity.
        keepScreenAlive(this, true)
    }

    override fun onStop()
    {
        super.onStop()
        // Binding app to vuze wifi network
        WifiConnectionManager.bindProcessToNetwork();
    }

    override fun onDestroy() {
        super.onDestroy()
        reconnectObserver?.dispose()
    }

    /**
     * Each branch first sets the step image, message, warning visibility and progress style, and
     * only then starts the step's work, so the UI already shows the new step when its callbacks
     * fire.
     */
    internal fun setState(state: Int)
    {
        if (state == STATE_CHECKING)
        {
            progressImage.setImageResource(R.drawable.ic_fwu_none);
            txtFwuMessage.setText(resources.getString(R.string.fwu_check_for_updates));
            hide(txtWarMessage, true)
            fwuProgress.setProgressStyle(LinearProgressBar.INDETERMINATE)

            checkForUpdate()
        }
        else if (state == STATE_DOWNLOADING)
        {
            progressImage.setImageResource(R.drawable.ic_fwu_first);
            txtFwuMessage.setText(resources.getString(R.string.fwu_downloading));
            hide(txtWarMessage, true)
            fwuProgress.setProgressStyle(LinearProgressBar.DETERMINATE)
            fwuProgress.setProgress(0)

            downloadFirmware()
        }
        else if (state == STATE_UPLOADING)
        {
            progressImage.setImageResource(R.drawable.ic_fwu_second);
            txtFwuMessage.setText(resources.getString(R.string.fwu_uploading));
            hide(txtWarMessage, true)
            fwuProgress.setProgressStyle(LinearProgressBar.DETERMINATE)
            fwuProgress.setProgress(0)

            uploadFirmware()
        }
        else if (state == STATE_UPDATING)
        {
            progressImage.setImageResource(R.drawable.ic_fwu_third);
            txtFwuMessage.setText(resources.getString(R.string.fwu_updating));
            show(txtWarMessage)
            fwuProgress.setProgressStyle(LinearProgressBar.INDETERMINATE)

            updateFirmware()
        }
    }

    internal fun checkForUpdate()
    {
        val info = VuzeManager.camera.cameraInfo
        val checkForUpdateRequest = VuzeWS.checkForUpdate(info.fwVersion.toString(), info.serialNumber)
        // The first lambda handles the check result, and the last one runs on failure and offers
        // Retry or Cancel.
        checkForUpdateRequest.sub(supportFragmentManager, fwuMainView, {
            if (it.hasNewVersion)
            {
                fwUpgradeInfo = it
                // Any file already at the target path is deleted, so downloadFirmware, which skips
                // the download when the file exists, fetches a new copy instead of reusing an old
                // file.
                val file = File(it.localFilePath)
                if (file.exists())
                    file.delete()
                setState(STATE_DOWNLOADING)
            }
            else
            {
                Modal.action(getString(R.string.fwu_title_update_status), getString(R.string.fwu_msg_update_status))
                        .addAction(Modal.Action(getString(R.string.got_it), { it.dismiss(); false }))
                        .show(fwuMainView, supportFragmentManager, "fw_upgrade")
                finish()
            }
        }, null, {
            Modal.action(getString(R.string.fwu_title_no_internet), getString(R.string.fwu_msg_no_internet))
                    .addAction(Modal.Action(getString(R.string.retry), { checkForUpdate(); it.dismiss(); true }))
                    .addAction(Modal.Action(getString(R.string.cancel), { it.dismiss(); finish(); true }))
                    .show(fwuMainView, supportFragmentManager, "no_connection")
            false
        })
    }

    private fun downloadFirmware()
    {
        val file = File(fwUpgradeInfo.localFilePath)
        // check for existing file
        if (!file.exists())
        {
            VuzeWS.downloadFile(fwUpgradeInfo.url!!, file.absolutePath, {
                bytesRead, contentLength, done ->
                val prog = (bytesRead.toFloat() / contentLength * 100)
                // The view update is posted to the UI thread rather than applied directly inside
                // the download callback.
                runOnUiThread {
                    fwuProgress.setProgress(prog.toInt())
                }
            }).sub(supportFragmentManager, fwuMainView, {
                setState(STATE_UPLOADING)
            }, null, {
                Modal.action(getString(R.string.fwu_title_no_internet), getString(R.string.fwu_msg_no_internet))
                        .addAction(Modal.Action(getString(R.string.retry), { setState(STATE_DOWNLOADING); it.dismiss(); true }))
                        .addAction(Modal.Action(getString(R.string.cancel), { it.dismiss(); finish(); true }))
                        .show(fwuMainView, supportFragmentManager, "no_connection")
                false
            })
        }
        else setState(STATE_UPLOADING)
    }

    private fun uploadFirmware()
    {
        // The upload goes to the camera, so the process is bound to its network first.
        WifiConnectionManager.bindProcessToNetwork()
        // Stays indeterminate until the first progress value arrives in the callback below, which
        // switches the bar to determinate.
        fwuProgress.setProgressStyle(LinearProgressBar.INDETERMINATE)
        val file = File(fwUpgradeInfo.localFilePath)
        // If firmwareUpload returns null, nothing is subscribed and the screen stays in the
        // uploading step.
        VuzeManager.firmwareUpload(file, WifiConnectionManager.getIpAddress())?.sub(supportFragmentManager, fwuMainView, {
            fwuProgress.setProgressStyle(LinearProgressBar.DETERMINATE)
            fwuProgress.setProgress(it)
        }, {
            setState(STATE_UPDATING)
        }, {
            Modal.action(getString(R.string.connection_error_title), getString(R.string.connection_msg))
                    .addAction(Modal.Action(getString(R.string.connect), {
                        Modal.wizard(TurnWifiOnFragment())
                                .show(fwuMainView, supportFragmentManager, "turnWifiOn")
                        true
                    }))
                    .show(fwuMainView, supportFragmentManager, "connect_camera")
                    .apply {
                        // Disposing the old subscription first keeps repeated failures from
                        // stacking listeners that would each restart the upload.
                        reconnectObserver?.dispose()
                        reconnectObserver = VuzeManager.observer
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    // Camera connection restored: restart the upload
                                    if (it.event == VuzeCamera.EVENT_CONNECTED) {
                                        // Dismisses the connection-error modal that apply is
                                        // called on.
                                        dismiss()
                                        fwuProgress.setProgressStyle(LinearProgressBar.DETERMINATE)
                                        fwuProgress.setProgress(0)
                                        // Restarts the upload from the beginning through setState.
                                        setState(STATE_UPLOADING)
                                    }
                                }
                    }
            false
        })
    }


    private fun updateFirmware()
    {
        // Progress values are ignored. Once the update completes, the next screen opens after a
        // 2000 ms delay.
        VuzeManager.updateFirmware()?.sub(supportFragmentManager, fwuMainView, {}, {
            dispatchAfterOnUiThread(2000L, {
                keepScreenAlive(this@FWUpgradeActivity,false)
                startActivity(Intent(this@FWUpgradeActivity, MainActivity::class.java).apply {
                    // CLEAR_TOP with NEW_TASK brings MainActivity forward and clears the
                    // activities above it, including this one.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK);
                })
                finish()
            })
        })
    }

}
