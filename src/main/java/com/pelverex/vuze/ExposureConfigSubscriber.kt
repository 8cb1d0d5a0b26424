package com.pelverex.vuze

import com.pelverex.vuze.VuzeManager.dispatchMessageSync
import com.pelverex.vuze.dal.CameraExposure
import com.pelverex.vuze.dal.ExposureSetting
import com.pelverex.vuze.messages.GetExposureConfigMessage
import com.pelverex.vuze.messages.GetExposureModeMessage
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref

/**
 * Fills the camera's exposure model from four separate queries and completes only after
 * every one of them has answered.
 */
internal object ExposureConfigSubscriber : ObservableOnSubscribe<Int> {
    override fun subscribe(e: ObservableEmitter<Int>) {
        // Boxed so that all the consumers below increment one shared count.
        val answered = Ref.IntRef()
        answered.element = 0

        // Completes once all four exposure queries have answered
        val onFinish = CheckIfFinishCallback(answered, e)

        // Any failing query errors the whole stream, and the count then can never reach four.
        (dispatchMessageSync(GetExposureConfigMessage(CameraExposure.VIDEO)) as Observable<ExposureSetting>).subscribe(VideoSettingConsumer(onFinish), VideoSettingErrorConsumer(e))
        (dispatchMessageSync(GetExposureConfigMessage(CameraExposure.STILL)) as Observable<ExposureSetting>).subscribe(StillSettingConsumer(onFinish), StillSettingErrorConsumer(e))
        (dispatchMessageSync(GetExposureModeMessage(CameraExposure.VIDEO)) as Observable<ExposureSetting>).subscribe(VideoExposureModeConsumer(onFinish), VideoExposureModeErrorConsumer(e))
        (dispatchMessageSync(GetExposureModeMessage(CameraExposure.STILL)) as Observable<ExposureSetting>).subscribe(StillExposureModeConsumer(onFinish), StillExposureModeErrorConsumer(e))
    }
}
