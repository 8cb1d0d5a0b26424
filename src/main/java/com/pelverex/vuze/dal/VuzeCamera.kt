/*
 * Models one camera on the client side. It holds status and setting objects, the integer code
 * tables for errors, events, modes and lenses, and a live preview run by a PlayerThread. For the
 * preview, surfaceView is assigned first. Then initPlayer builds the stream URL from ipAddress and
 * creates a player or moves the existing one to the surface. startPreview starts it and marks
 * state PREVIEW, and stopPreview or resetPlayer discard it. isPreviewing and playerObserver read
 * whichever player is current.
 */
package com.pelverex.vuze.dal

import android.util.Log
import com.pelverex.vuze.player.Player
import com.pelverex.vuze.player.PlayerThread
import com.pelverex.vuze.views.CameraPreviewView

class VuzeCamera {

    /**
     * Must be assigned before initPlayer, because reading an unassigned lateinit property throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var surfaceView: CameraPreviewView

    companion object {
        const val ERROR_SUCCESS = 0
        const val ERROR_UNKNOWN_REQUEST = 100
        const val ERROR_INVALID_SYNTAX = 101
        const val ERROR_INVALID_VALUE = 102
        const val ERROR_NOT_IMPLEMENTED = 103
        const val ERROR_TIMEOUT = 106
        const val ERROR_FILE_NOT_FOUND = 206
        const val ERROR_NOT_AN_OBJECT = 207
        const val ERROR_INVALID_FILE = 208
        const val ERROR_NO_SD_CARD = 201
        const val ERROR_SD_CARD_UNFORMATTED = 202
        const val ERROR_STORAGE_FAILURE = 203
        const val ERROR_STORAGE_FULL = 204
        const val ERROR_WRITE_PROTECT = 205
        const val ERROR_STATUS_NO_NETWORK = 300
        const val ERROR_NOT_CONNECTED = 301
        const val ERROR_CONNECTION_ERROR = 302
        const val ERROR_NOT_CONFIGURED = 304
        const val ERROR_UNKNOWN_ERROR = 1
        const val ERROR_PERMISSION_DENIED = 1000
        const val ERROR_WRONG_STATE = 1001
        const val ERROR_INVALID_CONFIG = 1002
        const val ERROR_LOW_BATTERY = 1005
        const val ERROR_UNSUPPORTED_VERSION = 2001
        const val ERROR_UNSUPPORTED_VERSION_LEGACY = 2002
        const val ERROR_CONNECTION_FAILED = 2000


        const val RECORD_STARTED = 0
        const val RECORD_STOPPED = 1

        // current camera mode
        const val MODE_VIDEO = 0
        const val MODE_STILL = 1
        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        annotation class Mode
        // current USB mode
        const val USB_MASS_STORAGE = 0
        const val USB_STREAMING = 1
        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        annotation class USBMode
        // current camera
        const val BACK = 4
        const val RIGHT = 2
        const val FRONT = 0
        const val LEFT = 6
        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE, AnnotationTarget.TYPE_PARAMETER)
        annotation class Lens

        const val EVENT_BATTERY_LOW = 1
        const val EVENT_BATTERY_EMPTY = 2
        const val EVENT_TEMPERATURE_LOW = 3
        const val EVENT_TEMPERATURE_HIGH = 4
        const val EVENT_STORAGE_LOW = 5
        const val EVENT_STORAGE_FULL = 6
        const val EVENT_RECORD_STOPPED = 7
        const val EVENT_SHUTTING_DOWN = 8
        const val EVENT_PREVIEW_STOPPED = 9
        const val EVENT_EXPOSURE_CHANGED = 200
        const val EVENT_CONNECTING = 100
        const val EVENT_CONNECTED = 101
        const val EVENT_ERROR = 102
        const val EVENT_DISCONNECTED = 103
        const val EVENT_STATE_CHANGED = 104
        const val EVENT_PING = 105

        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        annotation class Event



        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        annotation class RecordStatus

        private val URI_RTMP_SERVER = "rtmp://0.0.0.0:1936/live/stream"
        val UPDATE_FILE = "update.bin"
        /** The camera's address; the system property vuze.camera.host points it elsewhere. */
        val CAMERA_HOST: String = System.getProperty("vuze.camera.host", "192.168.42.1")
        /**
         * The setter is private, so only the companion init block below rebuilds this from
         * CAMERA_HOST and UPDATE_FILE, which gives the same string as the initializer.
         */
        var UPLOAD_URL = "http://$CAMERA_HOST:81/update.bin"
            private set

        init {
            // Companion initializers and init blocks run in declaration order, so CAMERA_HOST and
            // UPDATE_FILE are already set here.
            UPLOAD_URL = "http://$CAMERA_HOST:81/" + UPDATE_FILE
        }

        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        annotation class Error

    }

    /**
     * The type-use annotations have SOURCE retention, so they only mark which constant set applies
     * and do not limit the stored value at runtime.
     */
    var usbMode: @USBMode Int = USB_MASS_STORAGE
    var selectedLens: @Lens Int = FRONT

    var mode: @Mode Int = MODE_STILL
    var wifiSetting: WifiSetting? = null
    /**
     * The stream URL is built from this host only when initPlayer creates a player, so it must be
     * set before that call.
     */
    var ipAddress: String = "0.0.0.0"
    var time: Long = 0
    var autoPowerOffTimeout: Int = 0

    /**
     * Replaces every occurrence of the placeholder host in the private RTMP template with
     * ipAddress and keeps the template's port and path.
     */
    fun getStreamUrl(): String{
        return URI_RTMP_SERVER.replace("0.0.0.0",ipAddress)
    }
    var sound: Boolean = false
    var light: Boolean =false
    var enableOnBoot: Boolean = false
    var fileNamePrefix: String = "HET"

    var videoStatus = 1
    var state: State = State.UNKNOWN
    var duration: Long = 0
        internal set
    var power: CameraPower = CameraPower()
        internal set
    var imu: CameraImu = CameraImu()
        internal set
    var storage: CameraStorage = CameraStorage()
        internal set
    var cameraInfo: CameraInfo = CameraInfo()
        internal set
    var recSetting: CameraRecSetting = CameraRecSetting()
        internal set
    var position = CameraPosition()
        internal set


    /**
     * Each constant carries an integer code, and forNumber maps a code back to its constant.
     */
    enum class State(val number: Int) {
        SHUTTING_DOWN(0),
        STOPPED(1),
        IDLE(2),
        RECORDING(3),
        STILL_CAPTURE(6),
        PREVIEW(9),
        STREAMING(10),
        GENERAL(-1),
        NOT_CONNECTED(100),
        UNKNOWN(101);


        companion object {
            /**
             * Matches branches top to bottom. For example, 9 returns PREVIEW, while 4 or 5 match
             * no constant and reach the null branch.
             */
            fun forNumber(value: Int): State? {
                when (value) {
                    SHUTTING_DOWN.number -> return SHUTTING_DOWN
                    STOPPED.number -> return STOPPED
                    IDLE.number -> return IDLE
                    RECORDING.number -> return RECORDING
                    STILL_CAPTURE.number -> return STILL_CAPTURE
                    PREVIEW.number -> return PREVIEW
                    GENERAL.number -> return GENERAL
                    STREAMING.number -> return STREAMING
                    GENERAL.number -> return GENERAL
                    NOT_CONNECTED.number -> return NOT_CONNECTED
                    UNKNOWN.number -> return UNKNOWN
                    else -> return null
                }
            }
        }
    }

    var exposure: CameraExposure = CameraExposure()
        internal set

    /**
     * This is true only while a player exists and is PLAYING, PAUSED or SWITCHING. After
     * stopPreview or resetPlayer the player is null, so it reads false.
     */
    val isPreviewing : Boolean get() = player != null && (player!!.playerState == Player.PlayerState.PLAYING
            || player!!.playerState == Player.PlayerState.PAUSED
            || player!!.playerState == Player.PlayerState.SWITCHING)
    private var player: PlayerThread? = null

    /**
     * The first call creates a thread bound to the current URL and surface but does not start it.
     * Later calls keep that thread and its URL and only switch it to surfaceView, so a new
     * ipAddress takes effect only after stopPreview or resetPlayer.
     */
    fun initPlayer(){
        val url = getStreamUrl()
        Log.i(TAG, "initPlayer enter URL=$url player=$player")
        if(player == null) {
            player = PlayerThread(url, surfaceView)
        }else{
            player!!.switch(surfaceView)
        }
        Log.i(TAG, "initPlayer leave URL=$url player=$player")
    }
    /**
     * Does nothing before initPlayer. With a player, state becomes PREVIEW on every call, but
     * start() runs only while the thread is NEW, since a Thread can be started once.
     */
    fun startPreview(){

        if(player != null) {
            state = State.PREVIEW
            if (player!!.state == Thread.State.NEW)
                player!!.start()
        }
    }

    /**
     * Null when no player exists. Otherwise it is the current player's subject, so observers must
     * fetch it again after a new player is created.
     */
    val playerObserver
        get() = player?.subject

    /**
     * Interrupts the thread without stopPlayer and leaves state unchanged, unlike stopPreview.
     */
    fun resetPlayer(){
        player?.interrupt()
        player = null
    }

    fun playPreview(){
        player?.play()
    }

    fun pausePreview(){
        player?.pause()
    }

    fun stopPreview(){
        if (player != null) {
            player!!.stopPlayer()
            state = State.IDLE
            // Clearing the reference makes the next initPlayer create a fresh thread instead of
            // switching this stopped one.
            player = null
        }
    }

    private val TAG = "VuzeCamera"


    val multiSensorConfig = CameraMultiSensorConfig()

    fun isExposureSet(captureMode: Int): Boolean {
        // The !! throws NullPointerException when exposure has no setting for captureMode.
        val setting = exposure[captureMode]!!
        if (setting.exposureMode == CameraExposure.MANUAL) {
            //in this exposure mode, the mode overrides any other settings
            return false
        }

        // True when any sensor has nonzero compensation: sensors at 0, 0 and 1 give true. An empty
        // sensor list gives false.
        return setting.allSensors.any { it.evCompensation != 0}

    }
}
