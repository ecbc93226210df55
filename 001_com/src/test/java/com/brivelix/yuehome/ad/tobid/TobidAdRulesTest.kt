/*
 * Checks three pure rules the Tobid ads rest on. TobidAdSlotLoadControl.evaluate decides whether a
 * slot may load, given a stored state of date, count and last success time.
 * resolveRequestPlacement chooses between the server's third-party placement and the local ids.
 * resolvedAutoRefreshAtAfterFailure reschedules a refresh after a failed load.
 */
package com.brivelix.yuehome.ad.tobid

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules the splash and Mine ads rest on: load control, placement choice, refresh after a failed load. */
class TobidAdRulesTest {
    /**
     * A fixed day, so counts stored under this date count as today's.
     */
    private val today = "20250101"

    @Test
    fun loadControlChecksDisabledThenDailyLimitThenCooldown() {
        val info = TobidAdSlotInfo(slotCode = "splash_01", enabled = true, dailyLimit = 2, cooldownSeconds = 60)
        fun check(slot: TobidAdSlotInfo, count: Int, lastMs: Long, date: String = today) =
            TobidAdSlotLoadControl.evaluate(slot, TobidAdSlotLoadControl.State(date, count, lastMs), nowMs = 100_000, today = today)

        // Disabled is reported before any count or time check.
        assertEquals("disabled", check(info.copy(enabled = false), 0, 0).reason)
        // A count equal to the daily limit of 2 is refused.
        assertEquals("daily_limit", check(info, 2, 0).reason)
        // A count stored under another day is not today's: only the cooldown still applies.
        assertEquals(true, check(info, 2, 0, date = "20241231").allowed)
        val cooling = check(info, 1, lastMs = 99_500)
        assertEquals("cooldown", cooling.reason)
        // The last success was 0.5 s ago, leaving 59.5 s of the 60 s cooldown, reported as 60.
        assertEquals(60, cooling.remainingCooldownSeconds)
        // Exactly 60 s since the last success (100_000 − 40_000 ms) is allowed.
        assertEquals(true, check(info, 1, lastMs = 40_000).allowed)
        // A daily limit of 0 and no cooldown set impose no limit.
        assertEquals(true, check(info.copy(dailyLimit = 0, cooldownSeconds = null), 99, 99_999).allowed)
    }

    @Test
    fun placementPrefersTheServersThirdPartyIdAndKeepsTheLocalOneAsFallback() {
        val third = TobidThirdAdPlacement(placementId = " p-server ", appId = "a-server", channelCode = "ad-scope", enabled = true)
        val placement = TobidAdManager.resolveRequestPlacement("THIRD_AD_PLACEMENT", third, "a-local", "p-local")!!
        assertEquals("p-server", placement.placementId)
        assertEquals("a-server", placement.appId)
        assertEquals("p-local", placement.fallbackPlacementId)
        assertEquals("a-local", placement.fallbackAppId)
        // The server id is trimmed and used first, the local ids stay as fallback, and this
        // placement's source is TOBID_ADSCOPE.
        assertEquals(TobidAdSource.TOBID_ADSCOPE, placement.source)

        val local = TobidAdManager.resolveRequestPlacement(null, third.copy(placementId = " "), "a-local", "p-local")!!
        assertEquals("p-local", local.placementId)
        assertNull(local.fallbackPlacementId)
        assertEquals(TobidAdSource.TOBID, local.source)
        // A disabled third-party placement yields no placement at all, even with local ids.
        assertNull(TobidAdManager.resolveRequestPlacement(null, third.copy(enabled = false), "a-local", "p-local"))
    }

    @Test
    fun aFailedRefreshKeepsAFutureTimeAndPushesAnOverdueOneAFullInterval() {
        val info = TobidAdSlotInfo(autoRefreshSeconds = 30)
        assertEquals(50_000L, info.resolvedAutoRefreshAtAfterFailure(currentRefreshAtMs = 50_000, nowMs = 10_000))
        // An overdue time becomes now plus a full interval: 10_000 + 30 × 1000 = 40_000.
        assertEquals(40_000L, info.resolvedAutoRefreshAtAfterFailure(currentRefreshAtMs = 5_000, nowMs = 10_000))
        // With no refresh interval there is nothing to reschedule.
        assertNull(TobidAdSlotInfo(autoRefreshSeconds = 0).resolvedAutoRefreshAtAfterFailure(5_000, 10_000))
    }
}
