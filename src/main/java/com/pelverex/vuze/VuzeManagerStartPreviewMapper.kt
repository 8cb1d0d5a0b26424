/*
 * Binds the surface view and initialises the player, then returns the player's state stream. It
 * returns null when the camera has no player observer.
 */
package com.pelverex.vuze

import com.pelverex.vuze.player.Player
import com.pelverex.vuze.views.CameraPreviewView

import io.reactivex.Observable
import io.reactivex.functions.Function

internal class VuzeManagerStartPreviewMapper(private val surfaceView: CameraPreviewView, private val ipAddress: String, private val lens: Int) : Function<String, Observable<Player.PlayerState>> {
    override fun apply(ip: String): Observable<Player.PlayerState>? {
        VuzeManager.camera.surfaceView = surfaceView
        VuzeManager.camera.initPlayer()
        // When already previewing, playback just resumes on subscribe. Otherwise the stored
        // address and lens are set first, and subscribing starts streaming.
        if (VuzeManager.camera.isPreviewing) {
            return VuzeManager.camera.playerObserver?.doOnSubscribe(VuzeManagerStartPreviewPlayConsumer)
        } else {
            VuzeManager.camera.ipAddress = ipAddress
            VuzeManager.camera.selectedLens = lens
            return VuzeManager.camera.playerObserver?.doOnSubscribe(VuzeManagerStartPreviewStreamConsumer)
        }
    }
}
