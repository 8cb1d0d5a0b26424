/*
 * Holds a firmware update-check result and derives its cache file path from the version, e.g. 1.2
 * gives firmware_1_2.bin.
 */
package com.pelverex.vuzecamera.helpers

import com.pelverex.vuzecamera.VuzeApp
import java.io.File

data class FWUpdate(var hasNewVersion: Boolean, var version: String? = null, var url: String? = null) {

    val localFilePath: String
        get() {
            val file = File(
                VuzeApp.appContext?.cacheDir,
                "firmware_${version?.replace(".", "_")}.bin"
            )
            return file.absolutePath
        }
}
