package com.pelverex.vuzecamera.ui.activities

import android.net.wifi.WifiInfo

import io.reactivex.functions.Predicate

/**
 * Predicate if wifi network is connected
 *
 * @property ssid String
 */
internal class SsidPredicate(private val ssid: String) : Predicate<WifiInfo> {
    /**
     * Exact, case-sensitive comparison; partial matches never pass.
     */
    override fun test(info: WifiInfo): Boolean = info.ssid == ssid
}
