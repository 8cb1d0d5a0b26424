package com.pelverex.vuze

/****
 * Connect runnable posted on the main looper after a connection error to retry the connection half a second later
 */
internal object ConnectRetryRunnable : Runnable {
    /**
     * Runs on the main looper and starts a new connection attempt.
     */
    override fun run() {
        VuzeManager.connect()
    }
}
