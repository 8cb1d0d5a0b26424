/*
 * Reads key=value text lines into a record of device identity, position, temperature and three
 * sensor vectors. The String and File overloads wrap their input in a Reader and delegate to
 * parse(Reader). That overload scans every line and, for each recognised prefix, overwrites a
 * local value; it then builds the record only if a nonblank serial number was seen. Unrecognised
 * lines are skipped, and a repeated key keeps its last value. A malformed number throws
 * NumberFormatException instead of returning null.
 */
package com.pelverex.media

import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.Reader

import org.opencv.core.Point3

data class ExifCsv(
    val serialNumber: String,
    val firmwareVersion: String,
    val zeroDirection: Double,
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val temperature: Double,
    val accelerometer: Point3,
    val gyroscope: Point3,
    val magnetometer: Point3
) {
    companion object {
        private const val SERIAL_NUMBER = "serial_number="
        private const val FIRMWARE = "fw="
        private const val ZERO_DIRECTION = "zero_direction="
        private const val TEMPERATURE = "temperature="
        private const val LAST_POSITION = "last_position="
        private const val X_ACCEL = "xAccel="
        private const val Y_ACCEL = "yAccel="
        private const val Z_ACCEL = "zAccel="
        private const val X_GYRO = "xGyro="
        private const val Y_GYRO = "yGyro="
        private const val Z_GYRO = "zGyro="
        private const val X_MAGNET = "xMagnet="
        private const val Y_MAGNET = "yMagnet="
        private const val Z_MAGNET = "zMagnet="

        fun parse(csv: String): ExifCsv? {
            return parse(csv.reader())
        }

        fun parse(reader: Reader): ExifCsv? {
            // Defaults that survive when a key is absent: an empty serial (which later forces
            // null), firmware "0.0.0", and 0.0 for every number.
            var serialNumber = ""
            var firmwareVersion = "0.0.0"
            var zeroDirection = 0.0
            var temperature = 0.0
            var latitude = 0.0
            var longitude = 0.0
            var altitude = 0.0
            // Each call creates fresh Point3 objects and hands them to the record, so results
            // never share vectors; the sensor branches fill them field by field.
            val accelerometer = Point3()
            val gyroscope = Point3()
            val magnetometer = Point3()

            reader.forEachLine { line ->
                when {
                    // The first matching prefix wins, but no key prefix here starts another, so
                    // branch order does not matter.
                    line.startsWith(SERIAL_NUMBER) -> {
                        serialNumber = line.substring(SERIAL_NUMBER.length).trim()
                    }
                    line.startsWith(FIRMWARE) -> {
                        firmwareVersion = line.substring(FIRMWARE.length).trim()
                    }
                    line.startsWith(ZERO_DIRECTION) -> {
                        zeroDirection = line.substring(ZERO_DIRECTION.length).trim().toDouble()
                    }
                    line.startsWith(TEMPERATURE) -> {
                        temperature = line.substring(TEMPERATURE.length).trim().toDouble()
                    }
                    line.startsWith(LAST_POSITION) -> {
                        // latitude|longitude[|altitude]
                        val value = line.substring(LAST_POSITION.length).trim()
                        // Example: "last_position=48.1|11.5" gives latitude 48.1 and longitude
                        // 11.5, while altitude stays 0.0. A value with no '|' throws
                        // IndexOutOfBoundsException at tokens[1].
                        val tokens = value.split('|')
                        latitude = tokens[0].trim().toDouble()
                        longitude = tokens[1].trim().toDouble()
                        if (tokens.size >= 3)
                            altitude = tokens[2].trim().toDouble()
                    }
                    // sensor lines hold comma-separated x/y/z entries
                    line.startsWith(X_ACCEL) -> {
                        // Only a line that begins with the x key is handled, and then every token
                        // is matched. "xAccel=1, yAccel=2, zAccel=3" sets all three axes. A line
                        // that begins with yAccel= matches no branch and is ignored. The gyroscope
                        // and magnetometer branches follow the same pattern.
                        line.split(',').forEach { token ->
                            val str = token.trim()
                            when {
                                str.startsWith(X_ACCEL) -> accelerometer.x = str.substring(X_ACCEL.length).trim().toDouble()
                                str.startsWith(Y_ACCEL) -> accelerometer.y = str.substring(Y_ACCEL.length).trim().toDouble()
                                str.startsWith(Z_ACCEL) -> accelerometer.z = str.substring(Z_ACCEL.length).trim().toDouble()
                            }
                        }
                    }
                    line.startsWith(X_GYRO) -> {
                        line.split(',').forEach { token ->
                            val str = token.trim()
                            when {
                                str.startsWith(X_GYRO) -> gyroscope.x = str.substring(X_GYRO.length).trim().toDouble()
                                str.startsWith(Y_GYRO) -> gyroscope.y = str.substring(Y_GYRO.length).trim().toDouble()
                                str.startsWith(Z_GYRO) -> gyroscope.z = str.substring(Z_GYRO.length).trim().toDouble()
                            }
                        }
                    }
                    line.startsWith(X_MAGNET) -> {
                        line.split(',').forEach { token ->
                            val str = token.trim()
                            when {
                                str.startsWith(X_MAGNET) -> magnetometer.x = str.substring(X_MAGNET.length).trim().toDouble()
                                str.startsWith(Y_MAGNET) -> magnetometer.y = str.substring(Y_MAGNET.length).trim().toDouble()
                                str.startsWith(Z_MAGNET) -> magnetometer.z = str.substring(Z_MAGNET.length).trim().toDouble()
                            }
                        }
                    }
                }
            }

            // Without a serial number the whole result is discarded, even if other fields were
            // parsed.
            if (serialNumber.isBlank())
                return null

            return ExifCsv(
                serialNumber,
                firmwareVersion,
                zeroDirection,
                latitude,
                longitude,
                altitude,
                temperature,
                accelerometer,
                gyroscope,
                magnetometer)
        }

        /**
         * FileReader's constructor throws for a missing or unreadable file. The use block closes
         * the reader even when parse throws.
         */
        @Throws(FileNotFoundException::class)
        fun parse(file: File): ExifCsv? {
            return FileReader(file).use {
                parse(it)
            }
        }
    }
}
