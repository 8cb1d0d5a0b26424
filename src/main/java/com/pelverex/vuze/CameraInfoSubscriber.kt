/*
 * Handles the camera-info reply during connection: a firmware version that passes the minimum
 * check moves on to the record-status query, whose RecordStatusConsumer later calls onSetupReply
 * for each setup answer; any other version reports an error and disconnects.
 */
package com.pelverex.vuze

import com.pelverex.vuze.VuzeManager.MIN_SUPPORTED_VERSION
import com.pelverex.vuze.VuzeManager.camera
import com.pelverex.vuze.VuzeManager.disconnect
import com.pelverex.vuze.VuzeManager.getRecordStatus
import com.pelverex.vuze.VuzeManager.observer
import com.pelverex.vuze.dal.CameraEvent
import com.pelverex.vuze.dal.CameraInfo
import com.pelverex.vuze.dal.VuzeCamera
import io.reactivex.functions.Consumer

internal class CameraInfoSubscriber(val onSetupReply: () -> Unit): Consumer<CameraInfo> {
    override fun accept(info: CameraInfo) {
        if (info.fwVersion.isValidVersion(MIN_SUPPORTED_VERSION)) {
            getRecordStatus()?.subscribe(RecordStatusConsumer(this))
        } else {
            // Major version 1 gets its own legacy error code, and every other rejected version
            // gets the general one.
            if (info.fwVersion.major == 1) {
                observer.onNext(CameraEvent(camera, VuzeCamera.ERROR_UNSUPPORTED_VERSION_LEGACY))
            } else {
                observer.onNext(CameraEvent(camera, VuzeCamera.ERROR_UNSUPPORTED_VERSION))
            }
            disconnect()
        }
    }
}
