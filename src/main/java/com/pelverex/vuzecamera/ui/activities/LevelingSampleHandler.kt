/*
 * Handles each CameraImu sample: xAccel goes onto the activity's verticalQ and yAccel onto
 * horizontalQ, then the activity's view is refreshed.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.CameraImu

internal class LevelingSampleHandler internal constructor(private val callBack: MainActivity.ViewDragCallBack) : Function1<CameraImu, Unit> {

    override fun invoke(cameraImu: CameraImu) {
        callBack.activity.verticalQ.add(cameraImu.xAccel)
        callBack.activity.horizontalQ.add(cameraImu.yAccel)
        // Both queues grow in step, so checking one keeps each to its six newest samples.
        if (callBack.activity.verticalQ.size > 6) {
            callBack.activity.verticalQ.remove()
            callBack.activity.horizontalQ.remove()
        }
        callBack.activity.refreshView()
    }
}
