/*
 * Presents a modal step with radio groups for recording bitrate, anti-flicker and video frame
 * rate. Each map links a radio button id to a camera value. onStart checks the button for the
 * camera's current value, and Done reads the checked ids back through the same maps before calling
 * VuzeManager.setRecordSetting.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RadioGroup

import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.helpers.show
import com.pelverex.vuzecamera.helpers.sub
import com.pelverex.vuzecamera.ui.views.modals.Modal

class RecSettingFragment : Modal.Step() {
    private val rbBitrate: RadioGroup by bind(R.id.rb_bitrate)
    private val rbAntiflicker: RadioGroup by bind(R.id.rb_antiflicker)
    private val rbVideoMode: RadioGroup by bind(R.id.rb_video_mode)
    private val progAction: ProgressBar by bind(R.id.prog_action)

    /**
     * The bitrate codes here are 0 and 2. Code 1 has no button and is Done's fallback.
     */
    private val bitrateMap = hashMapOf(
        R.id.rb_bitrate_80 to 0,
        R.id.rb_bitrate_120 to 2
    )

    private val antiflickerMap = hashMapOf(
        R.id.rb_antiflicker_50 to 2,
        R.id.rb_antiflicker_60 to 1
    )

    /**
     * The frame rates are stored in thousandths, so 30000 is 30 fps.
     */
    private val videoModeMap = hashMapOf(
        R.id.rb_video_mode_30fps to 30000,
        R.id.rb_video_mode_60fps to 60000
    )

    override val title: String get() = getString(R.string.record_setting)

    override val negativeAction: Modal.Action? get() = Modal.Action(getString(R.string.cancel)) { true }

    override val positiveAction: Modal.Action? get() = Modal.Action(getString(R.string.done)) action@ { modal ->
        val bitrate = bitrateMap[rbBitrate.checkedRadioButtonId] ?: 1
        val antiflicker = antiflickerMap[rbAntiflicker.checkedRadioButtonId] ?: 2
        val fps = videoModeMap[rbVideoMode.checkedRadioButtonId] ?: 30000

        progAction.show()

        // Only the second lambda passed to sub dismisses the modal and hides the progress bar.
        // view!! throws if the view has already been destroyed.
        VuzeManager.setRecordSetting(bitrate, antiflicker, fps)?.sub(childFragmentManager, view!!, value@ {}, {
            modal.dismiss()
            progAction.hide()
        })

        // Returning false, unlike Cancel's true, leaves dismissal to that lambda.
        false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_rec_setting, container, false)

    override fun onStart() {
        super.onStart()

        // A camera value missing from its map (e.g. the normal bitrate) leaves its group unchecked
        // (-1), so Done sends that group's default.
        rbBitrate.check(bitrateMap.entries.firstOrNull { it.value == VuzeManager.camera.recSetting.bitrate }?.key ?: -1)

        // For example, a camera anti-flicker value of 2 checks the 50 button, and Done reads 2
        // back.
        rbAntiflicker.check(antiflickerMap.entries.firstOrNull { it.value == VuzeManager.camera.recSetting.antiflicker }?.key ?: -1)

        rbVideoMode.check(videoModeMap.entries.firstOrNull { it.value == VuzeManager.camera.recSetting.fps }?.key ?: -1)
    }

    override val nextStep: Modal.Step? = null
}
