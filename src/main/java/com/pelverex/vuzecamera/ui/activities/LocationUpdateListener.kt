package com.pelverex.vuzecamera.ui.activities

import android.location.Location

import com.google.android.gms.tasks.OnSuccessListener

/**
 * Listener on camera location update
 *
 * @property updateCameraLocation (Location) -> Unit
 */
internal class LocationUpdateListener(private val updateCameraLocation: (Location) -> Unit) : OnSuccessListener<Location> {
    override fun onSuccess(location: Location?) {
        // A successful task may still deliver null; then no update is made.
        location ?: return
        updateCameraLocation(location)
    }
}
