/*
 * Immutable network name and password, plus a reset flag defaulting false.
 */
package com.pelverex.vuze.dal

data class WifiSetting(
    val SSID: String,
    val password: String,
    val reset: Boolean = false
)
