/*
 * Timer task that dispatches the same message again on each scheduled run.
 */
package com.pelverex.vuze

import com.pelverex.vuze.messages.BaseMessage

import java.util.TimerTask

class VuzeManagerSamplingTask internal constructor(private val message: BaseMessage) : TimerTask() {
    override fun run() {
        VuzeManager.dispatch(message)
    }
}
