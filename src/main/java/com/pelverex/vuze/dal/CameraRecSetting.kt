/*
 * Recording settings held as three Int codes, each limited by its own IntDef annotation to the
 * matching companion constants, with normal bitrate, automatic antiflicker and FPS_30 as defaults.
 */
package com.pelverex.vuze.dal

import android.support.annotation.IntDef

data class CameraRecSetting(var bitrate : Int = BITRATE_NORMAL,
                            var antiflicker : Int = ANTIFLICKER_AUTO,
                            var fps : Int = FPS_30) {
    companion object {
        const val BITRATE_80MBps = 0
        const val BITRATE_NORMAL = 1
        const val BITRATE_120MBps = 2

        const val ANTIFLICKER_AUTO = 0
        const val ANTIFLICKER_60HZ = 1
        const val ANTIFLICKER_50HZ = 2

        /**
         * Unlike the bitrate and antiflicker codes, the frame-rate codes are not zero-based
         * ordinals.
         */
        const val FPS_30 = 30000
        const val FPS_60 = 60000

        /**
         * Source retention keeps these annotations for lint checks only; they are absent from
         * compiled classes.
         */
        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        @IntDef(BITRATE_80MBps, BITRATE_NORMAL, BITRATE_120MBps)
        annotation class Bitrate

        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        @IntDef(ANTIFLICKER_AUTO, ANTIFLICKER_50HZ, ANTIFLICKER_60HZ)
        annotation class Antiflicker

        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        @IntDef(FPS_30, FPS_60)
        annotation class FPS
    }
}
