/*
 * Stores the elapsedRealtime clock in the manager's shared ping time each time a ping arrives.
 */
package com.pelverex.vuze

import android.os.SystemClock

import com.koushikdutta.async.http.WebSocket

internal object VuzeManagerPingCallback : WebSocket.PingCallback {
    override fun onPingReceived(s: String) {
        VuzeManager.pingTime = SystemClock.elapsedRealtime()
    }
}
