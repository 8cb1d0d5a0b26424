/*
 * Holds one named camera preset whose fields are all nullable, with null marking a field that
 * holds no value. Pref keeps these presets in a map keyed by name and stores them as JSON through
 * Gson, and isEmpty reports whether a preset carries any value.
 */
package com.pelverex.vuzecamera.helpers.setting

data class CameraSetting(
    var enableWifiOnBoot: Boolean? = null,
    var inactiveTimeout: Int? = null,
    var pictureCaptureDelay: Int? = null,
    var videoCaptureDelay: Int? = null,
    var timelapseInterval: Int? = null,
    var sound: Boolean? = null,
    var bitrate: Int? = null,
    var fps: Int? = null,
    var antiflicker: Int? = null
) {
    // The names SaveSettingFragment builds a preset with; autoPower (always null) fills timelapseInterval.
    constructor(enableOnBoot: Boolean?, autoPowerOffTimeout: Int?, pictureCaptureDelay: Int?, videoCaptureDelay: Int?, autoPower: Nothing?,
                sound: Boolean?, bitrate: Int?, fps: Int?, antiflicker: Int?) :
            this(enableWifiOnBoot = enableOnBoot, inactiveTimeout = autoPowerOffTimeout, pictureCaptureDelay, videoCaptureDelay, autoPower, sound, bitrate, fps, antiflicker)

    /**
     * True only when all nine fields are null, so a preset that sets just fps = 30 is not empty.
     */
    val isEmpty: Boolean get() {
        return inactiveTimeout == null && enableWifiOnBoot == null
                && pictureCaptureDelay == null && videoCaptureDelay == null && timelapseInterval == null
                && sound == null && bitrate == null && fps == null && antiflicker == null
    }
}
