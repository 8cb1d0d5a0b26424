package com.pelverex.vuzecamera

import com.pelverex.vuze.VuzeManager
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class TaDebugTest : CameraTest() {
    private fun run(n: Int) {
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler { println("DBG$n RXERR"); it.printStackTrace(System.out) }
        val d = VuzeManager.observer.subscribe { println("DBG$n EVENT ${it.event} connected=${VuzeManager.isConnected}") }
        val main = launchMain()
        println("DBG$n bg=${main.isInBackground} conn=${VuzeManager.isConnected} received: ${camera.received.map { it.typeUrl.substringAfterLast('.') }}")
        d.dispose()
    }
    @Test fun debug1() = run(1)
    @Test fun debug2() = run(2)
}
