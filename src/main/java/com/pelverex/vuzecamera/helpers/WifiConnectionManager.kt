/*
 * A process-wide broadcast receiver that wraps the Wi-Fi and connectivity system services. init
 * must run first, since every other member reads the lateinit managers it sets. Scan broadcasts
 * become sets of WifiDevice pushed on wifiDeviceObserver, while supplicant and connectivity
 * broadcasts become integer states on wifiStateObserver. The connect methods either re-enable a
 * saved network or add a new configuration, then hand back wifiStateObserver so the caller watches
 * the outcome arrive from onReceive. On a Wi-Fi connectivity change, the process binding is
 * cleared and, if connected, set again to the Wi-Fi network.
 */
package com.pelverex.vuzecamera.helpers

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import java.util.concurrent.TimeUnit

object WifiConnectionManager : BroadcastReceiver() {
    /**
     * State codes emitted on wifiStateObserver: CONNECTING and NEED_PASSWORD come from the connect
     * methods, the rest from onReceive.
     */
    const val CONNECTING = 1
    const val CONNECTED = 2
    const val DISCONNECTED = 3
    const val ERROR_AUTHENTICATING = 4
    const val AUTHENTICATING = 5
    const val NEED_PASSWORD = 6
    /**
     * Compared with WifiInfo.ssid to tell that no network is associated; it is also the starting
     * value of the retry tracker.
     */
    const val NO_SSID = "<unknown ssid>"

    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.TYPE)
    annotation class WifiState

    /**
     * Both accessors go straight to wifiManager, so using this before init throws because of the
     * lateinit field.
     */
    var isWifiEnabled: Boolean
        get() = wifiManager.isWifiEnabled
        set(value) {
            wifiManager.isWifiEnabled = value
        }

    /**
     * The property setter already compiles to setWifiEnabled(Boolean), so the JVM name is changed
     * to avoid a signature clash.
     */
    @JvmName("enableWifi") fun setWifiEnabled(enabled: Boolean) { isWifiEnabled = enabled }

    /**
     * A PublishSubject does not replay, so subscribers only see states emitted after they
     * subscribe.
     */
    var wifiStateObserver: PublishSubject<Int> = PublishSubject.create()
        private set

    var wifiDeviceObserver: PublishSubject<Set<WifiDevice>> = PublishSubject.create()
        private set

    private lateinit var wifiManager: WifiManager

    private lateinit var connectivityManager: ConnectivityManager

    /**
     * Set when a connected Wi-Fi connectivity broadcast arrives and cleared when a disconnected
     * one arrives.
     */
    var connection: WifiInfo? = null
        private set

    /**
     * Together with tryCount, this counts DISCONNECTED supplicant states in a row for one SSID, so
     * repeated drops can be reported as an authentication error.
     */
    private var tryToConnectToSSID: String = NO_SSID
    private var tryCount = 0
    private var connected = false

    /**
     * System services are taken from the application context, and the receiver is registered there
     * for scan, Wi-Fi state, supplicant and connectivity broadcasts.
     */
    fun init(context: Context) {
        val appContext = context.applicationContext
        wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val filter = IntentFilter()
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        appContext.registerReceiver(this, filter)
    }

    /**
     * Only requests a scan; the results reach subscribers later through the scan-results branch of
     * onReceive.
     */
    fun startScan(): Boolean {
        return wifiManager.startScan()
    }

    /**
     * Requires all three: radio on, active network of Wi-Fi type, and connected; a null active
     * network gives false.
     */
    val isWifiConnected: Boolean
        get() {
            val activeNetwork = connectivityManager.activeNetworkInfo
            if (activeNetwork != null) {
                if (wifiManager.isWifiEnabled && activeNetwork.type == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnected) {
                    return true
                }
            }
            return false
        }

    /**
     * Would clash with the property getter isWifiConnected(), so it gets a distinct JVM name.
     */
    @JvmName("checkWifiConnected") fun isWifiConnected() = isWifiConnected

    @SuppressLint("NewApi")
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            // Blank SSIDs are dropped and the rest are sorted strongest first, so the first device
            // per name wins, as equality is by name. For example, two access points named Cam at
            // -40 and -70 dBm keep the -40 one. The HashSet does not keep the sort order.
            WifiManager.SCAN_RESULTS_AVAILABLE_ACTION -> {
                val connectedDevice = connectedSSID
                val scanResult = wifiManager.scanResults
                val devices = hashSetOf<WifiDevice>()
                scanResult.indices
                        .filter { TextUtils.isEmpty(scanResult[it].SSID) == false }
                        .sortedByDescending { scanResult[it].level }
                        .map { WifiDevice(scanResult[it], connectedDevice) }
                        .filter { devices.contains(it) == false }
                        .forEach { devices.add(it) }

                wifiDeviceObserver.onNext(devices)
            }
            WifiManager.SUPPLICANT_STATE_CHANGED_ACTION -> {
                // -1 is the default when the broadcast carries no error extra.
                val supplicantError: Int = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1)
                // A reported authentication failure ends the attempt at once and skips the retry
                // counting below.
                if (supplicantError == WifiManager.ERROR_AUTHENTICATING) {
                    connected = false
                    wifiManager.disconnect()
                    wifiStateObserver.onNext(ERROR_AUTHENTICATING)
                    return
                }
                // Report an authentication error after three disconnects from the same network
                if (wifiManager.connectionInfo.ssid == NO_SSID) {
                    return
                } else if (tryToConnectToSSID != wifiManager.connectionInfo.ssid) {
                    tryToConnectToSSID = wifiManager.connectionInfo.ssid
                    tryCount = 0
                } else if (wifiManager.connectionInfo.supplicantState == SupplicantState.DISCONNECTED) {
                    // For example, three DISCONNECTED states in a row for the same SSID bring the
                    // count to 3, which reports ERROR_AUTHENTICATING and resets the count to 0.
                    tryCount++
                    if (tryCount == 3) {
                        tryCount = 0
                        connected = false
                        wifiManager.disconnect()
                        wifiStateObserver.onNext(ERROR_AUTHENTICATING)
                    }
                }
            }
            ConnectivityManager.CONNECTIVITY_ACTION -> {
                val info = connectivityManager.activeNetworkInfo
                if (info == null) {
                    return
                } else {
                    d(this, info.detailedState.name)
                    // Broadcasts with no active network or a non-Wi-Fi one are ignored and change
                    // no state.
                    if (info.type != ConnectivityManager.TYPE_WIFI) {
                        return
                    }
                }

                // The old binding is cleared before the new state is read, so a lost network is
                // never left as the process default.
                unbindProcessToNetwork()
                connected = info.isConnected
                if (connected) {
                    bindProcessToNetwork()
                    connection = wifiManager.connectionInfo
                    wifiStateObserver.onNext(CONNECTED)
                } else {
                    connection = null
                    wifiStateObserver.onNext(DISCONNECTED)
                }
            }
        }
    }

    @SuppressLint("NewApi")
    fun unbindProcessToNetwork() {
        // Passing null clears the process binding. The fromApi block uses the M method and the
        // toApi block the older static one.
        d(this, "unbindProcessToNetwork")
        fromApi(Build.VERSION_CODES.M) {
            connectivityManager.bindProcessToNetwork(null)
        }
        toApi(Build.VERSION_CODES.LOLLIPOP_MR1) {
            ConnectivityManager.setProcessDefaultNetwork(null)
        }
    }

    @SuppressLint("NewApi")
    fun bindProcessToNetwork() {
        d(this, "bindProcessToNetwork")
        fromApi(Build.VERSION_CODES.LOLLIPOP) {
            // Every available Wi-Fi network is bound in turn, so when several exist the last one
            // iterated stays bound.
            connectivityManager.allNetworks.forEach { network ->
                val networkInfo = connectivityManager.getNetworkInfo(network)
                if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI && networkInfo.isAvailable) {
                    fromApi(Build.VERSION_CODES.M) {
                        connectivityManager.bindProcessToNetwork(network)
                        // With false, this reports to the system that connectivity on the network
                        // looked bad, which prompts it to re-evaluate the network.
                        connectivityManager.reportNetworkConnectivity(network, false)
                    }
                    toApi(Build.VERSION_CODES.LOLLIPOP_MR1) {
                        ConnectivityManager.setProcessDefaultNetwork(network)
                    }
                }
            }
        }
    }

    val connectedSSID: String
        get() {
            val info = wifiManager.connectionInfo
            // The system quotes UTF-8 SSIDs, so the quotes are stripped. When not associated, the
            // NO_SSID text comes back unchanged.
            return info.ssid.replace("\"", "")
        }

    /**
     * Avoids a clash with the property getter of the same JVM name.
     */
    @JvmName("readConnectedSSID") fun getConnectedSSID() = connectedSSID

    fun connect(device: WifiDevice, networkPass: String): Observable<Int> {
        val conf = WifiConfiguration()
        // WifiConfiguration expects a quoted SSID, so Cam becomes "Cam".
        conf.SSID = String.format("\"%1s\"", device.name)
        conf.status = WifiConfiguration.Status.ENABLED

        // WEP is checked before WPA. A capability string such as [WPA2-PSK-CCMP][ESS] takes the
        // WPA branch, and one with neither takes the open branch.
        val caps = device.capabilities.uppercase()

        if (caps.contains("WEP")) {
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
            conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA)

            conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
            conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)

            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
            // A hex-only password is used as a raw hex key, while any other password is quoted as
            // ASCII. For example, 1A2B3C4D5E stays as is, but secret becomes "secret".
            if (networkPass.matches("^[0-9a-fA-F]+$".toRegex())) {
                conf.wepKeys[0] = networkPass
            } else {
                conf.wepKeys[0] = "\"" + networkPass + "\""
            }

            conf.wepTxKeyIndex = 0
        } else if (device.capabilities.uppercase().contains("WPA")) {
            conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
            conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA)

            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)

            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)

            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
            // The quotes mark the key as a passphrase, not a raw hex PSK.
            conf.preSharedKey = "\"" + networkPass + "\""
        } else {
            // Open network: no key management, and the password is not used.
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
            conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA)

            conf.allowedAuthAlgorithms.clear()

            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)

            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
        }

        val netId = wifiManager.addNetwork(conf)
        // -1: the system refused the configuration, so the current network is kept.
        if (netId == -1) return Observable.just(ERROR_AUTHENTICATING)

        // enableNetwork with true disables the other networks, so the reconnect goes to this one.
        wifiManager.disconnect()
        wifiManager.enableNetwork(netId, true)
        wifiManager.reconnect()

        return wifiStateObserver
    }

    fun connect(device: WifiDevice): Observable<Int> {
        // A saved configuration with the same SSID is reused first, without asking for a password.
        if (connectTo(device.name)) return wifiStateObserver
        if (!device.hasPassword()) {
            wifiStateObserver.onNext(CONNECTING)
            return connect(device, "")
        }
        // Current subscribers are told too, before the caller gets the returned observable.
        wifiStateObserver.onNext(NEED_PASSWORD)
        // The subject does not replay, so the returned observable starts with the state itself.
        return wifiStateObserver.startWith(NEED_PASSWORD)
    }

    val ipAddress: String
        /**
         * The JVM name keeps this getter apart from getIpAddress().
         */
        @JvmName("readIpAddress") get() = getIpAddress()

    fun getIpAddress(): String {
        // WifiInfo stores the IPv4 address with the first octet in the lowest byte. For example,
        // 0x0101A8C0 gives 192.168.1.1.
        val info = wifiManager.connectionInfo
        val ipAddress = info.ipAddress
        return String.format(Locale.US, "%d.%d.%d.%d",
                ipAddress and 0xff, ipAddress shr 8 and 0xff,
                ipAddress shr 16 and 0xff, ipAddress shr 24 and 0xff
        )
    }

    /**
     * Returns false when Wi-Fi is off or no saved SSID matches. A match that throws while
     * reconnecting is ignored and the loop moves on, but CONNECTING has already been emitted.
     */
    fun connectTo(ssid: String): Boolean {
        if (isWifiEnabled == true) {
            val configuredNetworks = wifiManager.configuredNetworks
            for (i in 0 until configuredNetworks.size) {
                val configuredNetwork = configuredNetworks[i]
                if (configuredNetwork.SSID == null) continue
                if (ssid == configuredNetwork.SSID.replace("\"", "")) {
                    wifiStateObserver.onNext(CONNECTING)
                    try {
                        wifiManager.disconnect()
                        wifiManager.enableNetwork(configuredNetwork.networkId, true)
                        wifiManager.reconnect()
                        return true
                    } catch (e: Exception) {
                    }
                }
            }
        }
        return false
    }

    /**
     * Ticks every second on the io scheduler and emits connection info only while isWifiConnected
     * holds. It never completes on its own, so the subscriber must dispose it.
     */
    fun pollWifiInfo(): Observable<WifiInfo> = Observable.interval(1, TimeUnit.SECONDS, Schedulers.io())
            .filter { isWifiConnected }
            .map { wifiManager.connectionInfo }

    /**
     * A scanned network. Equality and hash use only the SSID, so access points sharing a name
     * collapse into one entry in sets.
     */
    class WifiDevice(scanResult: ScanResult, connectedDevice: String) {
        val name: String = scanResult.SSID
        val capabilities: String = scanResult.capabilities
        /**
         * True when this SSID equals the quote-stripped connected SSID taken at scan time.
         */
        val isConnecting: Boolean = connectedDevice == scanResult.SSID
        /**
         * The raw RSSI is mapped onto 0 to 99.
         */
        val level: Int = WifiManager.calculateSignalLevel(scanResult.level, 100)

        override fun hashCode(): Int {
            return name.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            return other != null && name == (other as WifiDevice).name
        }

        override fun toString(): String = name

        /**
         * A substring check, so WPA2 matches WPA. It decides whether connect(device) asks for a
         * password.
         */
        fun hasPassword(): Boolean {
            return capabilities.contains("WPA") || capabilities.contains("WEP")
        }
    }
}
