/*
 * Keeps the app's persisted settings in one private SharedPreferences file. Single values such as
 * the capture delays, timelapse interval and lens linking are read and written straight through on
 * each access. Named camera presets and the AppSetting are instead held in memory and saved as
 * JSON strings by commit. init must run before any other member, and edits to fields of appSetting
 * or of a returned preset reach storage only on the next commit.
 */
package com.pelverex.vuzecamera.helpers.setting

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

object Pref {

    /**
     * Capture delay steps, cycled in the sequence held by order; OFF is also the stored default
     * for both delays.
     */
    const val OFF = 0
    const val TIME_5S = 5
    const val TIME_10S = 10
    const val TIME_20S = 20

    @Retention(AnnotationRetention.SOURCE)
    annotation class CaptureDelays

    private const val SHARED_PREF = "com.pelverex.pref"
    private const val CAMERA_SETTING = "$SHARED_PREF.camera.setting"
    private const val APP_SETTING = "$SHARED_PREF.app.setting"

    private const val VIDEO_CAPTURE_DELAY = "$SHARED_PREF.video.capture.delay"
    private const val PICTURE_CAPTURE_DELAY = "$SHARED_PREF.picture.capture.delay"
    private const val TIMELAPSE_INTERVAL = "$SHARED_PREF.timelapse.interval"
    private const val LINK_LENS = "$SHARED_PREF.setting.linklens"
    private const val IS_IN_TIMELAPSE = "$SHARED_PREF.setting.isInTimelapse"
    private const val SHOW_LIVE_MESSAGE = "$SHARED_PREF.setting.showLiveMessage2"

    private lateinit var preferences: SharedPreferences
    /**
     * In-memory copy of the presets, filled by loadAll and written out whole by commit.
     */
    private val cameraSettings: MutableMap<String, CameraSetting> = HashMap()
    private val order = intArrayOf(OFF, TIME_5S, TIME_10S, TIME_20S)

    var appSetting = AppSetting()
        private set

    /**
     * Reads as 5 until a value is first stored; apply writes asynchronously.
     */
    var timelapseInterval: Int
        get() = preferences.getInt(TIMELAPSE_INTERVAL, 5)
        set(timelapseInterval) {
            preferences.edit().putInt(TIMELAPSE_INTERVAL, timelapseInterval).apply()
        }

    var videoCaptureDelay: Int
        get() = preferences.getInt(VIDEO_CAPTURE_DELAY, OFF)
        set(videoCaptureDelay) {
            preferences.edit().putInt(VIDEO_CAPTURE_DELAY, videoCaptureDelay).apply()
        }

    var pictureCaptureDelay: Int
        get() = preferences.getInt(PICTURE_CAPTURE_DELAY, OFF)
        set(pictureCaptureDelay) {
            preferences.edit().putInt(PICTURE_CAPTURE_DELAY, pictureCaptureDelay).apply()
        }

    var linkLens: Boolean
        get() = preferences.getBoolean(LINK_LENS, false)
        set(linkLens) {
            preferences.edit().putBoolean(LINK_LENS, linkLens).apply()
        }

    var inTimelapseMode: Boolean
        get() = preferences.getBoolean(IS_IN_TIMELAPSE, false)
        set(state) {
            preferences.edit().putBoolean(IS_IN_TIMELAPSE, state).apply()
        }

    fun isInTimelapseMode() = inTimelapseMode

    /**
     * Defaults to true, so the confirmation shows until false is stored.
     */
    var showLiveModeConfirmation: Boolean
        get() = preferences.getBoolean(SHOW_LIVE_MESSAGE, true)
        set(state) {
            preferences.edit().putBoolean(SHOW_LIVE_MESSAGE, state).apply()
        }

    /**
     * Assigns the lateinit preferences, so any member that reads storage throws
     * UninitializedPropertyAccessException if used before this.
     */
    fun init(context: Context) {
        preferences = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
        loadAll()
    }

    private fun loadAll() {
        val gson = GsonBuilder().create()
        val type = object : TypeToken<Map<String, CameraSetting>>() {}.type
        // Clearing first makes a repeated init replace the presets rather than merge into them.
        cameraSettings.clear()

        // With nothing stored, both readers return "{}", so the map starts empty.
        cameraSettings.putAll(gson.fromJson(getCameraSettingsFromPref(), type))
        appSetting = gson.fromJson(getAppSettingFromPref(), AppSetting::class.java)
        // Re-saves what was just loaded, so both JSON keys exist in storage after the first init.
        commit()
    }

    private fun getCameraSettingsFromPref(): String {
        return preferences.getString(CAMERA_SETTING, "{}")
    }

    private fun getAppSettingFromPref(): String {
        return preferences.getString(APP_SETTING, "{}")
    }

    // Steps through the delay order, wrapping back to the first entry after the last
    private fun getNextCaptureDelay(currentValue: Int): Int {
        // Example: 10 is at index 2, giving i = 3 and 20; 20 gives i = 4 = size and OFF; a value
        // not in order gives indexOf -1, so i = 0 and OFF.
        val i = order.indexOf(currentValue) + 1
        return if (i == order.size) OFF else order[i]
    }

    /**
     * Both JSON strings go through one editor; apply returns before the write reaches disk.
     */
    fun commit() {
        val gson = GsonBuilder().create()
        val editor = preferences.edit()
        editor.putString(CAMERA_SETTING, gson.toJson(cameraSettings))
        editor.putString(APP_SETTING, gson.toJson(appSetting))
        editor.apply()
    }

    /**
     * A live view of the map's keys, so it changes as presets are added or removed.
     */
    val settingNames: Set<String>
        get() = cameraSettings.keys

    /**
     * The JvmName avoids a JVM signature clash with the property's own getSettingNames getter.
     */
    @JvmName("settingNameSet") fun getSettingNames() = settingNames

    /**
     * Returns the stored instance, so changes to its fields persist only after commit.
     */
    fun getCameraSetting(name: String): CameraSetting? {
        return cameraSettings[name]
    }

    fun addCameraSetting(name: String, setting: CameraSetting) {
        // Saving under an existing name replaces that preset.
        cameraSettings[name] = setting
        commit()
    }

    fun deleteCameraSetting(name: String) {
        // Removing an absent name changes nothing but still rewrites storage.
        cameraSettings.remove(name)
        commit()
    }

    /**
     * Renamed for the JVM because the property's setter already has the signature
     * setPictureCaptureDelay(int); the same holds for the video form below.
     */
    @JvmName("putPictureCaptureDelay") fun setPictureCaptureDelay(delay: Int) { pictureCaptureDelay = delay }

    @JvmName("putVideoCaptureDelay") fun setVideoCaptureDelay(delay: Int) { videoCaptureDelay = delay }

    /**
     * Advances one step in the cycle, stores the result and returns it; 5 becomes 10.
     */
    fun setNextPictureDelay(): Int {
        val delay = getNextCaptureDelay(pictureCaptureDelay)
        pictureCaptureDelay = delay
        return delay
    }

    fun setNextVideoDelay(): Int {
        val delay = getNextCaptureDelay(videoCaptureDelay)
        videoCaptureDelay = delay
        return delay
    }
}
