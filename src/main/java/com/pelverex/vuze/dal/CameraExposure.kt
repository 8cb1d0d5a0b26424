/*
 * Holds one exposure setting per capture mode, with still starting in MANUAL and video in AUTO,
 * and maps a capture-mode code to the matching setting. The companion defines the integer codes,
 * and source-only IntDef annotations check them.
 */
package com.pelverex.vuze.dal

import android.support.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Suppress("MemberVisibilityCanBePrivate")
class CameraExposure {
    /**
     * The setter is internal, so only code in this module can replace the setting object.
     */
    var stillSetting = ExposureSetting(MANUAL)
        internal set

    var videoSetting = ExposureSetting(AUTO)
        internal set

    /**
     * Returns null for any code other than VIDEO or STILL, because the annotation is kept only in
     * source and does not stop other ints at run time.
     */
    operator fun get(captureMode: @CaptureMode Int): ExposureSetting? {
        return when (captureMode) {
            VIDEO -> videoSetting
            STILL -> stillSetting
            else -> null
        }
    }

    companion object {
        const val VIDEO = 0
        const val STILL = 1

        const val AUTO = 0
        const val MANUAL = 1

        /**
         * Each code is one above the last: sensors take 0 to 7 and pairs 8 to 11, so ALL_SENSORS
         * is 12.
         */
        const val SENSOR_0 = 0
        const val SENSOR_1 = SENSOR_0 + 1
        const val SENSOR_2 = SENSOR_1 + 1
        const val SENSOR_3 = SENSOR_2 + 1
        const val SENSOR_4 = SENSOR_3 + 1
        const val SENSOR_5 = SENSOR_4 + 1
        const val SENSOR_6 = SENSOR_5 + 1
        const val SENSOR_7 = SENSOR_6 + 1
        const val SENSOR_PAIR_0 = SENSOR_7 + 1
        const val SENSOR_PAIR_1 = SENSOR_PAIR_0 + 1
        const val SENSOR_PAIR_2 = SENSOR_PAIR_1 + 1
        const val SENSOR_PAIR_3 = SENSOR_PAIR_2 + 1
        const val ALL_SENSORS = SENSOR_PAIR_3 + 1
        const val ALL = 2

        @IntDef(VIDEO, STILL)
        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        annotation class CaptureMode

        @IntDef(AUTO, MANUAL)
        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        annotation class ExposureMode

        @IntDef(SENSOR_0, SENSOR_1, SENSOR_2, SENSOR_3, SENSOR_4, SENSOR_5, SENSOR_6, SENSOR_7, SENSOR_PAIR_0, SENSOR_PAIR_1, SENSOR_PAIR_2, SENSOR_PAIR_3, ALL_SENSORS, ALL)
        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        annotation class Sensor
    }
}
