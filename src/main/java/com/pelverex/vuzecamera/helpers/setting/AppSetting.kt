/*
 * Holds three app-wide toggles, all defaulting to true, which Pref stores as JSON.
 */
package com.pelverex.vuzecamera.helpers.setting

data class AppSetting(
    var livePreview: Boolean = true,
    var dewrap: Boolean = true,
    var notification: Boolean = true
)
