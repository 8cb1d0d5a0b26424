package com.pelverex.vuzecamera

import Camera.General.Notify.Notify
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuze.dal.CameraEvent
import com.pelverex.vuze.dal.CameraPower
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList

/** Replies reach the caller by messageId and userData: sampled requests, plain requests, unsolicited notices. */
class MessageRoutingTest : CameraTest() {
    private val power = "Camera.General.Power.GetPowerStatus"

    @Test fun sampledPlainAndUnsolicitedRepliesEachReachTheirOwnReceiver() {
        launchMain()
        val events = VuzeManager.observer.test()
        val samples = CopyOnWriteArrayList<CameraPower>()
        val sampler = VuzeManager.samplePower(300).subscribe { samples.add(it) }
        camera.batteryLevel = 42
        val plain = VuzeManager.getPowerStatus()!!.test()
        camera.sendEvent(Notify.Event.Reason.STORAGE_LOW)
        AppHost.waitFor("three samples") { samples.size >= 3 && plain.valueCount() == 1 }

        // The plain request gets its one reply and completes; the sampler keeps receiving.
        plain.assertComplete()
        assertEquals(42, plain.values().single().level)
        assertTrue(samples.all { it.level == 42 })
        val sampled = sent(power).map { it.userData }.filter { it != 0L }.groupingBy { it }.eachCount()
        assertTrue("the 300 ms sampler has its own userData: $sampled", sampled.values.any { it >= 3 })
        assertEquals(1, sent(power).count { it.userData == 0L })

        // The notice (messageId 0) goes to the shared observer, which stays open.
        AppHost.waitFor("the notice") { events.values().any { it.event == 5 } }
        events.assertNotComplete()
        assertTrue("only events reach the observer", (events.values() as List<Any>).all { it is CameraEvent })

        // A disposed sampler stops asking; the others keep their own requests.
        sampler.dispose()
        val asked = sent(power).size
        val count = samples.size
        AppHost.pass(1000)
        assertTrue(sent(power).size - asked <= 1)
        assertTrue(samples.size - count <= 1)
        assertTrue(VuzeManager.isConnected)
    }
}
