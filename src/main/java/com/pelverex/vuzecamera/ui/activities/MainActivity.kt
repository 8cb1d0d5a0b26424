/*
 * The main camera dashboard: it connects to the camera through VuzeManager whenever Wi-Fi is up,
 * and shows its battery, SD card, IMU level and settings indicators. It also drives video, photo
 * and time-lapse capture, with an optional countdown, and plays a live preview whose lens can be
 * switched by swipes or buttons. currentState decides what the start button does, and setState
 * changes it along with the button image and the camera mode. Long-lived subscriptions are
 * collected in disposables, which initCamera and resetCamera clear around each connection, while
 * the isCameraInitialized flag keeps initCamera from running twice per connection. Location fixes
 * are pushed to the camera, and a panel dragged down from the top edge shows a live leveling view.
 */
package com.pelverex.vuzecamera.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.support.constraint.ConstraintLayout
import android.support.v4.view.ViewCompat
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.ViewDragHelper
import android.support.v7.app.AppCompatActivity
import android.text.format.DateUtils
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.crashlytics.android.Crashlytics
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuze.dal.CameraExposure
import com.pelverex.vuze.dal.CameraPower
import com.pelverex.vuze.dal.CameraRecSetting
import com.pelverex.vuze.dal.CameraStorage
import com.pelverex.vuze.dal.VuzeCamera
import com.pelverex.vuze.player.Player
import com.pelverex.vuze.player.Player.PlayerState
import com.pelverex.vuze.views.CameraPreviewView
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.bindColor
import com.pelverex.vuzecamera.helpers.bindString
import com.pelverex.vuzecamera.helpers.d
import com.pelverex.vuzecamera.helpers.dispatchAfterOnUiThread
import com.pelverex.vuzecamera.helpers.fromApi
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.helpers.keepScreenAlive
import com.pelverex.vuzecamera.helpers.show
import com.pelverex.vuzecamera.helpers.showLoading
import com.pelverex.vuzecamera.helpers.sub
import com.pelverex.vuzecamera.helpers.toApi
import com.pelverex.vuzecamera.helpers.WifiConnectionManager
import com.pelverex.vuzecamera.helpers.setting.Pref
import com.pelverex.vuzecamera.ui.fragments.setting.ExposureSettingFragment
import com.pelverex.vuzecamera.ui.views.BlurConstraintLayout
import com.pelverex.vuzecamera.ui.views.dashboard.BadgeImage
import com.pelverex.vuzecamera.ui.views.dashboard.BottomBar
import com.pelverex.vuzecamera.ui.views.dashboard.LevelImage
import com.pelverex.vuzecamera.ui.views.dashboard.LevelIndicator
import com.pelverex.vuzecamera.ui.views.dashboard.ToggleIndicator
import com.pelverex.vuzecamera.ui.views.modals.ActionModal
import com.pelverex.vuzecamera.ui.views.modals.Modal
import com.pelverex.vuzecamera.ui.views.modals.ModalBase

import io.fabric.sdk.android.Fabric
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * The five companion constants are the app states. A tap on btnStart is routed by currentState to
 * start or stop a video or time-lapse, or to take a picture. The bottom bar's mode tabs and the
 * capture callbacks move the activity between states through setState.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate by initCameraConnection, and disposed in onDestroy, which therefore
     * relies on onCreate having run.
     */
    private lateinit var mainObserver: Disposable
    /**
     * Assigned in onCreate by initWifiConnection and disposed in onDestroy.
     */
    private lateinit var wifiObserver: Disposable
    /**
     * Created in initLevelingView. resetCamera reads isLevelViewOpen from it, so it must exist
     * before any reset.
     */
    private lateinit var callBack: ViewDragCallBack

    private val bgImage by bind<LevelImage>(R.id.bg_image)
    private val txtLeveledMessage by bind<TextView>(R.id.txt_leveled_message)
    internal val drawerLayout by bind<DrawerLayout>(R.id.drawer_layout)
    private val drawer by bind<BlurConstraintLayout>(R.id.drawer)
    private val dashboard by bind<ConstraintLayout>(R.id.dashboard)


    internal val btnStart by bind<ImageButton>(R.id.btn_start)
    internal val bottomBar by bind<BottomBar>(R.id.bottom_bar)
    private val levelView by bind<BlurConstraintLayout>(R.id.level_view)
    private val dashboardBg by bind<ConstraintLayout>(R.id.dashboard_bg)
    private val imgConnectionStatus by bind<ImageView>(R.id.img_connection_status)
    private val imgExposureStatus by bind<ToggleIndicator>(R.id.img_exposure_status)
    private val imgSetting by bind<ToggleIndicator>(R.id.img_setting)
    private val imgRecMode by bind<ToggleIndicator>(R.id.img_rec_mode)
    private val imgLinkStatus by bind<ToggleIndicator>(R.id.img_link_status)
    private val imgImuStatus by bind<LevelImage>(R.id.img_imu_status)
    private val imgBatteryStatus by bind<LevelIndicator>(R.id.img_battery_status)
    private val imgSdStatus by bind<LevelIndicator>(R.id.img_sd_status)
    private val btnExposureSetting by bind<ImageButton>(R.id.btn_exposure_setting)
    private val btnSetting by bind<ImageButton>(R.id.btn_setting)
    private val btnGallery by bind<ImageButton>(R.id.btn_gallery)
    private val btnMenu by bind<ImageButton>(R.id.btn_menu)
    private val btnCloseMenu by bind<View>(R.id.btn_close_menu)
    private val btnPreviewSwitch by bind<ToggleIndicator>(R.id.btn_preview_switch)
    private val cameraPreview by bind<CameraPreviewView>(R.id.camera_preview)
    private val imgDashboardBg by bind<ImageView>(R.id.img_dashboard_bg)


    private val biCaptureDelay by bind<BadgeImage>(R.id.bi_capture_delay)
    private val btnNextCam by bind<ImageButton>(R.id.btn_next_cam)
    private val btnPreviewsCam by bind<ImageButton>(R.id.btn_previews_cam)
    internal val txtCameraId by bind<TextView>(R.id.txt_camera_id)
    private val imgThumbnail by bind<ImageView>(R.id.img_thumbnail)
    internal val txtFileName by bind<TextView>(R.id.txt_file_name)

    private val ensureMsg by bindString(R.string.ensure_camera_leveled)
    private val leveledMsg by bindString(R.string.camera_leveled)

    private val red by bindColor(R.color.color_red)
    private val yellow by bindColor(R.color.color_yellow)
    private val gray by bindColor(R.color.color_gray)
    private val counterLayout by bind<ConstraintLayout>(R.id.counter_layout)
    internal val txtCounter: TextView by bind<TextView>(R.id.txt_counter)
    internal val txtCounterMsg by bind<TextView>(R.id.txt_counter_msg)
    internal val txtLivePreviewDisc by bind<TextView>(R.id.txt_live_preview_disc)

    /**
     * refreshView averages the values held here and in verticalQ to position bgImage.
     */
    internal val horizontalQ = LinkedList<Double>()
    internal val verticalQ = LinkedList<Double>()
    /**
     * Holds the monitor, preview and Wi-Fi poll subscriptions. initCamera and resetCamera call
     * clear rather than dispose, so the container stays usable for the next connection. Only
     * onDestroy disposes it.
     */
    private val disposables = CompositeDisposable()
    /**
     * onCreate replaces this with VIDEO_START before the activity first resumes.
     */
    private var currentState = TIME_LAPSE_START
    /**
     * Filled with priority and intervals in startUpdateLocation before it is used for the settings
     * check and for updates.
     */
    private val locationRequest = LocationRequest()
    /**
     * Stays null until requestLocationUpdate runs. stopUpdateLocation returns early while it is
     * null.
     */
    private var locationCallback: LocationCallback? = null
    private lateinit var locationClient: FusedLocationProviderClient

    /**
     * Seeded by startPollingWifiInfo and then overwritten with each polled rssi for the matching
     * SSID.
     */
    private var signalStrengthRSSI: Int = 0

    /**
     * The SSID currently polled; startPollingWifiInfo compares against it to skip duplicate polls.
     */
    private var signalStrengthSSID: String = ""

    // Reads the live state of the preview switch; writes update both the switch and the stored flag
    internal var isInPreviewMode = false
        get() = btnPreviewSwitch.checked
        set(value) {
            btnPreviewSwitch.checked = value
            field = value
        }

    /**
     * While true, startPreviewIfNeeded does nothing. stopRecording sets it back to false once the
     * camera confirms the stop.
     */
    internal var recording = false

    /**
     * At most one connection dialog exists at a time; this is nulled whenever that dialog is
     * dismissed from this class.
     */
    internal var connectionModal: ActionModal? = null
    /**
     * Set by initCamera and cleared by resetCamera, so each connection sets up its monitors once.
     */
    private var isCameraInitialized: Boolean = false
    /**
     * stopTimelapse disposes it without nulling it.
     */
    internal var timelapseTimer: Disposable? = null
    /**
     * The single player-state subscription; startPreviewIfNeeded reuses it instead of subscribing
     * again while it is live.
     */
    private var previewDisposable: Disposable? = null
    /**
     * Reference to the live Wi-Fi info poll, also held in disposables.
     */
    private var pollWifiInfo: Disposable? = null

    /**
     * Reused by startPreviewIfNeeded when a loading dialog is already showing, and nulled whenever
     * the preview plays, pauses, stops or finishes loading.
     */
    private var loadingPreviewModal: ModalBase? = null

    internal var isInBackground = false
    /**
     * Remembers whether the preview was on when the exposure screen opened, so closing that screen
     * can restart it.
     */
    private var didPreviewBeforeHidden: Boolean = false
    private lateinit var flickerView: ImageView
    /**
     * Ticks the elapsed-time counter during recording or time-lapse.
     */
    private var timeCountTimer: Disposable? = null
    /**
     * Non-null only while a countdown is pending; stopCountDown uses that as its sign that there
     * is something to cancel.
     */
    internal var countDownTimer: Disposable? = null
    /**
     * Set by changeLens. While it is true, player state updates in startPreviewIfNeeded are
     * ignored.
     */
    internal var changingLens = false
    /**
     * Dismissed with state loss allowed in onStop.
     */
    internal var wifiModal: ModalBase? = null


    /**
     * The camera event subscription is made before initWifiConnection can call
     * VuzeManager.connect. setState(VIDEO_START) comes last, after the views and bottom bar are
     * wired. When connected and in another mode, it also asks the camera to switch to video.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_main)

        initDrawer()
        initCameraConnection()
        initWifiConnection()
        initLevelingView()
        initBottomBar()
        initView()
        setState(VIDEO_START)

    }

    /**
     * Only the location-settings resolution started in startUpdateLocation comes back here.
     * Location updates resume only when the user accepted; any other result leaves location off.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_LOCATION_UPDATE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        requestLocationUpdate()
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        isInBackground = false

    }

    /**
     * The delay badge is re-read from Pref on every resume, using yellow in photo state and red
     * otherwise. initThumbnail runs after startPreviewIfNeeded and loads a thumbnail only when no
     * preview is running.
     */
    override fun onResume() {
        super.onResume()

        if (currentState == STILL) {
            parseNextCaptureDelay(Pref.pictureCaptureDelay, yellow)
        } else {
            parseNextCaptureDelay(Pref.videoCaptureDelay, red)
        }
        validateCameraConnection()
        startPreviewIfNeeded()
        initThumbnail()
        checkSettings()
    }

    /**
     * The lateinit observers are disposed directly, so onCreate must have assigned them.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        mainObserver.dispose()
        wifiObserver.dispose()
        stopCountDown()
        stopPreviewIfNeeded()
        VuzeManager.disconnect()
        previewDisposable?.dispose()
        previewDisposable = null
    }

    /**
     * Location updates, the preview and any pending countdown all stop while the activity is not
     * visible. The Wi-Fi dialog is dismissed with state loss allowed, because the instance state
     * may already be saved at this point.
     */
    override fun onStop() {
        super.onStop()
        isInBackground = true
        stopUpdateLocation()
        pausePreview()
        stopCountDown()
        wifiModal?.dismissAllowingStateLoss()
    }

    /**
     * Does nothing unless a countdown is pending. When one is, it cancels the countdown and the
     * elapsed counter and brings back the bottom bar and start button that startCountDownIfNeeded
     * hid.
     */
    private fun stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer?.dispose()
            countDownTimer = null
            hideCounterView()
            timeCountTimer?.dispose()
            timeCountTimer = null
            bottomBar.show()
            btnStart.show()
        }
    }

    private fun initView() {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        btnExposureSetting.setOnClickListener { showExposureScreen() }
        // Stores the inverse of the switch's current checked value as the live-preview preference.
        // togglePreview then pauses or starts based on that same checked value.
        btnPreviewSwitch.setOnClickListener {
            Pref.appSetting.livePreview = !btnPreviewSwitch.checked
            Pref.commit()
            togglePreview()
        }
        btnPreviewSwitch.checked = Pref.appSetting.livePreview
        btnSetting.setOnClickListener { showSettingScreen() }
        btnGallery.setOnClickListener { showGalleryScreen() }
        // Nothing happens without a valid Wi-Fi and camera connection; validateCameraConnection
        // shows the connection dialog instead.
        btnStart.setOnClickListener {
            if (validateCameraConnection()) {
                when (currentState) {
                    TIME_LAPSE_STOP -> stopTimelapse()
                    TIME_LAPSE_START -> startTimelapse()
                    VIDEO_STOP -> stopRecording()


                    VIDEO_START -> startRecording()
                    STILL -> takePicture()
                }
            }
        }
        // Lenses are stepped by two in either direction; changeLens wraps the result into 0..7.
        btnPreviewsCam.setOnClickListener {
            changeLens(VuzeManager.camera.selectedLens - 2)
        }
        btnNextCam.setOnClickListener {
            changeLens(VuzeManager.camera.selectedLens + 2)
        }
        enableMenu(true)
        btnCloseMenu.setOnClickListener { drawerLayout.closeDrawer(Gravity.START) }

        flickerView = ImageView(this@MainActivity)
        flickerView.setBackgroundColor(Color.WHITE)
        flickerView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        flickerView.alpha = .3f
        // Swipes act only while the preview is visible, that is, when its alpha is 1. Only
        // horizontal travel over 200 px counts; velocity is not used. From x 600 to x 350 the
        // travel is 250 right-to-left, so the lens index goes up by two. A left-to-right swipe of
        // the same length goes down by two.
        val detector = GestureDetector(this@MainActivity, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                if (cameraPreview.getAlpha() == 1f) {

                    if (e1 == null || e2 == null) {
                        return false
                    }
                    if ((e1.x - e2.x) > 200) {
                        changeLens(VuzeManager.camera.selectedLens + 2)
                        return true
                    } else if ((e2.x - e1.x) > 200) {
                        changeLens(VuzeManager.camera.selectedLens - 2)
                        return true
                    }
                }
                return false
            }
        })
        // Clickable is switched off by the leveling panel while it samples, and back on when the
        // panel closes.
        cameraPreview.setClickable(true)
        cameraPreview.setOnTouchListener(GestureTouchListener(detector))
    }

    private fun showGalleryScreen() {
        if (validateCameraConnection()) {
            startActivity(Intent(this@MainActivity, GalleryActivity::class.java))
            drawerLayout.closeDrawer(Gravity.START)
        }
    }

    /**
     * Shows a loading dialog and marks the lens change so that player updates are ignored
     * meanwhile. On error, and in the finally handler, the dialog is dismissed and the IMU icon is
     * refreshed; a successful result is ignored. Wrapping examples: index 0 minus 2 gives -2, and
     * (-2 + 8) % 8 = 6. Index 7 plus 2 gives 9, and 17 % 8 = 1.
     */
    private fun changeLens(lens: Int) {
        val loading = showLoading(this, drawerLayout, getString(R.string.loading_switch_sensor))
        val block = LensSwitchLoadingDismisser(this, loading)
        changingLens = true
        // Wrap the lens index into the 0..7 range
        val wrappedLens = (lens + 8) % 8
        VuzeManager.setSelectedLens(wrappedLens).sub(supportFragmentManager, drawerLayout,
                onSuccess = LensSwitchResultIgnorer(),
                onError = {
                    block()
                    changeIndicatorImage()
                },
                finallyHandler = LensSwitchFinallyHandler { block(); changeIndicatorImage() })
    }


    /**
     * Each of the four lens constants gets its own icon and offset. The offsets move the icon's
     * level marks by 5 along x or y. A lens matching none of the four leaves the icon as it was.
     * With no preview, a neutral icon with zero offsets is shown.
     */
    private fun changeIndicatorImage() {
        if (isInPreviewMode) {

            when (VuzeManager.camera.selectedLens) {
                VuzeCamera.FRONT -> {
                    imgImuStatus.setXOffset(0)
                    imgImuStatus.setYOffset(5)
                    imgImuStatus.setImageResource(R.drawable.ic_imu_front)
                }
                VuzeCamera.RIGHT -> {
                    imgImuStatus.setXOffset(-5)
                    imgImuStatus.setYOffset(0)
                    imgImuStatus.setImageResource(R.drawable.ic_imu_right)
                }
                VuzeCamera.LEFT -> {
                    imgImuStatus.setXOffset(5)
                    imgImuStatus.setYOffset(0)
                    imgImuStatus.setImageResource(R.drawable.ic_imu_left)
                }
                VuzeCamera.BACK -> {
                    imgImuStatus.setXOffset(0)
                    imgImuStatus.setYOffset(-5)
                    imgImuStatus.setImageResource(R.drawable.ic_imu_back)
                }
            }
        } else {
            imgImuStatus.setImageResource(R.drawable.ic_imu_no_preview)
            imgImuStatus.setXOffset(0)
            imgImuStatus.setYOffset(0)
        }
    }

    /**
     * Refuses to start without available storage. Otherwise the counter text turns red and
     * RecordingStarter runs after the stored video delay, or at once when that delay is 0.
     */
    private fun startRecording() {
        if (!VuzeManager.camera.storage.isAvailable) {
            showNoSDCardWarning()
            return
        }

        txtCounterMsg.setTextColor(red)
        startCountDownIfNeeded(Pref.videoCaptureDelay.toLong(), RecordingStarter(this))

    }

    /**
     * When stopRecord returns null nothing happens. On success, every capture-time change is
     * undone and the preview and thumbnail are refreshed. On error only the bottom bar is
     * re-enabled, so the state stays VIDEO_STOP.
     */
    private fun stopRecording() {
        VuzeManager.stopRecord()?.sub(supportFragmentManager, drawerLayout,
                onSuccess = {
                    recording = false
                    setState(VIDEO_START)
                    hideCounterView()
                    txtLivePreviewDisc.hide()
                    timeCountTimer?.dispose()
                    timeCountTimer = null
                    startPreviewIfNeeded()
                    initThumbnail()
                    keepScreenAlive(false)
                    enableMenu(true)
                    bottomBar.isEnabled = true
                    recording = false

                },
                onError = {
                    bottomBar.isEnabled = true
                })

    }

    private fun takePicture() {
        if (!VuzeManager.camera.storage.isAvailable) {
            showNoSDCardWarning()
            return
        }

        // Photos use the picture delay; there is no counter colour change here, unlike video and
        // time-lapse.
        startCountDownIfNeeded(Pref.pictureCaptureDelay.toLong(), PictureTaker(this))

    }

    /**
     * The menu is locked and the preview stopped before the countdown begins. The counter shows a
     * count of 0, and time-lapse uses the picture delay, not the video one.
     */
    private fun startTimelapse() {
        if (!VuzeManager.camera.storage.isAvailable) {
            showNoSDCardWarning()
            return
        }

        enableMenu(false)
        txtCounterMsg.setTextColor(yellow)
        txtCounterMsg.setText(getString(R.string.timelapse_count, 0))

        stopPreviewIfNeeded()
        startCountDownIfNeeded(Pref.pictureCaptureDelay.toLong(), TimelapseStarter(this))
    }

    /**
     * Returns the state to TIME_LAPSE_START, undoes everything startTimelapse changed, and brings
     * back the preview and thumbnail.
     */
    internal fun stopTimelapse() {
        timelapseTimer?.dispose()
        timeCountTimer?.dispose()
        timeCountTimer = null
        setState(TIME_LAPSE_START)
        hideCounterView()
        startPreviewIfNeeded()
        initThumbnail()
        keepScreenAlive(false)
        enableMenu(true)

    }

    /**
     * Any earlier ticker is disposed first, so only one counter updates the text. Each tick adds
     * the interval's count to recordTime before formatting.
     */
    internal fun startCountTime(recordTime: Long = 0L) {
        txtCounter.setText(getFormattedTime(recordTime))
        timeCountTimer?.dispose()
        timeCountTimer = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    txtCounter.setText(getFormattedTime(recordTime + it))
                }
    }

    /**
     * DateUtils.formatElapsedTime gives "01:05" for 65 seconds and "1:02:05" for 3725.
     */
    private fun getFormattedTime(elapsedSeconds: Long): String {
        return DateUtils.formatElapsedTime(elapsedSeconds)
    }

    /**
     * Runs afterBlock after intervalSeconds, showing a descending counter. A delay of zero or less
     * runs it at once. While counting, the bottom bar and start button are hidden; they are
     * restored shortly after afterBlock runs. stopCountDown does the same if the countdown is cancelled.
     */
    private fun startCountDownIfNeeded(intervalSeconds: Long, afterBlock: () -> Unit) {
        if (intervalSeconds > 0) {
            showCounterView()
            txtCounterMsg.setText("")
            bottomBar.hide()
            btnStart.hide()
            txtCounter.setText(intervalSeconds.toString())
            // The first tick comes one second after the start, then one per second.
            // CountDownConsumer gets the start value and afterBlock.
            countDownTimer = Observable.interval(1, 1L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CountDownConsumer(this, intervalSeconds, afterBlock))
        } else {
            afterBlock()
        }
    }

    /**
     * The counter takes the place of the badge, exposure and preview buttons and the thumbnail.
     * hideCounterView reverses exactly these views, and the bottom bar and start button are
     * handled by the callers.
     */
    internal fun showCounterView() {
        imgDashboardBg.hide()
        counterLayout.show()
        biCaptureDelay.hide()
        btnExposureSetting.hide()
        btnPreviewSwitch.hide()
        imgThumbnail.hide()
        txtFileName.hide()
    }

    internal fun hideCounterView() {
        imgDashboardBg.show()
        counterLayout.hide()
        btnPreviewSwitch.show()
        btnExposureSetting.show()
        biCaptureDelay.show()
        imgThumbnail.show()
        txtFileName.show()
    }

    /**
     * Lays a white overlay at 30% alpha over the whole screen and removes it after 120 through
     * dispatchAfterOnUiThread.
     */
    internal fun flickerScreen() {
        drawerLayout.addView(flickerView)
        dispatchAfterOnUiThread(120) {
            drawerLayout.removeView(flickerView)
        }
    }

    /**
     * The preview is hidden by alpha, not visibility. The fling handler checks alpha == 1 to tell
     * whether the preview is on screen.
     */
    private fun showPreviews() {
        cameraPreview.setAlpha(1f)
        imgDashboardBg.hide()
        btnNextCam.show()
        btnPreviewsCam.show()
    }

    private fun hidePreview() {
        cameraPreview.setAlpha(0f)
        imgDashboardBg.show()
        btnNextCam.hide()
        btnPreviewsCam.hide()
    }

    /**
     * Also runs when the player is paused and the switch is off. The preview is hidden at once,
     * and stopCameraPreview waits for the first player state that passes PreviewStoppedPredicate.
     * When stop() returns null, only the immediate hide happens.
     */
    private fun stopPreviewIfNeeded() {
        if (isInPreviewMode ||
                Player.state == PlayerState.PAUSED) {
            isInPreviewMode = false
            hidePreview()

            cameraPreview.stop()
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.filter(PreviewStoppedPredicate)?.firstElement()
                    ?.subscribe {
                        stopCameraPreview()
                    }
                    ?.apply { disposables.add(this) }
        }
    }

    /**
     * Only asks the player to pause. The view changes happen in pauseCameraPreview, when the
     * subscription in startPreviewIfNeeded sees the PAUSED state.
     */
    private fun pausePreview() {
        if (isInPreviewMode) {
            cameraPreview.pause()?.subscribe()?.apply { disposables.add(this) }
        }
    }

    /**
     * Runs only while connected and not recording, when either the camera is not previewing or the
     * switch is off, and only if forced or the live-preview preference is on. force lets the
     * switch and the exposure screen start a preview while the preference is off.
     */
    internal fun startPreviewIfNeeded(force: Boolean = false) {
        if (VuzeManager.isConnected &&
                (!VuzeManager.camera.isPreviewing || !isInPreviewMode) &&
                !recording &&
                (force || Pref.appSetting.livePreview)) {
            // A loading dialog that is already showing is passed back to showLoading instead of
            // opening a second one.
            loadingPreviewModal = if (loadingPreviewModal == null) {
                showLoading(this, drawerLayout, getString(R.string.loading_preview))
            } else {
                showLoading(this, drawerLayout, loadingPreviewModal!!)
            }
            val ipAddress = WifiConnectionManager.ipAddress
            val playbackUrl = cameraPreview.startPlaying(ipAddress)
            // While an earlier subscription is still live it keeps handling player states. The new
            // playback stream is only subscribed for its first element, and then the method
            // returns.
            if (previewDisposable != null &&
                    !previewDisposable!!.isDisposed) {
                playbackUrl?.firstElement()?.subscribe()
                return
            } // to makes sure we have only one preview play back list
            // Maps player states to view changes. PLAYING shows the preview. STOPPED,
            // CONNECTION_ERROR, RELEASED and PAUSED hide it, and any other state only refreshes
            // the IMU icon. The finally handler always clears the loading dialog.
            previewDisposable = playbackUrl?.sub(supportFragmentManager, drawerLayout,
                    onSuccess = { state: PlayerState ->
                        if (!changingLens) {
                            when (state) {
                                PlayerState.PLAYING -> playCameraPreview()
                                PlayerState.STOPPED,
                                PlayerState.CONNECTION_ERROR,
                                PlayerState.RELEASED,
                                PlayerState.PAUSED -> pauseCameraPreview()
                                else -> {}
                            }
                            changeIndicatorImage()
                        }
                    },
                    finallyHandler = {
                        loadingPreviewModal?.dismiss()
                        loadingPreviewModal = null
                        true
                    })
            previewDisposable?.apply { disposables.add(this) }
        }
    }

    /**
     * Keeps the screen on only while the preview is actually playing.
     */
    private fun playCameraPreview() {
        showPreviews()
        isInPreviewMode = true
        loadingPreviewModal?.dismiss()
        loadingPreviewModal = null
        keepScreenAlive(true)
    }

    private fun pauseCameraPreview() {
        hidePreview()
        isInPreviewMode = false
        loadingPreviewModal?.dismiss()
        loadingPreviewModal = null
        keepScreenAlive(false)
    }

    /**
     * The same as pauseCameraPreview, plus a thumbnail reload, since initThumbnail only loads once
     * the preview is off.
     */
    private fun stopCameraPreview() {
        hidePreview()
        isInPreviewMode = false
        loadingPreviewModal?.dismiss()
        loadingPreviewModal = null
        keepScreenAlive(false)
        initThumbnail()
    }

    private fun initBottomBar() {
        // Mode names arrive as plain strings; any other string changes nothing. Returning to VIDEO
        // while the camera is recording gives VIDEO_STOP, so the button offers stop. The
        // time-lapse flag in Pref is set along with the state.
        bottomBar.setOnModeChangeListener {
            when (it) {
                "VIDEO" -> {
                    setState(if (VuzeManager.camera.state == VuzeCamera.State.RECORDING) VIDEO_STOP else VIDEO_START)
                    Pref.inTimelapseMode = false
                }
                "PHOTO" -> {
                    setState(STILL)
                    Pref.inTimelapseMode = false
                }
                "TIME LAPSE" -> {
                    setState(TIME_LAPSE_START)
                    Pref.inTimelapseMode = true
                }
            }
        }
    }

    /**
     * Only STILL and VIDEO_START restyle the delay badge, set its tap handler and request a camera
     * mode. VIDEO_STOP only swaps the button image. The two time-lapse states only update
     * currentState.
     */
    internal fun setState(state: @AppState Int) {
        currentState = state
        when (state) {
            VIDEO_STOP -> {
                btnStart.setImageResource(R.drawable.ic_stop_video)
            }
            STILL -> {
                btnStart.setImageResource(R.drawable.ic_take_photo)
                biCaptureDelay.setBadgeColor(yellow)
                biCaptureDelay.setTextColor(Color.BLACK)
                parseNextCaptureDelay(Pref.pictureCaptureDelay, yellow)
                // Each tap advances the stored delay through Pref.setNextPictureDelay and shows
                // the returned value.
                biCaptureDelay.setOnClickListener {
                    parseNextCaptureDelay(Pref.setNextPictureDelay(), yellow)
                }
                changeCameraMode(VuzeCamera.MODE_STILL)
            }
            VIDEO_START -> {
                btnStart.setImageResource(R.drawable.ic_start_video)
                biCaptureDelay.setBadgeColor(red)
                biCaptureDelay.setTextColor(Color.WHITE)
                parseNextCaptureDelay(Pref.videoCaptureDelay, red)
                biCaptureDelay.setOnClickListener {
                    parseNextCaptureDelay(Pref.setNextVideoDelay(), red)
                }
                changeCameraMode(VuzeCamera.MODE_VIDEO)

            }


        }
    }


    /**
     * Does nothing when disconnected or when the camera is already in the requested mode. The
     * bottom bar is disabled so no other mode change can start meanwhile. If setCameraMode returns
     * null, the run block undoes the dialog and the lock. On success the settings indicators and
     * the preview are refreshed.
     */
    private fun changeCameraMode(mode: Int) {
        if (VuzeManager.isConnected && VuzeManager.camera.mode != mode) {
            val loading = showLoading(this, drawerLayout, getString(R.string.loading_processing), true)
            bottomBar.isEnabled = false
            VuzeManager.setCameraMode(mode)?.sub(supportFragmentManager, drawerLayout,
                    onSuccess = {
                        bottomBar.isEnabled = true
                        checkSettings()
                        loading.dismiss()
                        startPreviewIfNeeded()
                    }, onFinish = { bottomBar.isEnabled = true }, finallyHandler = LoadingViewDismisser(loading)) ?: run {
                loading.dismiss()
                bottomBar.isEnabled = true
            }
        }


    }

    /**
     * 0 shows "OFF" on gray. Any other value shows the number in the given colour, with white text
     * on red and black text on other colours. For example, 3 with yellow gives a yellow "3" in
     * black text.
     */
    private fun parseNextCaptureDelay(newVal: Int, color: Int) {
        if (newVal == 0) {
            biCaptureDelay.setBadge("OFF")
            biCaptureDelay.setBadgeColor(gray)
            biCaptureDelay.setTextColor(Color.WHITE)
        } else {
            biCaptureDelay.setBadge(newVal.toString())
            biCaptureDelay.setBadgeColor(color)
            biCaptureDelay.setTextColor(if (color == red) Color.WHITE else Color.BLACK)
        }
    }

    /**
     * The panel blurs dashboardBg behind it. The drag helper works on the dashboard and watches
     * its top edge, so a pull from the top can open the panel. The IMU icon is made clickable so
     * it can toggle the panel.
     */
    private fun initLevelingView() {
        refreshView()
        levelView.setBlurredView(dashboardBg)
        callBack = ViewDragCallBack()
        val mDragger = ViewDragHelper.create(dashboard, callBack)
        mDragger.setEdgeTrackingEnabled(ViewDragHelper.EDGE_TOP)
        callBack.mDragger = mDragger
        levelView.setDragHelper(mDragger)
        dashboard.setOnTouchListener(DragHelperTouchListener(mDragger))
        imgImuStatus.isClickable = true
        imgImuStatus.isFocusable = true
        imgImuStatus.setOnClickListener {
            callBack.toggleLevelView()
        }
    }

    /**
     * The averaged readings place the level marks. The message switches to the leveled text only
     * when bgImage reports itself aligned.
     */
    internal fun refreshView() {

        bgImage.setHorizontalLevel(horizontalQ.calculateQueueAverage())
        bgImage.setVerticalLevel(verticalQ.calculateQueueAverage())
        txtLeveledMessage.text = if (bgImage.isAligned()) leveledMsg else ensureMsg
    }

    /**
     * The sum is divided by the queue size; an empty queue gives 0.0 / 0, which is NaN.
     */
    private fun Queue<Double>.calculateQueueAverage(): Double {
        return toTypedArray().fold(0.0) { acc, d -> acc + d } / size
    }

    /**
     * With Wi-Fi up and no camera link, it calls connect and then checks again at once. It returns
     * true only if the link is up by that second check, and then also dismisses any open
     * connection dialog. In every other case it returns false and shows one non-cancelable dialog,
     * unless a fragment with that tag or a stored dialog already exists.
     */
    internal fun validateCameraConnection(): Boolean {
        if (WifiConnectionManager.isWifiConnected() && !VuzeManager.isConnected) {
            VuzeManager.connect()
        }
        if (WifiConnectionManager.isWifiConnected() && VuzeManager.isConnected) {
            connectionModal?.let {
                it.dismiss()
                connectionModal = null
            }
            return true
        } else {
            val tag = getString(R.string.connection_tag)
            if (supportFragmentManager.findFragmentByTag(tag) == null && connectionModal == null) {
                connectionModal = Modal.action(getString(R.string.connection_error_title),
                        "" + getString(R.string.connection_msg))
                        .addAction(Modal.Action(getString(R.string.connect), ValidateCameraModal(this)))
                        .addAction(Modal.Action(getString(R.string.exit), {
                            it.dismissAllowingStateLoss()
                            connectionModal = null
                            finishAffinity()
                            true
                        }))
                        .show(drawerLayout, supportFragmentManager, tag) as ActionModal
                connectionModal!!.isCancelable = false

            }

        }
        return false
    }

    private fun initCameraConnection() {
        // VuzeManager.observer is subscribed on the IO scheduler and handled on the main thread.
        mainObserver = VuzeManager.observer
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(CameraEventHandler(this))
    }

    /**
     * Shares the tag-based modal mechanism with the SD and connection dialogs, and vibrates before
     * showing.
     */
    internal fun showWarning(title: String, msg: String, tag: String) {
        vibrate()
        Modal.action(title,
                msg,
                Modal.WARNING)
                .addGotItAction()
                .show(drawerLayout, supportFragmentManager, tag)

    }

    /**
     * The same VibrateAction goes down two version-gated paths: fromApi with O, and toApi with
     * N_MR1.
     */
    @SuppressLint("NewApi")
    private fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        fromApi(Build.VERSION_CODES.O, VibrateAction(vibrator))
        toApi(Build.VERSION_CODES.N_MR1) {
            VibrateAction(vibrator).vibrate()
        }
    }

    /**
     * setSDCardStatus dismisses this dialog by the same tag once storage reports available.
     */
    private fun showNoSDCardWarning() {
        Modal.action(getString(R.string.no_sd), getString(R.string.no_sd_info), Modal.WARNING)
                .addGotItAction()
                .show(drawerLayout, supportFragmentManager, getString(R.string.warning_sd_tag))
    }

    /**
     * Each Wi-Fi state passing WifiConnectedPredicate rechecks the camera link. The direct call
     * covers the state at startup, before any event arrives.
     */
    private fun initWifiConnection() {
        wifiObserver = WifiConnectionManager.wifiStateObserver
                .filter(WifiConnectedPredicate)
                .sub(supportFragmentManager, drawerLayout, onSuccess = {
                    validateCameraConnection()
                })
        validateCameraConnection()
    }

    private fun initDrawer() {
        // The transparent scrim leaves the blurred drawer visible. Every slide step invalidates
        // the drawer so its blur is redrawn for the new position.
        drawerLayout.setScrimColor(Color.TRANSPARENT)
        drawer.setBlurredView(dashboard)
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {

            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                drawer.invalidate()
            }

            override fun onDrawerClosed(drawerView: View) {

            }

            override fun onDrawerOpened(drawerView: View) {

            }
        })
    }

    /**
     * Runs once per connection. Clearing disposables first drops the monitors of any earlier
     * connection. It then starts power, SD and IMU sampling, syncs the camera clock, starts
     * location, preview and thumbnail, and hides the disconnected indicator.
     */
    internal fun initCamera() {
        if (!isCameraInitialized) {
            isCameraInitialized = true
            disposables.clear()
            monitorPower()
            monitorSDCard()
            monitorLevel()
            updateCameraTime()
            startUpdateLocation()
            startPreviewIfNeeded()
            initThumbnail()
            imgConnectionStatus.hide(true)
        }

    }

    /**
     * The placeholder and empty name are set first, so they remain when no thumbnail is loaded.
     * The media lookup runs only when no preview is playing. A chain of filter, map and flatMap
     * steps goes from the camera's media folder list to a single thumbnail file, which Glide then
     * loads. An empty folder or file list is filtered out, which ends the chain early.
     */
    internal fun initThumbnail() {
        imgThumbnail.setOnClickListener { showGalleryScreen() }
        imgThumbnail.setImageResource(R.drawable.ic_thumnail_placeholder)
        txtFileName.text = getString(R.string.empty)
        if (!isInPreviewMode && !VuzeManager.camera.isPreviewing) {
            VuzeManager.getMediaFolders()
                    .filter(NonEmptyFolderListFilter())
                    .map(NewestFolderPicker())
                    .flatMap(FolderFilesLoader())
                    .filter(NonEmptyFileListFilter())
                    .map(FirstFilePicker())
                    .flatMap(FileThumbnailLoader(this))
                    .sub(supportFragmentManager, drawerLayout, onSuccess = { thumbnail ->
                        Glide.with(this)
                                .load(Uri.fromFile(thumbnail))
                                .into(imgThumbnail)
                    }, finallyHandler = ThumbnailDisabled)
        }
    }

    private fun startUpdateLocation() {
        // High accuracy, an interval of 30000 and a fastest interval of 3000, in milliseconds as
        // LocationRequest takes them.
        locationRequest.run {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            interval = 30000
            fastestInterval = 3000
        }
        locationClient = LocationServices.getFusedLocationProviderClient(this)
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        // On success, updates start right away. A resolvable failure opens the system dialog,
        // whose answer comes back in onActivityResult. Other failures leave location off.
        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
                .addOnSuccessListener {
                    requestLocationUpdate()
                }
                .addOnFailureListener {
                    when ((it as ApiException).statusCode) {
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                            val locationSettingException = it as ResolvableApiException
                            locationSettingException.startResolutionForResult(this, REQUEST_LOCATION_UPDATE)
                        }
                        else -> {

                        }
                    }
                }
    }

    /**
     * No permission check is made here; the lint warning is suppressed.
     */
    @SuppressLint("MissingPermission")
    private fun requestLocationUpdate() {
        // Each fix is logged and, while the camera is connected, sent to it on a new thread. The
        // result and any error are dropped.
        val updateCameraLocation = { it: Location ->
            d(this, "${it.latitude} | ${it.longitude} | ${it.altitude}")
            if (VuzeManager.isConnected) {
                VuzeManager.setLastPosition(it.latitude, it.longitude, it.altitude)!!
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(CameraLocationConsumer, ErrorIgnoringConsumer)
            }
        }
        // The last known location is sent once, before periodic updates begin.
        locationClient.lastLocation
                .addOnSuccessListener(LocationUpdateListener(updateCameraLocation))
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                locationResult ?: return
                for (location in locationResult.locations) {
                    updateCameraLocation(location)
                }
            }

            // Once location is reported available, updates are removed again.
            override fun onLocationAvailability(availability: LocationAvailability?) {
                availability ?: return
                if (availability.isLocationAvailable) {
                    stopUpdateLocation()
                }

            }
        }
        locationClient.requestLocationUpdates(locationRequest, locationCallback, null)
    }

    /**
     * When disabled, the menu button has no click handler and the drawer stays locked closed, so
     * neither a tap nor a swipe opens it.
     */
    internal fun enableMenu(enable: Boolean) {
        if (enable) {
            btnMenu.setOnClickListener { drawerLayout.openDrawer(Gravity.START) }
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            btnMenu.setOnClickListener(null)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    /**
     * locationCallback is not nulled after removal, so later calls remove it again.
     */
    private fun stopUpdateLocation() {
        locationCallback ?: return
        locationClient.removeLocationUpdates(locationCallback)

    }

    private fun updateCameraTime() {
        val cal = Calendar.getInstance()
        val currentLocalTimeMillis = cal.timeInMillis
        // getOffset gives the zone offset in milliseconds at this instant, daylight saving
        // included. For a zone two hours ahead of UTC it is 7200000, so the value sent is 7200
        // seconds above the current Unix time.
        val utcOffsetMillis = cal.timeZone.getOffset(currentLocalTimeMillis)
        // The camera clock takes local wall-clock time in seconds
        val utcTimeSecondsSinceEpoc = (currentLocalTimeMillis + utcOffsetMillis) / 1000L
        val time = VuzeManager.setCameraTime(utcTimeSecondsSinceEpoc)
        time?.sub(supportFragmentManager, drawerLayout, onSuccess = CameraTimeResultIgnorer)
    }

    /**
     * Samples the camera's storage every MONITOR_INTERVAL. The subscription lives in disposables,
     * so resetCamera and initCamera drop it.
     */
    private fun monitorSDCard() {
        disposables.add(VuzeManager.sampleSDCard(MONITOR_INTERVAL)
                .sub(supportFragmentManager, drawerLayout,
                        onSuccess = { setSDCardStatus(it) }))
    }

    /**
     * The icon is updated before the first sample. The sample's xAccel drives the vertical level
     * and yAccel the horizontal one.
     */
    private fun monitorLevel() {
        changeIndicatorImage()
        disposables.add(VuzeManager.sampleImu(MONITOR_INTERVAL)
                .sub(supportFragmentManager,
                        drawerLayout,
                        onSuccess = {
                            imgImuStatus.setVerticalLevel(it.xAccel)
                            imgImuStatus.setHorizontalLevel(it.yAccel)
                        }))
    }

    private fun monitorPower() {
        disposables.add(VuzeManager.samplePower(MONITOR_INTERVAL)
                .sub(supportFragmentManager,
                        drawerLayout,
                        onSuccess = { setPowerStatus(it) }))
    }

    /**
     * Puts the dashboard back into its disconnected look and clears isCameraInitialized so the
     * next initCamera runs in full. The level panel is closed if open, and the status indicators
     * are reset through null values. The final validateCameraConnection may show the connection
     * dialog.
     */
    internal fun resetCamera() {
        Log.i("MainActivity", "reset camera")
        stopPreviewIfNeeded()
        stopPollingWifiInfo()
        disposables.clear()
        isCameraInitialized = false
        txtCameraId.text = ""
        hideCounterView()
        timeCountTimer?.dispose()
        timeCountTimer = null
        imgConnectionStatus.show()
        imgImuStatus.reset()
        imgImuStatus.setImageResource(R.drawable.ic_imu_disconnected)
        imgThumbnail.setImageResource(R.drawable.ic_thumnail_placeholder)
        if (callBack.isLevelViewOpen) {
            callBack.toggleLevelView()
        }
        txtFileName.text = ""
        setPowerStatus(null)
        setSDCardStatus(null)
        checkSettings()
        validateCameraConnection()
    }

    /**
     * A null or unavailable storage shows the off icon with percentage -1. Otherwise the free
     * share is rounded to a whole percent: 12 free of 64 gives 18.75, which rounds to 19 and shows
     * the 33 icon. Values outside 0..100 match no branch and keep the previous icon. The
     * low-memory dialog is dismissed only above 5%.
     */
    private fun setSDCardStatus(cameraStorage: CameraStorage?) {
        if (cameraStorage == null ||
                !cameraStorage.isAvailable) {

            imgSdStatus.setPercentage(-1)
            imgSdStatus.setImage(R.drawable.ic_sd_off)
        } else {
            (supportFragmentManager.findFragmentByTag(getString(R.string.warning_sd_tag)) as ModalBase?)?.dismiss()
            val percentage = Math.round((cameraStorage.freeSpace.toDouble() / cameraStorage.capacity * 100)).toInt()
            if (percentage > 5) {
                (supportFragmentManager.findFragmentByTag(getString(R.string.warning_low_memory_tag)) as ModalBase?)?.dismiss()
            }
            imgSdStatus.setPercentage(percentage)
            when (percentage) {
                in 0..5 -> {
                    imgSdStatus.setImage(R.drawable.ic_sd_low)
                }
                in 6..33 -> {
                    imgSdStatus.setImage(R.drawable.ic_sd_33)
                }
                in 34..90 -> {
                    imgSdStatus.setImage(R.drawable.ic_sd_66)
                }
                in 91..100 -> {
                    imgSdStatus.setImage(R.drawable.ic_sd_100)
                }
            }
        }
    }

    /**
     * null shows the off icon with percentage -1. On charger the charging icon is shown and the
     * power warning is dismissed. Otherwise the level picks an icon: 20 gives the 25 icon. A level
     * of 0 or above 100 matches no branch and keeps the previous icon.
     */
    private fun setPowerStatus(cameraPower: CameraPower?) {

        if (cameraPower == null) {
            imgBatteryStatus.setPercentage(-1)
            imgBatteryStatus.setImage(R.drawable.ic_battery_off)
        } else {
            imgBatteryStatus.setPercentage(cameraPower.level)
            // Source 1 means the camera is charging
            if (cameraPower.source == CameraPower.CHARGER) {
                imgBatteryStatus.setImage(R.drawable.ic_battery_charging)
                (supportFragmentManager.findFragmentByTag(getString(R.string.warning_power_tag)) as ModalBase?)?.dismiss()
            } else {
                when (cameraPower.level) {
                    in 1..7 -> {
                        imgBatteryStatus.setImage(R.drawable.ic_battery_low)
                    }
                    in 8..25 -> {
                        imgBatteryStatus.setImage(R.drawable.ic_battery_25)
                    }
                    in 26..50 -> {
                        imgBatteryStatus.setImage(R.drawable.ic_battery_50)
                    }
                    in 51..90 -> {
                        imgBatteryStatus.setImage(R.drawable.ic_battery_75)
                    }
                    in 91..100 -> {
                        imgBatteryStatus.setImage(R.drawable.ic_battery_100)
                    }
                }
            }

        }
    }

    /**
     * Time-lapse reads the still exposure slot, and any unknown state falls back to video. In AUTO
     * mode with no exposure set for that slot, the link-lens preference is turned off before the
     * indicators are drawn. When disconnected, all four indicators are hidden.
     */
    internal fun checkSettings() {
        if (VuzeManager.isConnected) {
            val currentLensMode = when (currentState) {
                TIME_LAPSE_START,
                TIME_LAPSE_STOP -> CameraExposure.STILL
                VIDEO_START,
                VIDEO_STOP -> CameraExposure.VIDEO
                STILL -> CameraExposure.STILL
                else -> CameraExposure.VIDEO
            }
            val exposureMode = VuzeManager.camera.exposure[currentLensMode]?.exposureMode
            when (exposureMode) {
                CameraExposure.AUTO -> {
                    if (!VuzeManager.camera.isExposureSet(currentLensMode)) {
                        Pref.linkLens = false
                    }
                }

            }

            imgLinkStatus.show()
            imgLinkStatus.checked = Pref.linkLens
            imgExposureStatus.show()
            imgExposureStatus.checked = VuzeManager.camera.isExposureSet(currentLensMode)
            imgSetting.show()
            imgSetting.checked = exposureMode == CameraExposure.MANUAL
            imgRecMode.show()
            imgRecMode.checked = VuzeManager.camera.recSetting.fps == CameraRecSetting.FPS_60
        } else {
            imgLinkStatus.hide(true)
            imgExposureStatus.hide(true)
            imgSetting.hide(true)
            imgRecMode.hide(true)
        }
    }

    /**
     * Chooses from the switch's current checked value. Starting is forced, so it works even with
     * the live-preview preference off.
     */
    private fun togglePreview() {
        if (isInPreviewMode) {
            pausePreview()
        } else {
            startPreviewIfNeeded(true)
        }
    }

    private fun showSettingScreen() {
        if (validateCameraConnection()) {
            startActivity(Intent(this@MainActivity, SettingActivity::class.java))
            drawerLayout.closeDrawer(Gravity.START)
        }


    }

    /**
     * Video states pass 1 and STILL passes 0 under the fragment's state key; time-lapse passes no
     * value. If the preview was on when the screen opened, dismissing it restarts the preview with
     * force.
     */
    private fun showExposureScreen() {
        if (validateCameraConnection()) {
            val fragment = ExposureSettingFragment()
            fragment.arguments = Bundle().apply {
                when (currentState) {
                    VIDEO_STOP, VIDEO_START -> putInt("ExposureSettingFragment.state", 1)
                    STILL -> putInt("ExposureSettingFragment.state", 0)
                }
            }
            didPreviewBeforeHidden = isInPreviewMode
            Modal.wizard(fragment)
                    .setOnDialogDismissCallback {
                        if (didPreviewBeforeHidden) {
                            didPreviewBeforeHidden = false
                            startPreviewIfNeeded(true)
                        }
                    }
                    .show(null, supportFragmentManager, "exposure")
        }

    }

    /**
     * Keeps one WifiInfo poll per SSID. A repeat call for the SSID already being polled returns
     * early. The SSID reported by WifiInfo is compared as it comes, quotes included, so ssid
     * must be given in that same form.
     */
    internal fun startPollingWifiInfo(ssid: String, rssi: Int = 0) {
        // A poll that is still live for the same SSID is kept as it is. A different SSID, or a
        // finished poll, replaces the old one.
        if ((pollWifiInfo != null &&
                        !pollWifiInfo!!.isDisposed) &&
                ssid == signalStrengthSSID) {
            return
        } // Already started polling this ssid
        stopPollingWifiInfo()
        signalStrengthSSID = ssid
        signalStrengthRSSI = rssi

        WifiConnectionManager.pollWifiInfo()
                .filter(SsidPredicate(ssid))
                .subscribe {
                    signalStrengthRSSI = it.rssi
                    // calculateSignalLevel with 100 levels gives 0 to 99, which the log prints as
                    // a percentage.
                    Log.v(TAG, "wifi strength ${it.ssid}: ${it.rssi}dB ${WifiManager.calculateSignalLevel(it.rssi, 100)}%")

                }
                .apply {
                    disposables.add(this)
                    pollWifiInfo = this
                }

    }

    /**
     * CompositeDisposable.remove also disposes the subscription it removes, so this stops the poll
     * as well as forgetting it.
     */
    private fun stopPollingWifiInfo() {
        if (pollWifiInfo != null) {
            disposables.remove(pollWifiInfo!!)
            pollWifiInfo = null
        }
    }

    companion object {
        private const val TAG = "MainActivity"
        private const val MONITOR_INTERVAL = 5000L
        /**
         * Request code for the location settings resolution, matched in onActivityResult.
         */
        private const val REQUEST_LOCATION_UPDATE = 666
        const val TIME_LAPSE_STOP = 1
        const val TIME_LAPSE_START = 2
        const val VIDEO_STOP = 3
        const val VIDEO_START = 4
        const val STILL = 5

        /**
         * Marks an Int as one of the five state constants above; it is kept in source only and
         * used on setState's parameter type.
         */
        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        annotation class AppState
    }

    /**
     * Drag callback for the leveling panel. isLevelViewOpen records whether the panel is slid open
     * or closed, and disposable is its own IMU sampling subscription, separate from the activity's
     * disposables.
     */
    inner class ViewDragCallBack() : ViewDragHelper.Callback() {
        private var disposable: Disposable? = null
        internal var isLevelViewOpen = false
        lateinit var mDragger: ViewDragHelper
        internal val activity = this@MainActivity

        /**
         * Closing also stops the panel's IMU sampling. Opening does not start it; that waits until
         * the slide comes to rest in onViewDragStateChanged.
         */
        fun toggleLevelView() {
            if (isLevelViewOpen) {
                closeView()
                if (disposable != null && !disposable!!.isDisposed) {
                    disposable?.dispose()
                }
            } else {
                openView()
            }
        }

        /**
         * Anchors the panel's top to the dashboard's top and slides it to y 0.
         */
        private fun openView() {
            isLevelViewOpen = true
            val layoutParams = levelView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topToTop = R.id.dashboard
            layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET
            levelView.layoutParams = layoutParams
            mDragger.smoothSlideViewTo(levelView, 0, 0)
        }

        /**
         * Re-anchors the panel above dashboard_bg and slides it up by its own height, out of view.
         */
        private fun closeView() {
            isLevelViewOpen = false
            val layoutParams = levelView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET
            layoutParams.bottomToTop = R.id.dashboard_bg
            levelView.layoutParams = layoutParams
            mDragger.smoothSlideViewTo(levelView, 0, -levelView.height)
        }

        /**
         * Starting a drag stops sampling. When motion ends, an open panel starts leveling and a
         * closed one makes the preview clickable again.
         */
        override fun onViewDragStateChanged(state: Int) {
            when (state) {
                ViewDragHelper.STATE_DRAGGING -> {
                    if (disposable != null && !disposable!!.isDisposed) {
                        disposable?.dispose()
                    }
                }
                ViewDragHelper.STATE_IDLE -> {
                    if (isLevelViewOpen) {
                        startLeveling()
                    } else {
                        cameraPreview.setClickable(true)
                    }
                }
                else -> {
                }
            }
        }


        /**
         * Only the leveling panel can be dragged.
         */
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return child === levelView
        }


        /**
         * Keeps the panel's top between minus its height and 0. With a height of 400, a proposed
         * top of 50 becomes 0 and -500 becomes -400.
         */
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            return Math.max(-child.height, Math.min(top, 0))
        }

        /**
         * A drag starting at the top edge captures the panel even when the touch is not on it.
         */
        override fun onEdgeDragStarted(edgeFlags: Int, pointerId: Int) {
            mDragger.captureChildView(levelView, pointerId)
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            ViewCompat.postInvalidateOnAnimation(levelView)
        }

        /**
         * closeFactor is the visible share of the panel. With a height of 400 and a top of -150 it
         * is 250 / 400 = 0.625. Any downward velocity opens the panel and any upward velocity
         * closes it. At zero velocity it opens only when more than half is visible.
         */
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val closeFactor = ((releasedChild.height + releasedChild.top).toFloat()) / releasedChild.height
            if (yvel > 0 || (yvel == 0f && closeFactor > .5)) {
                openView()
            } else {
                closeView()
            }

        }

        /**
         * Every position in the helper's child search resolves to the panel, so its hit test only
         * ever considers that view.
         */
        override fun getOrderedChildIndex(index: Int): Int {
            return dashboard.indexOfChild(levelView)
        }

        /**
         * Runs only with a valid connection. Preview clicks are turned off so touches on the
         * preview do not act while leveling. The IMU is sampled every 120, and each sample goes to
         * LevelingSampleHandler with this callback.
         */
        private fun startLeveling() {
            if (validateCameraConnection()) {
                cameraPreview.setClickable(false)
                disposable = VuzeManager.sampleImu(120L)
                        .sub(supportFragmentManager,
                                drawerLayout,
                                onSuccess = LevelingSampleHandler(this))
            }
        }
    }
}
