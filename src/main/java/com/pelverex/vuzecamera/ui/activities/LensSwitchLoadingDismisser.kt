/*
 * Clears the changingLens flag at once, then schedules the loading modal to be dismissed on the UI
 * thread after 700 ms.
 */
package com.pelverex.vuzecamera.ui.activities

import android.os.Handler
import com.pelverex.vuzecamera.helpers.dispatchAfterOnUiThread
import com.pelverex.vuzecamera.ui.views.modals.ModalBase

/**
 * Removes loading modal after lens switched
 */
internal class LensSwitchLoadingDismisser internal constructor(private val activity: MainActivity, private val loadingModal: ModalBase) : Function0<Handler> {

    override fun invoke(): Handler {
        activity.changingLens = false
        // The activity treats the switch as done before the modal closes; the Handler from
        // dispatchAfterOnUiThread is returned.
        return dispatchAfterOnUiThread(700L) { loadingModal.dismiss() }
    }
}
