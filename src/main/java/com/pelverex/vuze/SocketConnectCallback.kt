package com.pelverex.vuze

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.pelverex.vuze.dal.CameraEvent
import com.pelverex.vuze.dal.VuzeCamera
import com.koushikdutta.async.http.AsyncHttpClient
import com.koushikdutta.async.http.WebSocket

import java.util.concurrent.TimeoutException

/****
 * Connect callback handler to setup callbacks if connection is successful and retries if it fails;
 * after five consecutive timeouts it stops retrying
 */
internal object SocketConnectCallback : AsyncHttpClient.WebSocketConnectCallback {
    override fun onCompleted(e: Exception?, socket: WebSocket?) {
        if (e != null) {
            // The attempt is over, so the connecting flag is cleared on any error.
            VuzeManager.connecting = false
            if (e is TimeoutException) {
                VuzeManager.timeouts++
                if (VuzeManager.timeouts == 5) {
                    VuzeManager.timeouts = 0
                    return
                }
            }
            Log.e(VuzeManager.TAG, "error: ${e.message}", e)
            Handler(Looper.getMainLooper()).postDelayed(ConnectRetryRunnable, 500) //post a runnable in 500ms to retry connection
            // Each failure that is retried is also reported as event 302.
            VuzeManager.observer.onNext(CameraEvent(VuzeManager.camera, VuzeCamera.ERROR_CONNECTION_ERROR, e.localizedMessage))
            return
        }
        Log.d(VuzeManager.TAG, "socket established")
        VuzeManager.socket = socket //set socket and listeners
        VuzeManager.isConnected = false
        // A successful connection restarts the consecutive timeout count.
        VuzeManager.timeouts = 0
        socket!!.dataCallback = BinaryMessageCallback
        socket.endCallback = SocketEndCallback
        socket.closedCallback = SocketClosedCallback
    }
}
