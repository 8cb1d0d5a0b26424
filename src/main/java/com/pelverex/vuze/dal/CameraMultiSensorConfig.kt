/*
 * Holds the AWB and AE modes for multiple sensors. Each mode is INDIVIDUAL (0) or GLOBAL (1) and
 * defaults to INDIVIDUAL.
 */
package com.pelverex.vuze.dal

import android.support.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

data class CameraMultiSensorConfig (
    var awbMode: @AWBMode Int = INDIVIDUAL,
    var aeMode: @AEMode Int = INDIVIDUAL
) {
    companion object {
        const val INDIVIDUAL = 0
        const val GLOBAL = 1

        /**
         * Both annotations allow the same two codes and are kept only in source.
         */
        @IntDef(INDIVIDUAL, GLOBAL)
        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        annotation class AWBMode

        @IntDef(INDIVIDUAL, GLOBAL)
        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        annotation class AEMode
    }

}
