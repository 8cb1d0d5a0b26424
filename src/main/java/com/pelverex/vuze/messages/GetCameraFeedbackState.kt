/*
 * Queries the camera's audio and light feedback settings and stores each as a boolean on the
 * camera. Only the sound flag is emitted.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Hevu.HevuFix
import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera
import io.reactivex.subjects.Subject

class GetCameraFeedbackState : BaseMessage() {

    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val getFeedback = HevuFix.GetFeedbackState.newBuilder().build()
        return buildMessage(HEVU_GET_FEEDBACK, getFeedback.toByteString())
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = HevuFix.GetFeedbackState.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                // Identity comparison works here because enum constants are singletons. Any state
                // other than ON gives false.
                camera.sound = response.audioFeedbackState === HevuFix.FeedbackState.ON
                camera.light = response.lightFeedbackState === HevuFix.FeedbackState.ON
                // Subscribers receive only the sound flag, so the light setting must be read from
                // camera.light.
                emitter.onNext(camera.sound)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }

}
