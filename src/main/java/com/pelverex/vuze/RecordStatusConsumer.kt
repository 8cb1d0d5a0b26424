/*
 * Finishes connecting once the record status arrives. It announces a state change, then fires the
 * camera setup requests, and each reply notifies the CameraInfoSubscriber through
 * SetupReplyConsumer. After that it marks the manager connected, announces it and starts pinging
 * the socket.
 */
package com.pelverex.vuze

import com.pelverex.vuze.VuzeManager.camera
import com.pelverex.vuze.VuzeManager.isConnected
import com.pelverex.vuze.VuzeManager.connecting
import com.pelverex.vuze.VuzeManager.enableCameraLight
import com.pelverex.vuze.VuzeManager.getAutoPowerOffTimeout
import com.pelverex.vuze.VuzeManager.getCameraFeedbackState
import com.pelverex.vuze.VuzeManager.getCameraMode
import com.pelverex.vuze.VuzeManager.getCameraState
import com.pelverex.vuze.VuzeManager.getCameraTime
import com.pelverex.vuze.VuzeManager.getExposureConfig
import com.pelverex.vuze.VuzeManager.getLastPosition
import com.pelverex.vuze.VuzeManager.getMaxPageSize
import com.pelverex.vuze.VuzeManager.getMultiSensorConfig
import com.pelverex.vuze.VuzeManager.getRecordSetting
import com.pelverex.vuze.VuzeManager.getUSBMode
import com.pelverex.vuze.VuzeManager.observer
import com.pelverex.vuze.VuzeManager.socket
import com.pelverex.vuze.VuzeManager.startPing
import com.pelverex.vuze.dal.CameraEvent
import com.pelverex.vuze.dal.VuzeCamera
import io.reactivex.functions.Consumer

internal class RecordStatusConsumer(val subscriber: CameraInfoSubscriber): Consumer<CameraEvent> {
    override fun accept(event: CameraEvent) {
        observer.onNext(CameraEvent(camera, VuzeCamera.EVENT_STATE_CHANGED))
        // Thirteen calls feed this list, and getMultiSensorConfig is among them twice.
        val items = listOf(getMaxPageSize(), getCameraState(), getAutoPowerOffTimeout(), getCameraFeedbackState(),
                getCameraMode(), getRecordSetting(), getCameraTime(), getLastPosition(), getUSBMode(), getExposureConfig(),
                getMultiSensorConfig(), getMultiSensorConfig(), enableCameraLight(true))

        for (c in items) {
            // Null entries are skipped, and onSetupReply runs once per emitted reply, not once per
            // request.
            c?.subscribe(SetupReplyConsumer(this))
        }

        // Nothing here waits for the setup replies before the connected state is set and
        // announced.
        connecting = false
        isConnected = true
        observer.onNext(CameraEvent(camera, VuzeCamera.EVENT_CONNECTED))
        // The !! throws if the manager's socket is null at this point.
        startPing(socket!!)
    }


}
