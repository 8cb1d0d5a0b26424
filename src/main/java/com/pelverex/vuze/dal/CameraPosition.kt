/*
 * Mutable latitude, longitude and altitude triple that round-trips through the pipe-separated
 * string written by toString and read back by parsePosition.
 */
package com.pelverex.vuze.dal

data class CameraPosition(var latitude: Double = 0.0,
                          var longitude: Double = 0.0,
                          var altitude: Double = 0.0) {

    fun setPosition(latitude : Double, longitude : Double, altitude : Double) {
        this.latitude = latitude
        this.longitude = longitude
        this.altitude = altitude
    }

    fun parsePosition(positionStr: String) {
        // Fewer than three fields throw on indexing, a non-numeric field throws
        // NumberFormatException, and any extra fields are ignored.
        val list = positionStr.split("|").map { it.toDouble() }
        setPosition(list[0], list[1], list[2])
    }

    override fun toString(): String {
        return "$latitude|$longitude|$altitude"
    }
}
