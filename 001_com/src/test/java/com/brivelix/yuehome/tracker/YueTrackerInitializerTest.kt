/*
 * Drives the app from its launcher to home, opens a web page and calls its tracker bridge methods
 * from JavaScript, then polls the stub server until the tracked event is uploaded. The server's
 * event count taken before the page opens limits the checks to events this page caused.
 */
package com.brivelix.yuehome.tracker

import com.brivelix.yuehome.host.YuePhone
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.YueStubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** From the app's start: the tracker the app starts takes a page's events through the bridge; they reach the server. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class YueTrackerInitializerTest {

    @Test
    fun pageEventsReachTheServerThroughTheBridge() {
        val app = YueProcess.startToHome()
        try {
            val server = YueStubBackend.server
            // Events already at the server from the app's start are counted so that drop(before)
            // below skips them.
            val before = server.trackerEvents().size
            app.step("open:/app/web_detail?url=https%3A%2F%2Fh5.example%2Fshop.html")
            app.step("""js:bs.trackEvent={"eventName":"h5_buy","params":{"sku":"A1","stay_duration":4200}}""")
            app.step("""js:bs.eventReport={"eventId":"h5_share"}""")
            // A trackEvent with no eventName must be refused with the empty-name message, not
            // uploaded.
            app.step("""js:bs.trackEvent={"params":{}}""")
            val called = app.describe("events")
            assertTrue(called, "js bs.trackEvent: {\"code\":0" in called)
            assertTrue(called, "js bs.eventReport: {\"code\":0" in called)
            assertTrue(called, "Empty tracker event name." in called)

            // Uploads start once the 8 s startup protection is over, then every 10 s (real time).
            val deadline = System.currentTimeMillis() + 60_000
            // Polls once a second for up to 60 s of wall time; on timeout the loop just ends and
            // single() below fails.
            while (server.trackerEvents().size == before && System.currentTimeMillis() < deadline) app.wait(1.0)
            val printout = called + app.describe("uploaded")
            // single() demands exactly one new event, so neither the eventReport call nor the
            // nameless event may arrive as a tracker event.
            val event = server.trackerEvents().drop(before).single()
            assertEquals("h5_buy", event.get("event_name").asString)
            assertEquals("A1", event.getAsJsonObject("event_kv_json").get("sku").asString)
            // The page sent 4200 and the server must hold "4", which is 4200 / 1000 rounded down.
            assertEquals("4", event.getAsJsonObject("event_kv_json").get("stay_duration").asString)
            // Signed with the phone's ANDROID_ID.
            assertEquals(YuePhone.ANDROID_ID, event.get("deviceId").asString)
            assertTrue(printout, "tracker events at the server from device ${YuePhone.ANDROID_ID}: h5_buy" in printout)
        } finally {
            app.close()
        }
    }
}
