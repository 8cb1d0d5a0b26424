/*
 * Runs a time-lapse that takes one picture on each tick of a timer with a period of
 * Pref.timelapseInterval seconds. The subscription is kept in activity.timelapseTimer, and ticks
 * are handled on the main thread. Any failed capture calls stopTimelapse.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.keepScreenAlive
import com.pelverex.vuzecamera.helpers.setting.Pref
import com.pelverex.vuzecamera.helpers.sub

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

/**
 * Start the timelapse function
 *
 * @property activity MainActivity
 */
internal class TimelapseStarter(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.showCounterView()
        activity.txtCounter.text = activity.getString(R.string.time_counter)
        activity.keepScreenAlive(true)
        // The start button stops the time-lapse from here on, also before the first shot.
        activity.setState(MainActivity.TIME_LAPSE_STOP)
        // Observable.interval emits tick 0 only after one full period, so with an interval of 5
        // the first shot comes at 5 s and tick 1 comes at 10 s.
        activity.timelapseTimer = Observable.interval(Pref.timelapseInterval.toLong(), TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { timeLapseProgress ->
                if (timeLapseProgress == 1L) {
                    // The time count starts on the second tick, not the first.
                    activity.startCountTime()
                }
                // When takePicture returns null, that tick takes no picture and the timer keeps
                // running.
                VuzeManager.takePicture()?.let {
                    it.sub(activity.supportFragmentManager, activity.drawerLayout, { _ ->
                        activity.txtCounterMsg.text = activity.getString(R.string.timelapse_count, timeLapseProgress + 1)
                    }, error = {
                        activity.stopTimelapse()
                        return@sub true
                    })
                }
            }
    }
}
