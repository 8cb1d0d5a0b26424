/*
 * Requests camera info from the camera. The nested Response parses the reply and, on return code
 * 0, writes the firmware version, hardware version and serial number onto the camera's CameraInfo,
 * then emits it. Any other code errors the subject with the code's name. The request and the
 * response are handled by separate BaseMessage subclasses.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.General.Platform.Platform
import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.CameraInfo
import com.pelverex.vuze.dal.VuzeCamera
import io.reactivex.subjects.Subject

class CameraInfoMessage : BaseMessage() {

    override fun getCameraMessage(camera: VuzeCamera): Core.Message {
        val getCameraInfoMessage = Platform.GetCameraInfo.newBuilder().build()
        return buildMessage(CAMERA_GET_CAMERA_INFO, getCameraInfoMessage.toByteString())
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {

            val response = Platform.GetCameraInfo.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                // The fields are set on the object that camera.cameraInfo returns, and that same
                // object is what gets emitted.
                val cameraInfo = camera.cameraInfo
                cameraInfo.fwVersion = CameraInfo.FWVersion(response.fwVersion)
                cameraInfo.hwVersion = response.hwVersion
                cameraInfo.serialNumber = response.serialNo
                
                emitter.onNext(cameraInfo)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
