/*
 * Provides a modal step for adjusting photo or video exposure on a four-lens camera: it streams a
 * live preview, lets the user pick a lens tile, and sends EV compensation or manual ISO and
 * shutter commands through VuzeManager to the selected lens's exposure sensor, or to all sensors
 * when lenses are linked. onCreate records whether a preview was already running, onStart reads
 * the mode argument and builds the views, initView wires the controls and starts the preview, and
 * onDetach stops the preview only if it was not running before. The lens choice lives in the
 * selected flags of degreeMap and in selectedSensor, which setLinkImage keeps in step with
 * Pref.linkLens. Lookup tables translate between control ids or slider positions and camera
 * values, and getKeyForValue turns camera values back into controls.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import android.animation.Animator
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.graphics.drawable.BitmapDrawable
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuze.dal.CameraExposure
import com.pelverex.vuze.dal.ExposureSetting
import com.pelverex.vuze.helpers.SimpleBitmapPool
import com.pelverex.vuze.player.Player
import com.pelverex.vuze.views.CameraPreviewView
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.WifiConnectionManager
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.bindColor
import com.pelverex.vuzecamera.helpers.dispatchAfterOnUiThread
import com.pelverex.vuzecamera.helpers.keepScreenAlive
import com.pelverex.vuzecamera.helpers.show
import com.pelverex.vuzecamera.helpers.sub
import com.pelverex.vuzecamera.helpers.toDP
import com.pelverex.vuzecamera.helpers.setting.Pref
import com.pelverex.vuzecamera.ui.views.modals.Modal
import com.pelverex.vuzecamera.ui.views.modals.ModalBase
import com.pelverex.vuzecamera.ui.views.setting.Slider
import io.reactivex.disposables.CompositeDisposable
import java.text.DecimalFormat

class ExposureSettingFragment : Modal.Step() {
    /**
     * Ties a preview tile to the lens index sent to setSelectedLens, the exposure sensor id used
     * for exposure commands and an icon angle; selected is mutable, and after handleSurfaceTap
     * exactly one entry in degreeMap has it set.
     */
    internal data class ViewToLens(val sensor: Int, val exposureSensor: Int, val deg: Float, var selected: Boolean = false)

    companion object {
        const val PHOTO = 0
        const val VIDEO = 1
        /**
         * Argument key holding PHOTO or VIDEO; onStart reads it into state, and a bundle without
         * the key yields 0, which is PHOTO.
         */
        const val STATE = "ExposureSettingFragment.state"

        @Retention(AnnotationRetention.SOURCE)
        annotation class State
    }

    /**
     * Saved-state key for cameraPreviewBefore, so a recreated fragment keeps the original answer
     * instead of seeing the preview it started itself.
     */
    private val STATE_PREVIEW = "state_preview"

    @State
    internal var state: Int = PHOTO

    override val title: String
        get() = if (state == PHOTO) getString(R.string.photo_exposure) else getString(R.string.video_exposure)
    override val nextStep: Modal.Step?
        get() = null
    override val positiveAction: Modal.Action?
        get() = Modal.Action(getString(R.string.done), ExposurePositiveAction)
    override val negativeAction: Modal.Action?
        get() = Modal.Action(getString(R.string.cancel), ExposureNegativeAction)

    internal val exposureParentView: ConstraintLayout by bind(R.id.exposure_parent_view)
    internal val cameraPreview: CameraPreviewView by bind(R.id.camera_preview)
    private val cam1Preview: ImageView by bind(R.id.cam1_preview)
    internal val cam2Preview: ImageView by bind(R.id.cam2_preview)
    internal val cam3Preview: ImageView by bind(R.id.cam3_preview)
    internal val cam4Preview: ImageView by bind(R.id.cam4_preview)
    private val camDirection: ImageButton by bind(R.id.cam_direction)
    private val imgLinkStatus: ImageView by bind(R.id.img_link_status)
    internal val sliderExposure: Slider by bind(R.id.slider_exposure)
    internal val swAutoManual: Switch by bind(R.id.sw_auto_manual)
    private val rbStillShutterSpeed: RadioGroup by bind(R.id.rb_still_shutter_speed)
    private val rbStillIso: RadioGroup by bind(R.id.rb_still_iso)
    private val rbVideoShutterSpeed: RadioGroup by bind(R.id.rb_video_shutter_speed)
    private val rbVideoIso: RadioGroup by bind(R.id.rb_video_iso)
    private val btnReset: Button by bind(R.id.btn_reset)
    internal val exposureSliderSetting: View by bind(R.id.exposure_slider_setting)
    internal val exposurePhotoManual: View by bind(R.id.exposure_photo_manual)
    internal val exposureVideoManual: View by bind(R.id.exposure_video_manual)
    internal val icoExposure: ImageView by bind(R.id.ico_exposure)
    private val txtExposureValue: TextView by bind(R.id.txt_exposure_value)

    internal val yellow: Int by bindColor(R.color.color_yellow)
    internal val red: Int by bindColor(R.color.color_red)

    internal val disposables = CompositeDisposable()

    internal var loading: ModalBase? = null
    /**
     * True when the camera was already previewing before this step opened; onDetach then leaves
     * the preview running.
     */
    private var cameraPreviewBefore: Boolean = false
    /**
     * Selects between EV compensation and manual ISO and shutter in applyCurrentValues and
     * setCurrentExposureValues.
     */
    internal var isManual = false
    internal val captureMode: Int
        get() = if (state == PHOTO) CameraExposure.STILL else CameraExposure.VIDEO

    private var exposureSetting: ExposureSetting? = null

    /**
     * Slider position, in thirds of a stop from -6 to 6, to the EV value sent to the camera; for
     * example position 4 shows 1.3 and sends 43.
     */
    private val evCompensationMap = hashMapOf(
            6 to 64, 5 to 53, 4 to 43, 3 to 32, 2 to 21, 1 to 11, 0 to 0,
            -1 to -11, -2 to -21, -3 to -32, -4 to -43, -5 to -53, -6 to -64
    )

    /**
     * Radio id to the gain sent as ISO; rb_iso_400 sends 4.0, and setCurrentExposureValues maps a
     * stored gain back to its id.
     */
    private val isoMap = hashMapOf(
             R.id.rb_iso_100 to 1, R.id.rb_iso_200 to 2, R.id.rb_iso_400 to 4,
            R.id.rb_iso_800 to 8, R.id.rb_iso_1600 to 16
    )

    /**
     * Radio id to the shutter value sent to the camera; the values are unique, so getKeyForValue
     * can reverse the map without collisions.
     */
    private val shutterSpeedMap = hashMapOf(
            R.id.rb_shutter_speed_1000 to 1, R.id.rb_shutter_speed_500 to 2, R.id.rb_shutter_speed_250 to 4,
            R.id.rb_shutter_speed_120 to 8, R.id.rb_shutter_speed_60 to 16, R.id.rb_shutter_speed_30 to 33,
            R.id.rb_shutter_speed_15 to 66, R.id.rb_shutter_speed_8 to 125, R.id.rb_shutter_speed_4 to 250,
            R.id.rb_shutter_speed_2 to 500
    )

    // preview view id -> (lens sensor, exposure sensor, icon rotation)
    private val degreeMap = hashMapOf(
            R.id.cam1_preview to ViewToLens(0, 8, 0f),
            R.id.cam2_preview to ViewToLens(2, 9, 90f),
            R.id.cam4_preview to ViewToLens(6, 11, 180f),
            R.id.cam3_preview to ViewToLens(4, 10, 270f)
    )

    /**
     * Exposure sensor that commands target: 8 to 11 for a single lens, with 8 matching cam1, the
     * first tile selected, or CameraExposure.ALL_SENSORS when linked.
     */
    private var selectedSensor = 8

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exposure_setting, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Reading the argument before initView matters because initView picks colours, the switch
        // source and captureMode from state.
        arguments?.getInt(STATE)?.let {
            state = it
        }

        initView()
        exposureSetting = VuzeManager.camera.exposure[captureMode]?.copy()
    }

    override fun onDetach() {
        super.onDetach()

        // Stops the preview only when it was not running before this step, leaving a preview
        // started elsewhere alone.
        if (!cameraPreviewBefore) VuzeManager.stopPreview()?.subscribe()

        activity?.keepScreenAlive(false)
        // Hands the tile snapshots back to SimpleBitmapPool for reuse.
        listOf(cam1Preview, cam2Preview, cam3Preview, cam4Preview).forEach { img ->
            (img.drawable as? BitmapDrawable)?.bitmap?.let { bitmap ->
                SimpleBitmapPool.put(bitmap)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On first creation the answer comes from the live camera state; after recreation it comes
        // from the saved bundle.
        cameraPreviewBefore = savedInstanceState?.getBoolean(STATE_PREVIEW) ?: (VuzeManager.isConnected && VuzeManager.camera.isPreviewing)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Ends the preview-state and lens-switch subscriptions collected in initPreview and
        // handleSurfaceTap.
        disposables.dispose()
    }

    private fun initView() {
        val stroke = if (state == PHOTO) R.drawable.yellow_border else R.drawable.red_border
        sliderExposure.setProgressColor(if (state == PHOTO) yellow else red)
        cameraPreview.setBackgroundResource(stroke )
        val displayMetrics  = resources.displayMetrics
        // A 2dp padding keeps the coloured border visible around the preview content.
        val padding = 2f.toDP(displayMetrics).toInt()
        cameraPreview.setPadding(padding, padding, padding, padding)

        cam1Preview.setOnClickListener { handleSurfaceTap(it) }
        cam2Preview.setOnClickListener { handleSurfaceTap(it) }
        cam3Preview.setOnClickListener { handleSurfaceTap(it) }
        cam4Preview.setOnClickListener { handleSurfaceTap(it) }
        // Selecting cam1 here marks a degreeMap entry as selected, which setLinkImage needs
        // whenever lenses are unlinked.
        handleSurfaceTap(cam1Preview)

        camDirection.setOnClickListener {
            // Toggles between sending commands to all sensors and to the selected lens only, and
            // persists the choice.
            Pref.linkLens = !Pref.linkLens
            setLinkImage()
        }
        setLinkImage()

        val setViewByState = ApplyExposureMode(this)

        // exposure mode 1 is shown as manual (switch checked)
        swAutoManual.isChecked = when (state) {
            PHOTO -> VuzeManager.camera.exposure.stillSetting.exposureMode == CameraExposure.MANUAL
            VIDEO -> VuzeManager.camera.exposure.videoSetting.exposureMode == CameraExposure.MANUAL
            else -> true
        }
        // Applies the initial mode with no button before the listener is attached, so setting
        // isChecked above does not fire it.
        setViewByState(null, swAutoManual.isChecked)
        swAutoManual.setOnCheckedChangeListener(AutoManualSwitchListener { buttonView, isChecked ->
            setViewByState(buttonView, isChecked)
        })

        val evDecimalFormat = DecimalFormat("#.#")
        // Positions are thirds of a stop, so a slider value of -4 reads -1.3.
        txtExposureValue.text = evDecimalFormat.format(sliderExposure.value / 3)

        sliderExposure.setOnValueChangeListener { value ->
            txtExposureValue.text = evDecimalFormat.format(value / 3)
            // The non-null lookup requires the slider to stay on whole positions between -6 and 6.
            VuzeManager.setEvCompensation(captureMode, selectedSensor, evCompensationMap[value.toInt()]!!)?.run {
                sub(childFragmentManager, view!!, IgnoreEvSliderResult)
            }
        }

        // Defaults are checked before the listeners are attached, so setting them sends no
        // command.
        rbVideoIso.check(R.id.rb_iso_100)
        rbVideoIso.setOnCheckedChangeListener { _, checkId ->
            VuzeManager.setManualExposure(captureMode, selectedSensor, isoMap[checkId]!!.toFloat())?.run {
                sub(childFragmentManager, view!!, IgnoreVideoIsoResult)
            }
        }
        rbVideoShutterSpeed.check(R.id.rb_shutter_speed_60)
        rbVideoShutterSpeed.setOnCheckedChangeListener { _, checkId ->
            VuzeManager.setManualExposure(captureMode, selectedSensor, shutterSpeed = shutterSpeedMap[checkId]!!)?.run {
                sub(childFragmentManager, view!!, IgnoreVideoShutterSpeedResult)
            }
        }

        rbStillIso.check(R.id.rb_iso_100)
        rbStillIso.setOnCheckedChangeListener { _, checkId ->
            VuzeManager.setManualExposure(captureMode, selectedSensor, isoMap[checkId]!!.toFloat())?.run {
                sub(childFragmentManager, view!!, IgnoreStillIsoResult)
            }
        }
        rbStillShutterSpeed.check(R.id.rb_shutter_speed_60)
        rbStillShutterSpeed.setOnCheckedChangeListener { _, checkId ->
            VuzeManager.setManualExposure(captureMode, selectedSensor, shutterSpeed = shutterSpeedMap[checkId]!!)?.run {
                sub(childFragmentManager, view!!, IgnoreStillShutterSpeedResult)
            }
        }

        // Reset handling lives in ResetExposureClickListener, which receives this fragment.
        btnReset.setOnClickListener(ResetExposureClickListener(this))

        // The preview starts last, after every control is wired.
        initPreview()
    }

    /**
     * Re-sends what the controls currently show to selectedSensor: the EV value in auto mode, or
     * ISO then shutter for the current capture mode in manual mode.
     */
    internal fun applyCurrentValues() {
        if (!isManual) {
            VuzeManager.setEvCompensation(captureMode, selectedSensor, evCompensationMap[sliderExposure.value.toInt()]!!)?.run {
                sub(childFragmentManager, view!!, IgnoreReappliedEvResult)
            }
        } else {
            if (captureMode == CameraExposure.STILL) {
                VuzeManager.setManualExposure(captureMode, selectedSensor, isoMap[rbStillIso.checkedRadioButtonId]!!.toFloat())?.run {
                    sub(childFragmentManager, view!!, IgnoreReappliedStillIsoResult)
                }
                VuzeManager.setManualExposure(captureMode, selectedSensor, shutterSpeed = shutterSpeedMap[rbStillShutterSpeed.checkedRadioButtonId]!!)?.run {
                    sub(childFragmentManager, view!!, IgnoreReappliedStillShutterSpeedResult)
                }
            } else {
                VuzeManager.setManualExposure(captureMode, selectedSensor, isoMap[rbVideoIso.checkedRadioButtonId]!!.toFloat())?.run {
                    sub(childFragmentManager, view!!, IgnoreReappliedVideoIsoResult)
                }
                VuzeManager.setManualExposure(captureMode, selectedSensor, shutterSpeed = shutterSpeedMap[rbVideoShutterSpeed.checkedRadioButtonId]!!)?.run {
                    sub(childFragmentManager, view!!, IgnoreReappliedVideoShutterSpeedResult)
                }
            }
        }
    }

    private fun initPreview() {
        // Stored in the loading field rather than a local, so it stays reachable after this method
        // returns.
        loading = Modal.loading(getString(R.string.loading_preview)).show(
                view!!.rootView, childFragmentManager, "loading")
        // The screen stays on while the preview runs; onDetach turns this off.
        activity?.keepScreenAlive(true)

        cameraPreview.startPlaying(WifiConnectionManager.getIpAddress())?.run {
            // Only the first playing event starts the tile capture chain, beginning with lens 2
            // after cam1.
            filter(PlayingStateFilter)
                    .firstElement()
                    ?.sub(childFragmentManager, view!!, {
                        capturePreviews(2, cam1Preview)
                    })
                    ?.run { disposables.add(this) }

            filter(StoppedStateFilter)
                    .firstElement()
                    ?.sub(childFragmentManager, view!!, {
                        // When playback stops while the fragment is resumed, the whole preview
                        // setup runs again, including a new loading modal.
                        if (isResumed) initPreview()
                    })
                    ?.run { disposables.add(this) }
        }
    }

    internal fun capturePreviews(lens: Int, previousView: ImageView) {
        // Waits 2300 ms on the UI thread before running PreviewCaptureStep with the lens and the
        // tile filled before it.
        dispatchAfterOnUiThread(2300, PreviewCaptureStep(this, previousView, lens))
    }

    internal fun captureImage(img: ImageView) {
        with(img) {
            (drawable as? BitmapDrawable)?.bitmap?.let {
                SimpleBitmapPool.put(it)
            }

            setImageBitmap(cameraPreview.surfaceSnapshot())
        }
    }

    private fun setLinkImage() {
        if (Pref.linkLens) {
            imgLinkStatus.setImageResource(R.drawable.ic_linked)
            selectedSensor = CameraExposure.ALL_SENSORS
        } else {
            imgLinkStatus.setImageResource(R.drawable.ic_unlinked)
            // When unlinked, commands follow the selected tile's exposure sensor; first throws if
            // no entry is selected, so a tile must have been tapped before this runs.
            selectedSensor = degreeMap.values.first { it.selected }.exposureSensor
        }
    }

    private fun handleSurfaceTap(v: View) {
        val loading = Modal.loading(getString(R.string.loading_switch_sensor)).show(
                view!!.rootView, childFragmentManager, "switch-lens")

        // Every tile is visited: the tapped one becomes selected and switches the camera lens, a
        // tile that was selected before gets a snapshot of the live preview so it keeps showing
        // its lens, and all non-tapped tiles are shown.
        listOf(cam1Preview, cam2Preview, cam3Preview, cam4Preview).forEach {
            val lens = degreeMap[it.id]!!

            if (v.id == it.id) {
                lens.selected = true
                val disposable = VuzeManager.setSelectedLens(lens.sensor)
                        .sub(childFragmentManager, view!!, IgnoreLensSwitchResult, MovePreviewToTappedTile(lens, it, this, v, loading))
                disposables.add(disposable)
            } else {
                if (lens.selected) {
                    lens.selected = false
                    captureImage(it)
                }
                it.show()
            }
        }

        // With the new selection in place, selectedSensor is recomputed and the controls reload
        // that sensor's stored exposure.
        setLinkImage()
        setCurrentExposureValues()
    }

    internal fun setCurrentExposureValues() {
        VuzeManager.camera.exposure[captureMode]!!.run {
            // Exposure sensors 8 to 11 map to front, right, back and left; any other value falls
            // back to front.
            val sensorValues = when (selectedSensor) {
                8 -> front
                9 -> right
                10 -> back
                11 -> left
                else -> front
            }

            if (!isManual) {
                // Reverses the EV map; a stored 21 puts the slider at 2, and an unknown value puts
                // it at 0.
                sliderExposure.value = evCompensationMap.getKeyForValue(sensorValues.evCompensation, 0).toFloat()
            } else {
                if (captureMode == CameraExposure.VIDEO) {
                    // A stored shutter of 33 checks rb_shutter_speed_30; a value not in the map
                    // checks 1/60.
                    rbVideoShutterSpeed.check(shutterSpeedMap.getKeyForValue(sensorValues.shutterSpeed, R.id.rb_shutter_speed_60))
                    rbVideoIso.check(isoMap.getKeyForValue(sensorValues.sensorGain.toInt(), R.id.rb_iso_100))
                } else {
                    rbStillShutterSpeed.check(shutterSpeedMap.getKeyForValue(sensorValues.shutterSpeed, R.id.rb_shutter_speed_60))
                    rbStillIso.check(isoMap.getKeyForValue(sensorValues.sensorGain.toInt(), R.id.rb_iso_100))
                }
            }
        }

    }

    internal fun animateIconTo(deg: Float) {
        // Turns the difference into a shorter turn: going from 270 to 0 gives -270, replaced by
        // 90, so the icon turns to 360 and is then set to 0.
        var rotation = deg - camDirection.rotation
        if (rotation < -180) {
            rotation = 90f
        } else if (rotation > 180) {
            rotation = -90f
        }

        camDirection.animate()
                .rotationBy(rotation)
                .setDuration(200)
                .setInterpolator(LinearInterpolator())
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        // Snapping to deg at the end keeps the stored rotation equal to deg
                        // instead of an accumulated value such as 360.
                        camDirection.rotation = deg
                    }
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}
                }).start()
    }

    /**
     * Builds a value-to-key map on each call; with duplicate values the last entry wins, and a
     * missing value returns default.
     */
    private fun <K> Map<K, Int>.getKeyForValue(value: Int, default: K) : K {
        val reverseMap = entries.associate { (k,v) -> v to k }
        return reverseMap[value] ?: default
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Persists the first-seen preview state so onCreate can restore it.
        outState.putBoolean(STATE_PREVIEW, cameraPreviewBefore)
    }
}
