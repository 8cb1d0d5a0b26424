/*
 * Immutable value pairing a file path with its Android Uri.
 */
package com.pelverex.vuzecamera.ui.fragments.gallery

import android.net.Uri

internal data class NotificationData(val path: String, val uri: Uri)
