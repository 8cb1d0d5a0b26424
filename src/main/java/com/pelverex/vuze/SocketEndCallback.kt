package com.pelverex.vuze

import android.util.Log

import com.koushikdutta.async.callback.CompletedCallback

/****
 * Stream end callback to disconnect as well from the manager
 */
internal object SocketEndCallback : CompletedCallback {
    /**
     * Any stream end, error or not, tears down the manager connection.
     */
    override fun onCompleted(e: Exception?) {
        Log.e(VuzeManager.TAG, "socket ended: ${e?.message}", e)
        VuzeManager.disconnect()
    }
}
