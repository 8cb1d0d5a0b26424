package com.pelverex.vuze

import com.pelverex.vuze.dal.CameraEvent
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.ObservableEmitter

import kotlin.jvm.internal.Ref

internal class CheckIfFinishCallback(private val count: Ref.IntRef, private val emitter: ObservableEmitter<Int>) : Function0<Unit> {
    override fun invoke() {
        // Locks on the manager so concurrent replies neither miss nor double the count of four;
        // every reply emits event 200.
        synchronized(VuzeManager) {
            VuzeManager.observer.onNext(CameraEvent(VuzeManager.camera, VuzeCamera.EVENT_EXPOSURE_CHANGED))
            count.element++ //after each property response increment by 1
            if (count.element == 4) { //after all properties are set, emit and call onComplete
                emitter.onNext(0)
                emitter.onComplete()
            }
        }
    }
}
