/*
 * When a sampling stream is disposed, cancels the wrapper's timer and removes the stream's entry
 * from the sample map by id.
 */
package com.pelverex.vuze

import com.pelverex.vuze.messages.BaseMessage

import io.reactivex.functions.Action

internal class VuzeManagerSamplingCancelAction(private val wrapper: VuzeManager.SamplingWrapper, private val message: BaseMessage) : Action {
    override fun run() {
        wrapper.timer.cancel()
        VuzeManager.sampleObservables.remove(message.sampleId)
    }
}
