/*
 * Covers the dashboard when it cannot reach the camera. The connection modal's first action opens
 * the turnWifiOn wizard. That wizard switches Wi-Fi on, lists the scanned camera network, and asks
 * for a password before saving the network. Wi-Fi state, scan results, saved networks and
 * connectivity are set through Robolectric shadows. Authentication failures are produced by
 * broadcasting SUPPLICANT_STATE_CHANGED_ACTION with ERROR_AUTHENTICATING. The last test calls
 * WifiConnectionManager.connect directly and collects the values its result emits through test().
 */
package com.pelverex.vuzecamera

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.net.NetworkInfo
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.helpers.WifiConnectionManager
import com.pelverex.vuzecamera.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo

/** Job 30: with the camera out of reach, the connection modal's "connect" opens the wizard that joins a nearby camera. */
class WifiWizardTest : CameraTest() {

    /**
     * Waits until the fragment with this tag has a view, then returns that view.
     */
    private fun modal(a: MainActivity, tag: String): View {
        AppHost.waitFor("the $tag modal") { a.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return a.supportFragmentManager.findFragmentByTag(tag)!!.view!!
    }

    @Test fun connectsToNearbyCameraFromConnectionModal() {
        val name = AppHost.app.getString(R.string.wifi_default_name) + "0002"
        val wifi = AppHost.app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // With Wi-Fi off and no active network, the dashboard must show the connection modal
        // instead of connecting.
        wifi.isWifiEnabled = false
        shadowOf(AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        // There are two scan results: the camera's WPA2 network, and an open network with a
        // stronger signal that must not be listed.
        shadowOf(wifi).setScanResults(listOf(ScanResult().apply { SSID = name; capabilities = "[WPA2-PSK-CCMP][ESS]"; level = -60 },
                ScanResult().apply { SSID = "Cafe"; capabilities = "[ESS]"; level = -40 }))
        AppHost.grantAllPermissions()
        val main = AppHost.launch(MainActivity::class.java).get()

        // The connection modal's first action opens the Wi-Fi wizard.
        AppHost.tap(modal(main, main.getString(R.string.connection_tag)).findViewById<ViewGroup>(R.id.actions).getChildAt(0))
        val wizard = modal(main, "turnWifiOn")
        AppHost.tap(wizard.findViewById(R.id.btn_enable_wifi))
        val list = wizard.findViewById<RecyclerView>(R.id.wifi_list)
        AppHost.waitFor("the scan") { list.childCount > 0 }
        // The list must hold exactly one row, the camera's name; the open network is left out.
        assertEquals(listOf(name), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txt_device_name).text.toString() })

        // The phone has the camera's network saved, and its access point rejects the saved password.
        wifi.addNetwork(WifiConfiguration().apply { SSID = "\"$name\"" })
        // Tapping the saved network uses its stored configuration. The authentication broadcast
        // then shows an error on the password field.
        list.getChildAt(0).performClick()
        AppHost.app.sendBroadcast(Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING))
        AppHost.waitFor("the saved password's error") { wizard.findViewById<View>(R.id.txt_wifi_password)?.findViewById<View>(R.id.input_error)?.visibility == View.VISIBLE }
        // Back in the list with the network forgotten (the phone is not on it), the next password step shows no old error.
        AppHost.tap(wizard.findViewById(R.id.btn_negative))
        // Removing the saved network and clearing the connection info means the next tap leads to
        // a fresh password step.
        wifi.removeNetwork(wifi.configuredNetworks.single().networkId)
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance())
        AppHost.waitFor("the list") { list.childCount > 0 }
        list.getChildAt(0).performClick()
        AppHost.waitFor("the password step") { wizard.findViewById<View>(R.id.txt_wifi_password) != null }
        val password = wizard.findViewById<View>(R.id.txt_wifi_password)
        fun error() = password.findViewById<TextView>(R.id.input_error).run { if (visibility == View.VISIBLE) text.toString() else null }
        assertEquals(null, error())
        // "short" is refused before any network is added, so configuredNetworks stays empty.
        password.findViewById<EditText>(R.id.et_input).setText("short")
        AppHost.tap(wizard.findViewById(R.id.btn_positive))
        assertEquals(main.getString(R.string.minimum_length_error), error())
        assertEquals(0, wifi.configuredNetworks.size)

        password.findViewById<EditText>(R.id.et_input).setText("camera-pass")
        AppHost.tap(wizard.findViewById(R.id.btn_positive))
        // The accepted password is saved as a new network, with the name and the key each in
        // quotes.
        val network = wifi.configuredNetworks.single()
        assertEquals("\"$name\"" to "\"camera-pass\"", network.SSID to network.preSharedKey)
        // The camera's access point rejects the password: the step says so and stays open for another try.
        AppHost.app.sendBroadcast(Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING))
        // After the rejection, the step shows authentication_error and stays on the password
        // field.
        AppHost.waitFor("the authentication error") { error() == main.getString(R.string.authentication_error) }

        // Joining the camera's network lets VuzeManager connect, after which the wizard must close
        // itself.
        AppHost.joinCameraWifi("\"$name\"")
        AppHost.waitFor("the camera connection", 20000) { VuzeManager.isConnected }
        AppHost.waitFor("the wizard to close") { main.supportFragmentManager.findFragmentByTag("turnWifiOn") == null }
    }

    /** Wi-Fi switched on but joined to nothing while mobile data carries the traffic: the camera is out of reach. */
    @Test fun wifiOnWithMobileDataActiveAsksToConnect() {
        (AppHost.app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = true
        // Mobile data is the connected active network, while Wi-Fi is on but joined to nothing.
        shadowOf(AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        AppHost.grantAllPermissions()
        val main = AppHost.launch(MainActivity::class.java).get()
        modal(main, main.getString(R.string.connection_tag))
        // The connection modal is shown and VuzeManager is neither connected nor connecting.
        assertFalse(VuzeManager.isConnected || VuzeManager.connecting)
    }

    /** Whoever subscribes to what connect returns hears the outcome that came with the call. */
    @Test fun connectTellsItsSubscriberWhatItNeedsOrThatItFailed() {
        val wifi = AppHost.app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifi.isWifiEnabled = true
        val camera = WifiConnectionManager.WifiDevice(ScanResult().apply { SSID = "CAMERA-0002"; capabilities = "[WPA2-PSK-CCMP][ESS]" }, "")
        // test() subscribes at once and values() holds every outcome emitted. A secured network
        // with no password given yields NEED_PASSWORD alone.
        assertEquals(listOf(WifiConnectionManager.NEED_PASSWORD), WifiConnectionManager.connect(camera).test().values())
        // The system refuses the configuration.
        shadowOf(wifi).setAddNetworkFailure()
        // With addNetwork made to fail, a call with a password must report ERROR_AUTHENTICATING.
        assertEquals(listOf(WifiConnectionManager.ERROR_AUTHENTICATING), WifiConnectionManager.connect(camera, "camera-pass").test().values())
    }
}
