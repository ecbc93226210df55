package com.brivelix.live

import android.Manifest
import android.provider.CalendarContract
import com.brivelix.auth.AuthTestBackend
import com.brivelix.live.impl.web.LiveWebBridgeProvider
import com.brivelix.stubcalendar.StandInCalendar
import com.brivelix.web.WebTestPage
import com.brivelix.web.bridge.WebBridgeProviderStore
import com.brivelix.web.ui.activity.BrivelixWebActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J76: reserveLive books the live on the server and writes the calendar reminder; cancelReserveLive undoes both. */
@RunWith(RobolectricTestRunner::class)
class LiveReservationTest {
    @After
    fun tearDown() = WebBridgeProviderStore.clear()

    @Test
    fun reservingWritesTheReminderAndCancellingRemovesIt() = AuthTestBackend().use { backend ->
        backend.loginBySms("13800000001")
        val calendar = StandInCalendar.install()
        shadowOf(backend.app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        WebBridgeProviderStore.register(LiveWebBridgeProvider())
        BrivelixWebActivity.enter(backend.app, "https://h5.example/live.html")
        val page = WebTestPage.openStarted()
        val live = JSONObject().put("liveId", "501").put("liveTenantId", "1")

        // A live of another tenant is refused before anything is booked.
        assertEquals(-1, page.call("bs.reserveLive", JSONObject(live.toString()).put("liveTenantId", "2")).getInt("code"))

        page.call("bs.reserveLive", live, callback = "onReserve")
        assertTrue(page.awaitCallback("onReserve").getBoolean("data"))
        val booking = backend.server.rows("bookings").single()
        assertEquals(false, booking.get("canceled").asBoolean)
        val event = calendar.events.values.single()
        assertEquals(5L, event.getAsLong(CalendarContract.Events.CALENDAR_ID))
        assertEquals("【开播提醒】${booking.get("liveName").asString}已开始！", event.getAsString(CalendarContract.Events.TITLE))
        assertEquals(booking.get("liveStartTime").asLong, event.getAsLong(CalendarContract.Events.DTSTART))
        assertEquals(10, calendar.reminders.values.single().getAsInteger(CalendarContract.Reminders.MINUTES))

        page.call("bs.cancelReserveLive", live, callback = "onCancel")
        assertTrue(page.awaitCallback("onCancel").getBoolean("data"))
        assertTrue(backend.server.rows("bookings").single().get("canceled").asBoolean)
        assertTrue(calendar.events.isEmpty())
    }
}
