/*
 * Builds a feedback request that turns the camera's audio feedback on or off from camera.sound. It
 * uses the same feedback command as the light setting, with the AUDIO type instead, and its nested
 * Response reports the reply code to the emitter.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Hevu.HevuFix
import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera
import io.reactivex.subjects.Subject

class SetCameraSoundMessage(): BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val feedback = HevuFix.SetFeedback.newBuilder()
            .setType(HevuFix.FeedbackType.AUDIO)
            .setState(if(camera.sound) HevuFix.FeedbackState.ON else HevuFix.FeedbackState.OFF)
            .build()

        return buildMessage(HEVU_SET_FEEDBACK, feedback.toByteString())
    }

    class Response(): BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = HevuFix.SetFeedback.Response.parseFrom(message.data)

            when(response.ret.number) {
                // Code 0 is emitted as the value; any other code ends the subject with an error.
                0 -> emitter.onNext(response.ret.number)
                else -> emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
