package com.pelverex.vuze

import com.pelverex.vuze.VuzeManager.camera
import com.pelverex.vuze.VuzeManager.dispatchMessageSync
import com.pelverex.vuze.dal.ExposureSetting
import com.pelverex.vuze.messages.GetExposureConfigMessage
import com.pelverex.vuze.messages.GetExposureModeMessage
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref

/**
 * Fills the camera's four exposure fields from four separate queries and completes only after
 * every one of them has answered.
 */
internal object ExposureConfigSubscriber : ObservableOnSubscribe<Int> {
    override fun subscribe(e: ObservableEmitter<Int>) {
        // Boxed so that all the lambdas below increment one shared count.
        val remaining = Ref.IntRef()
        remaining.element = 0

        // Completes once all four exposure queries have answered
        val onFinish = {
            remaining.element++
            if (remaining.element == 4) {
                e.onComplete()
            }
        }

        // Any failing query errors the whole stream, and the count then can never reach four.
        val onError = { t: Throwable ->
            e.onError(t)
        }

        val onIostBandwidth = { v: ExposureSetting ->
            camera.iostBandwidth = v
            onFinish()
        }

        val onBandwidth = { v: ExposureSetting ->
            camera.bandwidth = v
            onFinish()
        }

        val onIost = { v: ExposureSetting ->
            camera.iostExposureMode = v
            onFinish()
        }

        val onExposure = { v: ExposureSetting ->
            camera.exposureMode = v
            onFinish()
        }

        (dispatchMessageSync(GetExposureConfigMessage(0)) as Observable<ExposureSetting>).subscribe(onBandwidth, onError)
        (dispatchMessageSync(GetExposureConfigMessage(1)) as Observable<ExposureSetting>).subscribe(onIostBandwidth, onError)
        (dispatchMessageSync(GetExposureModeMessage(0)) as Observable<ExposureSetting>).subscribe(onExposure, onError)
        (dispatchMessageSync(GetExposureModeMessage(1)) as Observable<ExposureSetting>).subscribe(onIost, onError)
    }
}
