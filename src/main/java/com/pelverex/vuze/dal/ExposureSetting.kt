/*
 * Exposure state for four sensor pairs, one SensorConfig each, plus capture and exposure mode
 * codes; apply updates chosen fields on one sensor or on all, and clone returns an independent
 * copy.
 */
package com.pelverex.vuze.dal

data class ExposureSetting(val captureMode : Int, var exposureMode : Int = CameraExposure.AUTO) {

    var front = SensorConfig(CameraExposure.SENSOR_PAIR_0)
        internal set

    var right = SensorConfig(CameraExposure.SENSOR_PAIR_1)
        internal set

    var back = SensorConfig(CameraExposure.SENSOR_PAIR_2)
        internal set

    var left = SensorConfig(CameraExposure.SENSOR_PAIR_3)
        internal set

    val allSensors : List<SensorConfig>
        get() = listOf(front, right, back, left)

    fun clone() : ExposureSetting {
        // copy() carries only captureMode and exposureMode, so the four body properties come back
        // as fresh defaults and must each be copied over.
        val setting = this.copy()
        setting.front = this.front.copy()
        setting.right = this.right.copy()
        setting.back = this.back.copy()
        setting.left = this.left.copy()

        return setting
    }

    fun apply(sensor: Int, sensorGain: Float? = null, shutterSpeed: Int? = null, evCompensation: Int? = null) {

        // sensor 12 selects every sensor
        allSensors.filter { ((sensor == CameraExposure.ALL_SENSORS)||(it.sensor == sensor)) }.forEach { config ->
            sensorGain?.let { config.sensorGain = it }
            // A null argument leaves that field unchanged, so a call can set any subset, and a
            // sensor id that matches no config changes nothing.
            shutterSpeed?.let { config.shutterSpeed = it }
            evCompensation?.let { config.evCompensation = it }
        }
    }
}
