/*
 * Battery level plus a power-source code; the source starts at NA, and the Source annotation lets
 * lint accept only NA, BATTERY or CHARGER.
 */
package com.pelverex.vuze.dal

import android.support.annotation.IntDef

data class CameraPower(var level: Int = 0,
                       var source: Int = NA) {

    companion object {
        const val NA = -1
        const val BATTERY = 0
        const val CHARGER = 1

        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        @IntDef(BATTERY, CHARGER, NA)
        annotation class Source
    }
}
