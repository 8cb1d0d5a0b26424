/*
 * Asks the camera to run a firmware upgrade from the image file named by VuzeCamera.UPDATE_FILE.
 * The nested Response emits the return code on success, or errors the subject with the code's name
 * otherwise.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.General.FwUpgrade.Fwupgrade
import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera
import io.reactivex.subjects.Subject

class FWUpgradeMessage : BaseMessage() {

    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val doUpgrade = Fwupgrade.DoUpgrade.newBuilder()
                .setImageFile(VuzeCamera.UPDATE_FILE)
                .build()
        return buildMessage(CAMERA_UPGRADE_WF, doUpgrade.toByteString())
    }

    class Response : BaseMessage() {

        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Fwupgrade.DoUpgrade.Response.parseFrom(message.data)
            // Only code 0 counts as success, so the value emitted here is always 0.
            if (response.ret.number == 0) {
                emitter.onNext(response.ret.number)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
