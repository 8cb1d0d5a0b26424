/*
 * Wraps a native video player as a singleton. Accessing the object loads its native libraries. The
 * external functions drive connection, surface attachment and frame drawing, and every assignment
 * to state is pushed to stateSubject.
 */
package com.pelverex.vuze.player

import android.view.Surface

import io.reactivex.subjects.PublishSubject

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

object Player {
    /**
     * Because this is a PublishSubject, subscribers see only the states set after they subscribe,
     * not the current one.
     */
    val stateSubject = PublishSubject.create<PlayerState>()

    @Retention(AnnotationRetention.SOURCE)
    annotation class PixelFormat

    enum class PlayerState {
        READY, CONNECTION_ERROR, RELEASED, STOPPED, PLAYING, PAUSED, SWITCHING
    }

    var state = PlayerState.READY
        set(value) {
            field = value
            // Emits even when the value is unchanged, so setting the same state twice notifies
            // subscribers twice.
            stateSubject.onNext(value)
        }

    /**
     * Runs on first access to Player, before any external function can be called.
     */
    init {
        System.loadLibrary("avcodec-57")
        System.loadLibrary("avdevice-57")
        System.loadLibrary("avfilter-6")
        System.loadLibrary("avformat-57")
        System.loadLibrary("avutil-55")
        System.loadLibrary("ffmpegplayer")
        System.loadLibrary("swresample-2")
        System.loadLibrary("swscale-4")
    }

    external fun attachSurface(surface: Surface, @PixelFormat pixelFormat: Int, width: Int, height: Int): Boolean
    external fun openConnection(url: String): Int
    external fun detachSurface()
    external fun stopListener()
    external fun drawFrame(render: Boolean): Int
    external fun freeResources()
    external fun reconnectStream(url: String)
    external fun frameWidth(): Int
    external fun frameHeight(): Int

    const val FORMAT_RGB565 = 2
    const val FORMAT_ARGB8888 = 4
}
