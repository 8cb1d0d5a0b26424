/*
 * Parses a camera file path into an object id and a numeric type code, and maps type codes back to
 * extensions. The id is everything up to and including four digits, an optional underscore-digit
 * suffix is skipped, and the extension is matched case-sensitively. Paths that don't fit get an
 * empty id and OTHER.
 */
package com.pelverex.vuze.dal.fs

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

data class DCFRawFile(val path: String, val creation: Long, val size: Long) {

    val type: @RawFileType Int
    val objectId: String

    init {
        // For example, "IMG_0012_1.JPG" gives id "IMG_0012" and type JPEG, while "a.jpg" lacks
        // four digits before the dot, so it falls to the else branch.
        val fileMatcher = "(.+\\d\\d\\d\\d)(_\\d)?\\.(.+)".toRegex()
        val result = fileMatcher.matchEntire(path)
        if (result != null) {
            val (id: String, _, extension: String) = result.destructured
            this.objectId = id
            this.type = when (extension) {
                "JPG" -> JPEG
                "MP4" -> MP4
                "CSV" -> CSV
                "yml" -> YML
                "THM" -> THUMBNAIL
                else -> OTHER
            }
        } else {
            this.objectId = ""
            this.type = OTHER
        }
    }

    companion object {

        @Target(AnnotationTarget.TYPE)
        @Retention(AnnotationRetention.SOURCE)
        annotation class RawFileType

        const val MP4 = 0
        const val JPEG = 1
        const val CSV = 2
        const val YML = 3
        const val THUMBNAIL = 5
        const val OTHER = 6

        /**
         * This is the inverse of the mapping in init, so OTHER and any unlisted code give an empty
         * string.
         */
        internal fun getExtension(type: @RawFileType Int): String = when (type) {
            MP4 -> "MP4"
            JPEG -> "JPG"
            CSV -> "CSV"
            YML -> "yml"
            THUMBNAIL -> "THM"
            else -> ""
        }
    }
}
