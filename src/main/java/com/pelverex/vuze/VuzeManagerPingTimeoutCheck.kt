/*
 * Keep-alive check run on each timer tick. It pings while the socket is open and the last ping or
 * pong is recent, and otherwise closes the socket.
 */
package com.pelverex.vuze

import android.os.SystemClock
import android.util.Log

import com.koushikdutta.async.http.WebSocket

import io.reactivex.functions.Consumer

internal class VuzeManagerPingTimeoutCheck(private val socket: WebSocket) : Consumer<Long> {
    override fun accept(tick: Long) {
        val current = SystemClock.elapsedRealtime()
        Log.d(VuzeManager.TAG, "ping $tick open=${socket.isOpen} delay=${current - VuzeManager.pingTime}")
        // Both sides use the elapsedRealtime clock. A pingTime exactly PING_TIMEOUT old still
        // pings, while one millisecond older closes the socket.
        if (socket.isOpen && VuzeManager.pingTime + VuzeManager.PING_TIMEOUT >= current) {
            socket.ping(VuzeManager.PING_MESSAGE)
        } else {
            socket.close()
        }
    }
}
