/*
 * Queries the camera's storage info and, in Response, copies the reply's capacity, free space,
 * filesystem code and speed-class code into camera.storage, then emits it. The no-card and
 * unformatted-card codes still emit storage, flagged unavailable, instead of failing. Any other
 * nonzero code fails the emitter.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.Storage.Raw.Raw

import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class StorageStatusMessage : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message =
            buildMessage(
                    CAMERA_GET_STORAGE_INFO,
                    Raw.QueryInfo.newBuilder().build().toByteString()
            )

    class Response : BaseMessage() {
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Raw.QueryInfo.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                val storage = camera.storage
                storage.capacity = response.capacity
                storage.freeSpace = response.free
                // The enum fields are stored as their numeric codes, not as enum values.
                storage.fsType = response.fs.number
                storage.speedClass = response.speedClass.number
                storage.isAvailable = true
                emitter.onNext(storage)
            } else if (response.ret.number == VuzeCamera.ERROR_NO_SD_CARD || response.ret.number == VuzeCamera.ERROR_SD_CARD_UNFORMATTED) {
                // these codes report the storage as unavailable rather than failing
                camera.storage.isAvailable = false
                // This branch writes only isAvailable; the size and filesystem fields are not
                // touched.
                emitter.onNext(camera.storage)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }

        }
    }
}
