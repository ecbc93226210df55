package com.brivelix.tracker

import com.brivelix.yuehome.host.YuePhone
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.YueStubBackend
import com.brivelix.yuehome.host.loginBySms
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication

/** From the app's start: events are normalised, spooled to files and reach the server in signed batches. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class YueTrackerTest {

    @Test
    fun eventsAreSpooledAndUploadedInSignedBatches() {
        val app = YueProcess.startToHome()
        try {
            app.loginBySms("13800000001")
            val server = YueStubBackend.server
            val before = server.trackerEvents().size
            app.step("open:/app/web_detail?url=https%3A%2F%2Fh5.example%2Fvideo.html")
            app.step("""js:bs.trackEvent={"eventName":"video_play","params":{"watch_duration":2500}}""")
            app.step("""js:bs.trackEvent={"eventName":"share","params":{"channel":"wechat"}}""")

            // The batch waits out the 8 s startup protection and the 10 s flush period (real time).
            val deadline = System.currentTimeMillis() + 60_000
            while (server.trackerEvents().size < before + 2 && System.currentTimeMillis() < deadline) app.wait(1.0)
            val events = server.trackerEvents().drop(before).associateBy { it.get("event_name").asString }
            assertEquals(setOf("video_play", "share"), events.keys)
            val play = events.getValue("video_play").getAsJsonObject("event_kv_json")
            assertEquals("2", play.get("watch_duration").asString)
            // The logged-in user is added; the batch is signed with the phone's ANDROID_ID.
            assertEquals("1001", play.get("user_id").asString)
            assertEquals(YuePhone.ANDROID_ID, events.getValue("share").get("deviceId").asString)
            val pending = File(RuntimeEnvironment.getApplication().filesDir, "tracker/pending")
            while (pending.list().orEmpty().isNotEmpty() && System.currentTimeMillis() < deadline) app.wait(0.5)
            assertTrue(pending.list().orEmpty().isEmpty())
        } finally {
            app.close()
        }
    }

    @Test
    fun anOversizedEventDoesNotHoldBackLaterEvents() {
        val app = YueProcess.startToHome()
        try {
            val server = YueStubBackend.server
            val before = server.trackerEvents().size
            app.step("open:/app/web_detail?url=https%3A%2F%2Fh5.example%2Fvideo.html")
            // Within the 16 KiB an event may have, but with the request's header over the 16 KiB a request may have.
            app.step("""js:bs.trackEvent={"eventName":"note","params":{"text":"${"x".repeat(16_250)}"}}""")
            app.step("""js:bs.trackEvent={"eventName":"share","params":{"channel":"wechat"}}""")

            val deadline = System.currentTimeMillis() + 60_000
            while (server.trackerEvents().size == before && System.currentTimeMillis() < deadline) app.wait(1.0)
            assertEquals(listOf("share"), server.trackerEvents().drop(before).map { it.get("event_name").asString })
        } finally {
            app.close()
        }
    }
}
