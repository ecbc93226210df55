/*
 * Drives the whole app from launch with YueAppDriver text steps: it logs in by SMS, opens the live
 * popup on the home page and calls the page's bridge methods through js steps. The stub server's
 * bookings table and the host calendar are read directly. This checks that the reservation and its
 * reminder agree, and that cancelling flags the booking and empties the calendar.
 */
package com.brivelix.live

import android.provider.CalendarContract
import com.brivelix.yuehome.host.YueAppDriver
import com.brivelix.yuehome.host.YueHostDevices
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.YueStubBackend
import com.brivelix.yuehome.host.loginBySms
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/**
 * From the launcher: on the live page the home popup opens, reserveLive books the live on the server and writes
 * the calendar reminder once the calendar is allowed; cancelReserveLive undoes both.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LiveReservationTest {
    /**
     * Assigned inside the test, so tearDown closes it only if startup got that far.
     */
    private lateinit var app: YueAppDriver

    @After
    fun tearDown() {
        if (::app.isInitialized) app.close()
    }

    @Test
    fun reservingWritesTheReminderAndCancellingRemovesIt() {
        app = YueProcess.startToHome()
        app.loginBySms("13800000002")
        app.step("tap:首页")
        app.step("tap:popup_live_enter_button")

        // A live of another tenant is refused before anything is booked.
        app.step("""js:bs.reserveLive={"liveId":"801","liveTenantId":"2"}""")
        val refused = app.describe("other tenant")
        assertTrue(refused, "js bs.reserveLive: {\"code\":-1" in refused)

        app.step("""js:bs.reserveLive={"liveId":"801","liveTenantId":"1"}""")
        val asked = app.describe("reserve")
        // The first allowed reservation asks for both calendar permissions, and the callback
        // arrives only after grant.
        assertTrue(asked, "permission dialog: allow READ_CALENDAR, WRITE_CALENDAR?" in asked)
        app.step("grant")
        val reserved = app.describe("granted")
        assertTrue(reserved, "js bs.reserveLive callback: {\"code\":0,\"msg\":\"ok\",\"data\":true}" in reserved)
        val booking = YueStubBackend.server.rows("bookings").single()
        assertFalse(booking.get("canceled").asBoolean)
        // The reminder's DTSTART must equal the booked live's start time.
        assertEquals(booking.get("liveStartTime").asLong, YueHostDevices.calendar.events.values.single().getAsLong(CalendarContract.Events.DTSTART))
        app.step("calendar")
        val calendar = app.describe("calendar")
        assertTrue(calendar, "【开播提醒】${booking.get("liveName").asString}已开始！" in calendar && "提前10分钟提醒" in calendar)
        app.step("back")

        app.step("""js:bs.cancelReserveLive={"liveId":"801","liveTenantId":"1"}""")
        val cancelled = app.describe("cancel")
        assertTrue(cancelled, "js bs.cancelReserveLive callback: {\"code\":0,\"msg\":\"ok\",\"data\":true}" in cancelled)
        // Cancelling keeps the single booking row and sets canceled, while the calendar event is
        // deleted.
        assertTrue(YueStubBackend.server.rows("bookings").single().get("canceled").asBoolean)
        assertTrue(YueHostDevices.calendar.events.isEmpty())
    }
}
