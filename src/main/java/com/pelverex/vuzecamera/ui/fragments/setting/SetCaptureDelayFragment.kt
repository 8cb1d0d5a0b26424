/*
 * Lets the user pick a photo delay and a video delay from four fixed choices (0, 5, 10, 20) in a
 * modal step, and saves them only when Done is pressed. onStart loads both stored values, checks
 * the matching radio buttons, then records each later change in pictureDelay and videoDelay. The
 * positive action writes both fields to Pref and dismisses the modal, while Cancel leaves Pref
 * unchanged.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.setting.Pref
import com.pelverex.vuzecamera.ui.views.modals.Modal

class SetCaptureDelayFragment : Modal.Step() {
    private val rgPhotoCaptureDelay by bind<RadioGroup>(R.id.rg_photo_capture_delay)
    private val rgVideoCaptureDelay by bind<RadioGroup>(R.id.rg_video_capture_delay)
    /**
     * One table serves both directions: it turns a stored delay into the button to check, and a
     * checked button id back into a delay.
     */
    private val delayMap = hashMapOf(
        R.id.rb_delay_off to 0,
        R.id.rb_delay_5 to 5,
        R.id.rb_delay_10 to 10,
        R.id.rb_delay_20 to 20
    )
    /**
     * Picks are staged here rather than written to Pref, so they are only kept if Done runs.
     */
    private var pictureDelay: Int = 0
    private var videoDelay: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_capture_delay, container, false)
    }

    override fun onStart() {
        super.onStart()

        pictureDelay = Pref.pictureCaptureDelay
        videoDelay = Pref.videoCaptureDelay

        // The stored delay must equal one of the map's values, because first throws when nothing
        // matches; a stored 10 checks rb_delay_10.
        rgVideoCaptureDelay.check(delayMap.entries.first { it.value == videoDelay }.key)
        rgVideoCaptureDelay.setOnCheckedChangeListener { _, checkedId ->
            videoDelay = delayMap[checkedId]!!
        }
        rgPhotoCaptureDelay.check(delayMap.entries.first { it.value == pictureDelay }.key)
        rgPhotoCaptureDelay.setOnCheckedChangeListener { _, checkedId ->
            pictureDelay = delayMap[checkedId]!!
        }
    }

    override val title get() = getString(R.string.capture_delay)

    override val positiveAction: Modal.Action?
        get() = Modal.Action(getString(R.string.done), {
            Pref.pictureCaptureDelay = pictureDelay
            Pref.videoCaptureDelay = videoDelay
            modal?.dismiss()
            true
        })

    override val negativeAction: Modal.Action? get() = Modal.Action(getString(R.string.cancel), {true})

    override val nextStep: Modal.Step? get() = null
}
