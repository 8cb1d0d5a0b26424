/*
 * Exposure values for one sensor id, with gain defaulting to 1.0.
 */
package com.pelverex.vuze.dal

data class SensorConfig(var sensor: Int, var sensorGain: Float = 1.0f, var shutterSpeed: Int = 16, var evCompensation: Int = 0)
