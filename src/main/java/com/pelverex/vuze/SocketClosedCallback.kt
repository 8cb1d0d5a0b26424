package com.pelverex.vuze

import android.util.Log

import com.koushikdutta.async.callback.CompletedCallback

/****
 * Stream closed callback to disconnect as well from the manager
 */
internal object SocketClosedCallback : CompletedCallback {
    /**
     * Every close, with or without an error, disconnects the manager.
     */
    override fun onCompleted(e: Exception?) {
        Log.e(VuzeManager.TAG, "socket closed: ${e?.message}", e)
        VuzeManager.disconnect()
    }
}
