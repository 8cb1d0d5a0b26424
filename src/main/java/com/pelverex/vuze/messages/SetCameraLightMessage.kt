/*
 * Builds a feedback request that switches the camera's light on or off, following the value of
 * camera.light at the time the message is built.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Hevu.HevuFix
import com.pelverex.vuze.dal.VuzeCamera

class SetCameraLightMessage(): BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val feedback = HevuFix.SetFeedback.newBuilder()
            .setType(HevuFix.FeedbackType.LIGHT)
            .setState(if(camera.light) HevuFix.FeedbackState.ON else HevuFix.FeedbackState.OFF)
            .build()

        return buildMessage(HEVU_SET_FEEDBACK, feedback.toByteString())
    }
}
