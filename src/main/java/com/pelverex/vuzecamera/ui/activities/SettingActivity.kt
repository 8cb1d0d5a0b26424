/*
 * Settings screen for the connected camera: each row is filled from the stored app preferences
 * (Pref.appSetting) or from the VuzeManager camera state, and changes are sent back to the camera
 * or committed to the preferences. Every resume re-runs initView, which stops a running preview,
 * wires the row listeners, starts periodic battery and storage sampling, and subscribes to camera
 * events so the screen closes on disconnect or shutdown. Command and sampling subscriptions go
 * into one CompositeDisposable that is disposed only in onDestroy, while the event subscription is
 * dropped on every pause. Edits happen in Modal wizard fragments whose dismiss callbacks refresh
 * rows, and resetValues re-reads every row after a saved setting is loaded.
 */
package com.pelverex.vuzecamera.ui.activities

import Hevu.HevuFix
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.format.Formatter
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuze.dal.CameraStorage
import com.pelverex.vuze.dal.VuzeCamera
import com.pelverex.vuze.player.Player
import com.pelverex.vuzecamera.BuildConfig
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.fullScreen
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.helpers.show
import com.pelverex.vuzecamera.helpers.showLoading
import com.pelverex.vuzecamera.helpers.sub
import com.pelverex.vuzecamera.helpers.d
import com.pelverex.vuzecamera.helpers.setting.AppSetting
import com.pelverex.vuzecamera.helpers.setting.Pref
import com.pelverex.vuzecamera.ui.fragments.setting.AboutFragment
import com.pelverex.vuzecamera.ui.fragments.setting.FormatMemoryFragment
import com.pelverex.vuzecamera.ui.fragments.setting.LiveModeConfirmation
import com.pelverex.vuzecamera.ui.fragments.setting.LoadSettingFragment
import com.pelverex.vuzecamera.ui.fragments.setting.RecSettingFragment
import com.pelverex.vuzecamera.ui.fragments.setting.SaveSettingFragment
import com.pelverex.vuzecamera.ui.fragments.setting.SetAutoPowerOffTimeoutFragment
import com.pelverex.vuzecamera.ui.fragments.setting.SetCaptureDelayFragment
import com.pelverex.vuzecamera.ui.fragments.setting.SetFileNamePrefixFragment
import com.pelverex.vuzecamera.ui.fragments.setting.SetWifiSettingFragment
import com.pelverex.vuzecamera.ui.views.modals.Modal
import com.pelverex.vuzecamera.ui.views.setting.SettingInfoRow
import com.pelverex.vuzecamera.ui.views.setting.SettingSelectRow
import com.pelverex.vuzecamera.ui.views.setting.SettingSwitchRow
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class SettingActivity : AppCompatActivity() {

    private val backButton : ImageButton by bind(R.id.btn_back)
    private val progressBar: ProgressBar by bind(R.id.progress_bar)
    private val settingView : LinearLayout by bind(R.id.setting_view)


    private val setLivePreview: SettingSwitchRow by bind(R.id.set_live_preview)
    private val setDewarp: SettingSwitchRow by bind(R.id.set_dewarp)
    private val setNotification: SettingSwitchRow by bind(R.id.set_notification)
    private val setCaptureDelay: SettingSelectRow by bind(R.id.set_capture_delay)
    private val setCheckFwUpdate: SettingSelectRow by bind(R.id.set_check_fw_update)
    private val setCameraSound : SettingSwitchRow by bind(R.id.set_camera_sound)
    private val setInactivityTimeout: SettingSelectRow by bind(R.id.set_inactivity_timeout)
    private val setCameraId: SettingInfoRow by bind(R.id.set_camera_id)
    private val setFilePrefix: SettingSelectRow by bind(R.id.set_file_prefix)
    private val setChangeWifiSetting: SettingSelectRow by bind(R.id.set_change_wifi_setting)
    private val setEnableWifiBoot : SettingSwitchRow by bind(R.id.set_enable_on_boot)
    private val setRecordSetting : SettingSelectRow by bind(R.id.set_record_setting)
    private val setSaveSetting : SettingSelectRow by bind(R.id.set_save_setting)
    private val setLoadSetting : SettingSelectRow by bind(R.id.set_load_setting)
    private val setFormatSd : SettingSelectRow by bind(R.id.set_format_sd)
    private val setStreamingMode: SettingSwitchRow by bind(R.id.set_streaming_mode)


    private val setBattery: SettingInfoRow by bind(R.id.set_battery)
    private val setMemory : SettingInfoRow by bind(R.id.set_memory)
    private val setAppVersion: SettingInfoRow by bind(R.id.set_app_version)
    private val setFwVersion: SettingInfoRow by bind(R.id.set_fw_version)

    private val setUserManual : SettingSelectRow by bind(R.id.set_user_manual)
    private val setAbout : SettingSelectRow by bind(R.id.set_about)

    /**
     * Holds the camera-command and sampling subscriptions added by initView and the row listeners;
     * it is only disposed in onDestroy, so these subscriptions are not cut on pause.
     */
    internal val disposables = CompositeDisposable()
    /**
     * The disconnect/shutdown subscription; it is replaced on each resume and disposed in onPause,
     * so events arriving while paused do not finish the activity.
     */
    private var eventDisposable: Disposable? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        fullScreen(this)
    }

    override fun onResume() {
        super.onResume()
        // Rows are initialised on every resume rather than once in onCreate, so values are re-read
        // after returning from other screens such as the firmware upgrade or user manual
        // activities.
        initView()
    }

    override fun onPause() {
        super.onPause()
        eventDisposable?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    private fun initView(){
        backButton.setOnClickListener {
            finish()
        }
        // The preview is stopped while in settings; the loading dialog stays until the player
        // reports STOPPED. The safe-call chain means nothing is subscribed when stopPreview
        // returns null.
        if(VuzeManager.camera.isPreviewing){
            val loading = showLoading(settingView, getString(R.string.loading))
            VuzeManager.stopPreview()
                    ?.filter { it == Player.PlayerState.STOPPED }
                    ?.sub(supportFragmentManager, settingView, {
                        loading.dismiss()
                    })
                    ?.let { disposables.add(it) }
        }

        // The same AppSetting instance is handed to the init functions below, which mutate it in
        // place and persist it with Pref.commit().
        val appSetting = Pref.appSetting
        initLivePreview(appSetting)
        initDewarp(appSetting)
        initNotification(appSetting)

        val camera = VuzeManager.camera
        initCameraId(camera)
        initInactiveTimeout(camera)
        initCameraFeedback(camera)
        initCameraInfo(camera)
        initWifiSettings(camera)
        initCaptureDelay()
        initFormatSDCard()
        initSaveSetting()
        initFilePrefix()
        initCheckForUpgrade()
        initStreamingMode(camera)
        initRecordSetting()
        initAbout()

        //close the activity on these camera events
        eventDisposable = VuzeManager.observer
                .filter { it.event == VuzeCamera.EVENT_DISCONNECTED || it.event == VuzeCamera.EVENT_SHUTTING_DOWN }
                .subscribe({
                    finish()
                })
    }

    private fun initRecordSetting(){
        setRecordSetting.setOnItemClick{
            Modal.wizard(RecSettingFragment())
                    .show(settingView, supportFragmentManager, "recSetting")
        }
    }

    private fun initAbout(){
        setAbout.setOnItemClick{
            Modal.wizard(AboutFragment())
                    .show(settingView, supportFragmentManager, "aboutSetting")
        }
    }

    private fun initStreamingMode(camera: VuzeCamera){
        // The switch is on only when the camera's USB mode is streaming; any other mode shows it
        // off.
        setStreamingMode.setChecked(camera.usbMode == VuzeCamera.USB_STREAMING)
        setStreamingMode.setOnSwitchChanged{
            fun set(){
                progressBar.show()
                // The progress bar stays visible until the mode request completes through sub; a
                // null result from setUSBMode subscribes nothing.
                VuzeManager.setUSBMode(if (it) VuzeCamera.USB_STREAMING else VuzeCamera.USB_MASS_STORAGE)?.sub(supportFragmentManager, settingView, {
                    progressBar.hide()
                })?.let { disposables.add(it) }
            }

            fun confirm(){
                // Whatever way the confirmation wizard is dismissed, its listener calls set(), so
                // the mode change is still applied after it closes.
                Modal.wizard(LiveModeConfirmation())
                        .setOnDismissListener {
                            set()
                        }
                        .show(settingView, supportFragmentManager, "live_confirmation")
            }

            // The confirmation appears only when turning streaming on and the preference asks for
            // it; turning it off always applies directly. `and` evaluates both operands, which is
            // harmless here because both are plain booleans.
            if (Pref.showLiveModeConfirmation and it) {
                confirm()
            }
            else{
                set()
            }
        }
    }

    private fun initCheckForUpgrade(){
        setCheckFwUpdate.setOnItemClick{
            val intent = Intent(this, FWUpgradeActivity::class.java)
            startActivity(intent)
        }
    }

    private fun initFilePrefix(){
        setFilePrefix.setOnItemClick{
            Modal.wizard(SetFileNamePrefixFragment())
                    .setOnDismissListener { VuzeManager.camera.fileNamePrefix = it as String }
                    .show(settingView, supportFragmentManager, "file_ext")
        }
    }

    private fun initSaveSetting(){
        // Loading is disabled while no setting has been saved; saving re-enables it when its
        // wizard is dismissed.
        if (Pref.settingNames.isEmpty()) {
            setLoadSetting.setEnabled(false)
        }
        setLoadSetting.setOnItemClick{
            Modal.wizard(LoadSettingFragment())
                    .setOnDismissListener {
                        // A loaded setting can change many camera and app values at once, so every
                        // row is re-read from the current state.
                        resetValues()
                    }
                    .show(settingView, supportFragmentManager, "load_setting")
        }

        setSaveSetting.setOnItemClick{
            Modal.wizard(SaveSettingFragment())
                    .setOnDismissListener {
                        // Re-enabled on any dismissal of the save wizard, whether or not a setting
                        // was actually saved.
                        setLoadSetting.setEnabled(true)
                    }
                    .show(settingView, supportFragmentManager, "save_setting")
        }
    }

    private fun initFormatSDCard(){
        setFormatSd.setOnItemClick{
            Modal.wizard(FormatMemoryFragment())
                    .show(settingView, supportFragmentManager, "format_sd")
        }
    }

    private fun initCameraInfo(camera: VuzeCamera){
        setAppVersion.setValue(getString(R.string.version, BuildConfig.VERSION_NAME))
        setFwVersion.setValue(camera.cameraInfo.fwVersion.toString())
        
        // The first value comes from the cached camera.power; the sampling below then refreshes it
        // every MONITOR_INTERVAL.
        setBattery.setValue("${camera.power.level}%")
        VuzeManager.samplePower(MONITOR_INTERVAL)
                .sub(supportFragmentManager, settingView, {
                    setBattery.setValue("${it.level}%")
                })
                .let { disposables.add(it) }

        //set the initial values
        updateStorage(camera.storage)
        // Storage is shown immediately from the cached camera.storage, then refreshed from each
        // sample.
        VuzeManager.sampleSDCard(MONITOR_INTERVAL)
                .sub(supportFragmentManager, settingView, {
                    updateStorage(it)
                })
                .let { disposables.add(it) }

        setUserManual.setOnItemClick{
            val intent = Intent(this, UserManualActivity::class.java)
            startActivity(intent)
        }
    }

    //updates the storage info
    private fun updateStorage(storage: CameraStorage) {
        // When storage is unavailable a fixed "none" string is shown instead of sizes; otherwise
        // free space and capacity are formatted as human-readable sizes and put into the
        // memory_capacity template.
        if (storage.isAvailable) {
            val free = Formatter.formatFileSize(this, storage.freeSpace)
            val capacity = Formatter.formatFileSize(this, storage.capacity)
            setMemory.setValue(getString(R.string.memory_capacity, free, capacity))
        }
        else {
            setMemory.setValue(getString(R.string.memory_none))
        }
    }

    private fun initCameraFeedback(camera: VuzeCamera){
        setCameraSound.setChecked(camera.sound)
        setCameraSound.setOnSwitchChanged{
            progressBar.show()
            VuzeManager.enableCameraSound(it)?.sub(supportFragmentManager, settingView, {
                progressBar.hide()
            })?.let { disposables.add(it) }
        }
    }

    private fun initCaptureDelay(){
        setCaptureDelay.setOnItemClick{
            Modal.wizard(SetCaptureDelayFragment())
                    .show(settingView, supportFragmentManager, "capture_delay")
        }
    }

    private fun initInactiveTimeout(camera: VuzeCamera){
        val timeout = camera.autoPowerOffTimeout
        // The timeout is shown with an " m" suffix, e.g. 10 is displayed as "10 m"; the dismiss
        // callback formats the new value the same way.
        setInactivityTimeout.setSelectedValue("${timeout} m")

        setInactivityTimeout.setOnItemClick{
            Modal.wizard(SetAutoPowerOffTimeoutFragment())
                    .setOnDismissListener{
                        setInactivityTimeout.setSelectedValue("${it} m")
                    }
                    .show(settingView, supportFragmentManager, "auto_power_off")

        }
    }

    private fun initCameraId(camera: VuzeCamera){
        setCameraId.setValue(camera.cameraInfo.serialNumber)
    }

    private fun initWifiSettings(camera: VuzeCamera){
        setChangeWifiSetting.setOnItemClick{
            Modal.wizard(SetWifiSettingFragment())
                    .setOnDismissListener {
                        // The screen closes after the Wi-Fi settings wizard is dismissed.
                        finish()
                    }
                    .show(settingView, supportFragmentManager, "wifi_setting")
        }

        // Guard flag: while a setWifiStartMode request is outstanding, any further switch change
        // reported to the listener is ignored; the callback clears it.
        var goingToSwitch = false
        // Hidden by default and shown only when the firmware version supports Wi-Fi boot; the
        // checked state comes from the cached camera value until the real mode is read below.
        setEnableWifiBoot.setVisibility(View.GONE)
        setEnableWifiBoot.setChecked(camera.enableOnBoot)
        if (camera.cameraInfo.fwVersion.supportsWifiBoot()) {
            setEnableWifiBoot.setVisibility(View.VISIBLE)

            setEnableWifiBoot.setOnSwitchChanged { enabled ->
                if (goingToSwitch) return@setOnSwitchChanged
                goingToSwitch = true
                val mode = if (enabled) HevuFix.WifiStartMode.WIFI_START_MODE_AUTO else HevuFix.WifiStartMode.WIFI_START_MODE_MANUAL
                d(this, "switching wifi boot to $mode")
                // The cached value is updated before the camera answers; a non-zero result code
                // counts as failure and reverts both the switch and the cached value.
                camera.enableOnBoot = enabled
                VuzeManager.setWifiStartMode(mode)
                        .sub(supportFragmentManager, settingView, {
                            if (it != 0) {
                                setEnableWifiBoot.setChecked(!enabled)
                                camera.enableOnBoot = !enabled
                            }
                            goingToSwitch = false
                        })
                        .let { disposables.add(it) }
            }

            // The actual start mode is read from the camera and overrides the cached enableOnBoot
            // value: AUTO means enabled, any other mode disabled.
            VuzeManager.getWifiStartMode()
                    .sub(supportFragmentManager, settingView, {
                        val isEnabled = it == HevuFix.WifiStartMode.WIFI_START_MODE_AUTO
                        camera.enableOnBoot = isEnabled
                        setEnableWifiBoot.setChecked(isEnabled)
                        setEnableWifiBoot.setEnabled(true)
                    })
                    .let { disposables.add(it) }
        }
    }

    private fun initNotification(appSetting: AppSetting) {
        setNotification.setChecked(appSetting.notification)
        // Every switch change is committed to preferences immediately, even if the value did not
        // change.
        setNotification.setOnSwitchChanged{
            appSetting.notification = it
            Pref.commit()
        }
    }

    private fun initDewarp(appSetting: AppSetting){
        setDewarp.setChecked(appSetting.dewrap)
        setDewarp.setOnSwitchChanged{
            appSetting.dewrap = it
            Pref.commit()
        }
    }
    private fun initLivePreview(appSetting: AppSetting) {
        setLivePreview.setChecked(appSetting.livePreview)
        setLivePreview.setOnSwitchChanged{
            // Unlike notification and dewarp, the preference is only written and committed when
            // the value actually differs.
            if (it != appSetting.livePreview) {
                appSetting.livePreview = it
                Pref.commit()
            }
        }
    }

    companion object {
        /**
         * Sampling interval passed to both samplePower and sampleSDCard.
         */
        private const val MONITOR_INTERVAL: Long = 5000
    }

    /**
     * Re-syncs the row states with the current preferences and camera without re-installing
     * listeners; it is called after a saved setting is loaded.
     */
    internal fun resetValues() {
        val appSetting = Pref.appSetting
        val vuzeCamera = VuzeManager.camera
        setLivePreview.setChecked(appSetting.livePreview)
        setDewarp.setChecked(appSetting.dewrap)
        setNotification.setChecked(appSetting.notification)
        setInactivityTimeout.setSelectedValue("${vuzeCamera.autoPowerOffTimeout} m")
        setCameraSound.setChecked(vuzeCamera.sound)
        // Mirrors initSaveSetting: loading is enabled only when at least one saved setting name
        // exists.
        setLoadSetting.setEnabled(!Pref.settingNames.isEmpty())
        setStreamingMode.setChecked(vuzeCamera.usbMode == VuzeCamera.USB_STREAMING)
        setEnableWifiBoot.setChecked(vuzeCamera.enableOnBoot)
    }
}
