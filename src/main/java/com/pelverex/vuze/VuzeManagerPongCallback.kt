/*
 * Refreshes the shared ping time on each pong, so the timeout check keeps the socket open.
 */
package com.pelverex.vuze

import android.os.SystemClock

import com.koushikdutta.async.http.WebSocket

internal object VuzeManagerPongCallback : WebSocket.PongCallback {
    override fun onPongReceived(s: String?) {
        VuzeManager.pingTime = SystemClock.elapsedRealtime()
    }
}
