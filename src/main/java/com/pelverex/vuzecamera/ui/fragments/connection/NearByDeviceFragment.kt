/*
 * Shows a modal step that scans for nearby Wi-Fi devices every six seconds, lists them and
 * connects to the one the user picks. onStart builds the adapter once, starts the repeating scan
 * and subscribes to camera events and Wi-Fi state. onStop, onDetach and the cancel action call
 * reset, which cancels the timer, swaps in a fresh one and disposes the subscriptions, so the next
 * onStart can schedule again. An authentication error or a password request moves the modal on,
 * and a camera connection closes it.
 */
package com.pelverex.vuzecamera.ui.fragments.connection

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.pelverex.vuze.VuzeManager
import com.pelverex.vuze.dal.VuzeCamera
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.helpers.show
import com.pelverex.vuzecamera.helpers.sub
import com.pelverex.vuzecamera.helpers.WifiConnectionManager
import com.pelverex.vuzecamera.ui.adapters.WifiDeviceAdapter
import com.pelverex.vuzecamera.ui.views.modals.Modal

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class NearByDeviceFragment : Modal.Step() {
    private val wifiList: RecyclerView by bind(R.id.wifi_list)
    internal val scanProgress: ProgressBar by bind(R.id.scan_progress)
    internal val txtScanning: TextView by bind(R.id.txt_scanning)

    private var adapter: WifiDeviceAdapter? = null
    private var contentView: View? = null
    /**
     * A cancelled Timer cannot be scheduled again, so reset replaces it after each cancel.
     */
    private var timer: Timer? = Timer()
    private var disposable = CompositeDisposable()
    /**
     * True only after ERROR_AUTHENTICATING and false after NEED_PASSWORD; nextStep hands it to
     * ConnectDeviceFragment.
     */
    private var isAuthError = false

    override val title get() = getString(R.string.select_wifi)

    override val positiveAction: Modal.Action? get() {
        return null
    }

    /**
     * Builds a new fragment on every read, with the adapter's current selection, which is null if
     * nothing is chosen or no adapter exists yet.
     */
    override val nextStep: Modal.Step? get() {
        val fragment = ConnectDeviceFragment()
        fragment.selectedDevice = adapter?.selectedDevice
        fragment.authError = isAuthError
        return fragment
    }

    /**
     * Stops scanning and drops the subscriptions before the modal closes.
     */
    override val negativeAction get() = Modal.Action(getString(R.string.cancel), {
        reset()
        it.dismiss()
        false
    })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Later calls return the view inflated the first time instead of inflating the layout
        // again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_select_device, container, false)
        }

        return contentView
    }

    override fun onStart() {
        super.onStart()

        // reset disposes the composite, and a disposed CompositeDisposable disposes anything added
        // to it at once, so a new one is needed on each restart.
        if (disposable.isDisposed) {
            disposable = CompositeDisposable()
        }

        wifiList.layoutManager = LinearLayoutManager(context)

        // The adapter and its listener are made once per fragment, and later starts reuse them.
        if (adapter == null) {
            adapter = WifiDeviceAdapter(context!!, listOf())
            adapter?.setOnSelectedDeviceChanged {
                if (it != null) {
                    // If the chosen network is already connected, the process is bound to it and
                    // the camera connection starts directly; otherwise joining that network is
                    // requested.
                    if (it.name == WifiConnectionManager.connectedSSID) {
                        WifiConnectionManager.bindProcessToNetwork()
                        VuzeManager.connect()
                    }
                    else {
                        WifiConnectionManager.connect(it)
                    }
                }
            }
            wifiList.adapter = adapter
        }

        startScanning()

        VuzeManager.observer.sub(childFragmentManager, view!!) {
            if (it.event == VuzeCamera.EVENT_CONNECTED)
                modal?.dismiss()
        }

        // Null states and states other than the three below are ignored.
        val stateDisposable = WifiConnectionManager.wifiStateObserver.sub(childFragmentManager, view!!) {
            if (it == null)
                return@sub

            when (it) {
                // connecting
                WifiConnectionManager.CONNECTING -> {
                    Toast.makeText(context, R.string.connecting, Toast.LENGTH_SHORT).show()
                }
                // authentication error
                WifiConnectionManager.ERROR_AUTHENTICATING -> {
                    isAuthError = true
                    modal?.nextStep()
                }
                WifiConnectionManager.NEED_PASSWORD -> {
                    isAuthError = false
                    modal?.nextStep()
                }
            }
        }
        disposable.add(stateDisposable)
    }

    override fun onDetach() {
        super.onDetach()
        reset()
    }

    // The scan task and subscriptions stop with the screen; onStart starts them again.
    override fun onStop() {
        super.onStop()
        reset()
    }


    private fun startScanning() {
        val currentTimer = timer ?: return

        // Runs at once and then every 6000 ms on the timer thread; view work is posted to the UI
        // thread because views may only be touched there.
        currentTimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                activity!!.runOnUiThread {
                    txtScanning.show()
                    scanProgress.show()
                    WifiConnectionManager.startScan()
                }
            }
        }, 0, 6 * 1000L)

        // Each result replaces the list with a copy and hides the indicators the timer task shows.
        val scanDisposable = WifiConnectionManager.wifiDeviceObserver.sub(childFragmentManager, view!!) {
            adapter?.devices = ArrayList(it)
            adapter?.notifyDataSetChanged()
            txtScanning.hide()
            scanProgress.hide()
        }
        disposable.add(scanDisposable)
    }

    override fun onDestroy() {
        super.onDestroy()

        val currentAdapter = adapter ?: return
        // Clears the adapter's selected device when the fragment is destroyed.
        currentAdapter.resetSelectedDevice()
    }

    private fun reset() {
        val currentTimer = timer ?: return
        currentTimer.cancel()
        timer = Timer()
        disposable.dispose()
    }
}
