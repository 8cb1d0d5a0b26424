/*
 * Storage card state: filesystem and speed-class codes from the companion constants, capacity and
 * free space as Longs, and an availability flag that is false by default, so an unset instance
 * reads as unavailable.
 */
package com.pelverex.vuze.dal

import android.support.annotation.IntDef

data class CameraStorage(var fsType : Int = FS_DEFAULT,
                         var speedClass : Int = SPEED_CLASS_UNKNOWN,
                         var capacity : Long = 0,
                         var freeSpace : Long = 0,
                         var isAvailable : Boolean = false) {
    companion object {
        /**
         * FS_DEFAULT (0) is the default fsType and is separate from the three named filesystems.
         */
        const val FS_DEFAULT = 0
        const val FS_FAT16 = 1
        const val FS_FAT32 = 2
        const val FS_ExFAT = 3

        /**
         * The default of 0 matches no real class code.
         */
        const val SPEED_CLASS_UNKNOWN = 0
        const val SPEED_CLASS_2 = 1
        const val SPEED_CLASS_4 = 2
        const val SPEED_CLASS_6 = 3
        const val SPEED_CLASS_10 = 4
        const val SPEED_CLASS_U1 = 5
        const val SPEED_CLASS_U3 = 6

        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        @IntDef(FS_DEFAULT, FS_FAT16, FS_ExFAT, FS_FAT32)
        annotation class FSType

        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        @IntDef(SPEED_CLASS_10, SPEED_CLASS_2, SPEED_CLASS_4, SPEED_CLASS_6, SPEED_CLASS_U1, SPEED_CLASS_U3, SPEED_CLASS_UNKNOWN)
        annotation class SpeedClass
    }
}
