package com.pelverex.vuze

import com.pelverex.vuze.dal.VuzeCamera

/**
 * Preview events VuzeManager publishes on its observer. No VuzeCamera event code names a pause,
 * so it takes the next free number after EVENT_PREVIEW_STOPPED.
 */
internal enum class VuzeEvent(val code: Int) {
    PREVIEW_STATUS_STOP_EVENT(VuzeCamera.EVENT_PREVIEW_STOPPED),
    PREVIEW_STATUS_PAUSE_EVENT(10)
}
