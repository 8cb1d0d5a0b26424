/*
 * Keeps the latest accelerometer, gyro and magnetometer readings on three axes each. It parses
 * them from comma-separated key=value text. Every key starts at the sentinel -999.0 and changes
 * only when a new reading moves more than THRESHOLD away from the stored one.
 */
package com.pelverex.vuze.dal

import kotlin.math.abs

class CameraImu {
    /**
     * Keys are fixed by init, because updates only overwrite existing keys and never add new ones.
     */
    private var imuData = HashMap<String, Double>()

    init {
        imuData[X_ACCEL] = INIT_VALUE
        imuData[Y_ACCEL] = INIT_VALUE
        imuData[Z_ACCEL] = INIT_VALUE
        imuData[X_GYRO] = INIT_VALUE
        imuData[Y_GYRO] = INIT_VALUE
        imuData[Z_GYRO] = INIT_VALUE
        imuData[X_MAGNET] = INIT_VALUE
        imuData[Y_MAGNET] = INIT_VALUE
        imuData[Z_MAGNET] = INIT_VALUE

    }

    val xAccel: Double
        get() = imuData[X_ACCEL] ?: 0.0
    val yAccel: Double
        get() = imuData[Y_ACCEL] ?: 0.0
    val zAccel: Double
        get() = imuData[Z_ACCEL] ?: 0.0
    val xGyro: Double
        get() = imuData[X_GYRO] ?: 0.0
    val yGyro: Double
        get() = imuData[Y_GYRO] ?: 0.0
    val zGyro: Double
        get() = imuData[Z_GYRO] ?: 0.0
    val xMagnet: Double
        get() = imuData[X_MAGNET] ?: 0.0
    val yMagnet: Double
        get() = imuData[Y_MAGNET] ?: 0.0
    val zMagnet: Double
        get() = imuData[Z_MAGNET] ?: 0.0

    /**
     * For example, "xAccel=1.2,foo=3,yGyro" updates only xAccel: foo is not a known key, and yGyro
     * splits into one part and fails the size check.
     */
    fun updateFromRawData(rawData: String) {
        rawData.split(",")
                .map { it.split("=") }
                .filter { it.size == 2 && imuData[it[0]] != null }
                .forEach {
                    // The filter above ensures the key exists, so this lookup cannot be null.
                    val oldValue = imuData[it[0]]!!
                    imuData[it[0]] = parseValue(oldValue, it[1].toDoubleOrNull())
                }
    }

    /**
     * Text that does not parse as a number resets the reading to 0.0. Otherwise, with an old value
     * of 1.000, a reading of 1.004 (a change of 0.004) keeps 1.000, while 1.010 replaces it.
     */
    private fun parseValue(oldValue: Double, newValue: Double?) : Double {
        if (newValue == null) {
            return 0.0
        }

        if (abs(oldValue - newValue) > THRESHOLD) {
            return newValue
        } else {
            return oldValue
        }

    }

    companion object {
        private const val INIT_VALUE = -999.0
        // Minimum change for a new reading to replace the stored value
        private const val THRESHOLD = 0.005
        private const val X_ACCEL = "xAccel"
        private const val Y_ACCEL = "yAccel"
        private const val Z_ACCEL = "zAccel"
        private const val X_GYRO = "xGyro"
        private const val Y_GYRO = "yGyro"
        private const val Z_GYRO = "zGyro"
        private const val X_MAGNET = "xMagnet"
        private const val Y_MAGNET = "yMagnet"
        private const val Z_MAGNET = "zMagnet"
    }
}
