package com.pelverex.vuze.dal

/**
 * A data class representing camera info: Serial number, HW version, FW version
 */
data class CameraInfo(
    var fwVersion: FWVersion,
    var hwVersion: String,
    var serialNumber: String
) {
    /**
     * Holds the version in a convenient readable form (eg: 1.4.123) and provides a validation interface.
     */
    data class FWVersion(val major: Int, val minor: Int, val build: Int) {

        /**
         * Parses "major.minor.build", e.g. "1.4.123"; a non-numeric part throws
         * NumberFormatException, and "1.4" yields 1.4.4.
         */
        constructor(version: String) : this(
            version.substringBefore('.').toInt(),
            version.substringAfter('.').substringBefore('.').toInt(),
            version.substringAfterLast('.').toInt()
        )


        /**
         * Check if this version is higher or equal to the other version
         *
         * @param other the other version to check equality with
         * @return true if this version is valid (compared major first, then minor, then build, it is equal or higher than other)
         */
        fun isValidVersion(other: FWVersion): Boolean {
            return compareValuesBy(this, other, { it.major }, { it.minor }, { it.build }) >= 0
        }

        override fun toString(): String {
            return "$major.$minor.$build"
        }

        /**
         * Checks if WiFi boot is supported on this firmware version
         *
         * @return true if WiFi boot is supported (Major:2, Minor:1, Build:34771 or higher)
         */
        fun supportsWifiBoot() : Boolean {
            return isValidVersion(FWVersion(2, 1, 34771))
        }


    }

    /**
     * Placeholder before the camera reports: version 0.0.0, hardware "NA", empty serial number.
     */
    constructor() : this(FWVersion("0.0.0"), UNKNOWN, "")

    companion object {
        const val UNKNOWN = "NA"
    }
}
