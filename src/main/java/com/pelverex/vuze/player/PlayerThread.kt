/*
 * Runs native playback on its own thread and draws frames into a CameraPreviewView's TextureView.
 * Surface callbacks create a Surface and start the thread the first time. run() opens the URL,
 * waits for a size, then loops attaching and drawing until stopped or drawFrame fails, and finally
 * releases everything. All state lives in Player.state, and locking on this keeps surface
 * replacement apart from the loop's attach.
 */
package com.pelverex.vuze.player

import android.graphics.SurfaceTexture
import android.util.Log
import android.view.Surface
import android.view.TextureView

import com.pelverex.vuze.VuzeManager
import com.pelverex.vuze.player.Player.PlayerState
import com.pelverex.vuze.views.CameraPreviewView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

class PlayerThread constructor(private val url: String, private var cameraPreview: CameraPreviewView) : Thread(), TextureView.SurfaceTextureListener {
    @Volatile private var surface: Surface? = null
    @Volatile private var surfaceWidth: Int = 0
    @Volatile private var surfaceHeight: Int = 0
    @Volatile private var running: Boolean = false
    private var isActive: Boolean = false
    @Volatile private var surfaceAttached: Boolean = false
    val subject: PublishSubject<PlayerState> = Player.stateSubject

    /**
     * Reads and writes go straight to the singleton Player.state, so this class keeps no playback
     * state of its own.
     */
    var playerState: PlayerState
        get() = Player.state
        internal set(state) {
            Player.state = state
        }

    init {
        initPreview()
    }

    /**
     * Handles a texture that already exists when the listener is set, doing the same start-or-play
     * step as onSurfaceTextureAvailable.
     */
    private fun initPreview() {
        cameraPreview.textureView.surfaceTextureListener = this
        val texture = cameraPreview.textureView.surfaceTexture
        if (texture != null) {
            val textureView = cameraPreview.textureView
            initSurface(textureView.surfaceTexture, textureView.width, textureView.height)

            // A Thread can be started only once, so later calls, such as those after switch(),
            // resume through maybePlay instead.
            if (this.state == Thread.State.NEW)
                this.start()
            else
                maybePlay()
        }
    }

    override fun run() {
        this.isActive = true
        this.running = true

        playerState = PlayerState.READY

        // A nonzero result ends the thread before the loop, so release() is not reached on this
        // path.
        val result = Player.openConnection(url)

        if (result != 0) {
            if (this.isActive)
                playerState = PlayerState.CONNECTION_ERROR
            return
        }

        // Polls every 100 ms until initSurface records a positive width, because attachSurface
        // needs the size.
        while (this.surfaceWidth <= 0) {
            try {
                Thread.sleep(100)
            } catch (e: InterruptedException) {
            }

        }

        if (!this.isActive) {
            return
        }

        playerState = PlayerState.PLAYING

        // Each pass may attach a new surface and then draws one frame; render is true only while
        // PLAYING, so PAUSED and SWITCHING keep calling drawFrame with false.
        while (this.running && this.isActive && this.isAlive && !this.isInterrupted) {
            maybeAttachSurface()

            val numBytes = Player.drawFrame(playerState == PlayerState.PLAYING)

            if (numBytes < 0) {
                break
            }
        }
        release()
    }

    /**
     * Only clears the flag; the loop exits after its current drawFrame call and then runs
     * release().
     */
    fun stopPlayer() {
        this.running = false
    }

    fun pause() {
        if (Player.state == PlayerState.PLAYING) {
            playerState = PlayerState.PAUSED
        }
    }


    fun play() {
        maybePlay()
    }

    /**
     * PAUSED resumes, PLAYING is set again and emits once more, and SWITCHING resumes only once a
     * new surface exists; any other state is left alone.
     */
    private fun maybePlay() {
        if (playerState == PlayerState.PAUSED) {
            playerState = PlayerState.PLAYING
        } else if (playerState == PlayerState.PLAYING) {
            playerState = PlayerState.PLAYING
        } else if (playerState == PlayerState.SWITCHING && this.surface != null) {
            playerState = PlayerState.PLAYING
        }
    }

    /**
     * The listener is cleared after the native teardown so that no callback builds a new surface.
     * STOPPED is set on the main thread when the stop-streaming reply arrives, separately from the
     * RELEASED set just below.
     */
    private fun release() {
        Player.detachSurface()
        Player.stopListener()
        Player.freeResources()
        cameraPreview.textureView.surfaceTextureListener = null
        this.surface?.release()
        this.surfaceAttached = false
        VuzeManager.stopStreamingMessage()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(Consumer { this.playerState = PlayerState.STOPPED })
        playerState = PlayerState.RELEASED
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        initSurface(surface, width, height)
    }

    /**
     * Returning false tells TextureView that the listener will release the SurfaceTexture itself;
     * playback is only paused.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        pause()
        return false
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        initSurface(surface, width, height)

        if (this.state == Thread.State.NEW)
            this.start()
        else
            maybePlay()
    }


    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    /**
     * Called for new or resized textures; clearing surfaceAttached makes the loop reattach with
     * the new size on its next pass.
     */
    private fun initSurface(surface: SurfaceTexture, width: Int, height: Int) {
        // The old surface is released under the lock the loop attaches with.
        synchronized(this) {
            this.surface?.release()
            this.surface = Surface(surface)
        }
        this.surfaceWidth = width
        this.surfaceHeight = height
        // The preview's height and width are divided by the texture's width and height, and the
        // larger ratio scales both axes; for example, a 1000x600 preview over a 400x800 texture
        // gives max(600/400, 1000/800) = 1.5.
        cameraPreview.textureView.scaleX = Math.max(cameraPreview.height.toFloat() / width, cameraPreview.width.toFloat() / height)
        cameraPreview.textureView.scaleY = Math.max(cameraPreview.height.toFloat() / width, cameraPreview.width.toFloat() / height)
        this.surfaceAttached = false
    }

    private fun maybeAttachSurface() {
        if (this.playerState === PlayerState.SWITCHING) {
            try {
                Thread.sleep(100)
            } catch (e: InterruptedException) {
            }

        } else if (!this.surfaceAttached) {
            // switch() releases the surface under the same lock after moving to SWITCHING, so both
            // are checked again here.
            synchronized(this) {
                if (this.playerState !== PlayerState.SWITCHING && this.surface != null) {
                    Player.attachSurface(surface!!, Player.FORMAT_RGB565, surfaceWidth, surfaceHeight)
                    this.surfaceAttached = true
                }
            }
        }
    }

    /**
     * Moves playback to another preview without restarting the thread. It drops the surface under
     * the lock, then moves the listener to the new view and reinitialises it. maybePlay or a later
     * texture callback then brings SWITCHING back to PLAYING.
     */
    fun switch(cameraPreview: CameraPreviewView) {
        if (this.playerState === PlayerState.PLAYING || this.playerState === PlayerState.PAUSED) {
            pause()
            // SWITCHING is set before taking the lock, so the loop stops attaching while the
            // surface is torn down.
            playerState = PlayerState.SWITCHING
            synchronized(this) {
                Player.detachSurface()

                this.surfaceAttached = false

                this.surface?.release()
                this.surface = null
                this.surfaceWidth = 0
                this.surfaceHeight = 0
            }

            this.cameraPreview.textureView.surfaceTextureListener = null
            this.cameraPreview = cameraPreview

            initPreview()

            // Blocks the caller for one second after the switch has been requested.
            try {
                sleep(1000)
            } catch (e: InterruptedException) {
            }

        } else {
            Log.w(this.javaClass.simpleName, "Attempt to switch preview while not playing!")
        }
    }
}
