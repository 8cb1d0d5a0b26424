package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.CameraImu

internal class MainActivityViewDragCallBackStartLeveling1 internal constructor(private val back: MainActivity.ViewDragCallBack) : Function1<CameraImu, Unit> {

    override fun invoke(cameraImu: CameraImu) {
        back.activity.verticalQ.add(cameraImu.xAccel)
        back.activity.horizontalQ.add(cameraImu.yAccel)
        // Both queues get one sample per call and shrink together, so each holds at most six
        // readings.
        if (back.activity.verticalQ.size > 6) {
            back.activity.verticalQ.remove()
            back.activity.horizontalQ.remove()
        }
        back.activity.refreshView()
    }
}
