package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuzecamera.helpers.dispatchAfterOnUiThread
import com.pelverex.vuzecamera.helpers.show

import io.reactivex.functions.Consumer

/**
 * Count down from specified interval in
 * seconds
 *
 * @property activity MainActivity
 * @property intervalSeconds Long
 * @property afterBlock () -> Unit
 */
internal class CountDownConsumer(private val activity: MainActivity, private val intervalSeconds: Long, private val afterBlock: () -> Unit) : Consumer<Long> {
    override fun accept(tick: Long) {
        // tick counts from 0; with intervalSeconds 3, ticks 0 to 3 show 3 to 0, and tick 4
        // ends.
        val current = intervalSeconds - tick
        if (current >= 0) {
            activity.txtCounter.text = current.toString()
        } else {
            // The timer is disposed before afterBlock runs, so no later tick reaches this branch.
            activity.countDownTimer!!.dispose()
            activity.countDownTimer = null
            afterBlock()
            // Show the bar and start button again shortly after the countdown ends
            500L.dispatchAfterOnUiThread {
                activity.bottomBar.show()
                activity.btnStart.show()
            }
        }
    }
}
