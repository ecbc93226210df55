/*
 * Checks the file spool's batching and expiry rules and the Umeng mapper's filtering, each on its
 * own instance. The spool test traces four 10-byte events through claims at time 1000 with a 500
 * ms TTL.
 */
package com.brivelix.tracker

import com.brivelix.tracker.runtime.TrackerEvent
import com.brivelix.tracker.runtime.TrackerEventEnvelope
import com.brivelix.tracker.runtime.TrackerEventSnapshot
import com.brivelix.tracker.storage.FileTrackerSpool
import com.brivelix.tracker.umeng.UmengEventMapper
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackerRulesTest {

    /**
     * The event is named e followed by the id and enqueued at the given time, with an explicit
     * logical size that byte batching uses.
     */
    private fun envelope(id: Long, at: Long, bytes: Int) =
        TrackerEventEnvelope(id, TrackerEvent("e$id", at), enqueuedAtMs = at, logicalBytes = bytes)

    @Test
    fun spoolClaimsBatchesByBytesResendsInFlightAndSkipsExpired() = runBlocking {
        val spool = FileTrackerSpool(RuntimeEnvironment.getApplication(), Gson())
        spool.enqueue(envelope(1, at = 0, bytes = 10))
        spool.enqueue(envelope(2, at = 900, bytes = 10))
        spool.enqueue(envelope(3, at = 900, bytes = 10))
        spool.enqueue(envelope(4, at = 900, bytes = 10))

        // Event 1, enqueued at 0, is 1000 ms old against a 500 ms TTL and is not counted; events 2
        // to 4 at 900 are 100 ms old, leaving 3.
        assertEquals(3, spool.stats(nowMillis = 1_000, ttlMillis = 500).count)
        // With targetBytes 20 and 10 bytes each, two events fit; maxCount 10 does not bind.
        val first = spool.claimBatch("a", nowMillis = 1_000, ttlMillis = 500, maxCount = 10, targetBytes = 20)!!
        assertEquals(listOf(2L, 3L), first.eventIds)
        // Until it is cleared, the in-flight batch is what the next claim gets.
        assertEquals("a", spool.claimBatch("b", 1_000, 500, 10, 20)!!.batchId)
        spool.clearInFlight()
        assertEquals(listOf(4L), spool.claimBatch("c", 1_000, 500, 10, 20)!!.eventIds)
        spool.clearInFlight()
        assertNull(spool.claimBatch("d", 1_000, 500, 10, 20))
    }

    @Test
    fun umengMapperDropsSensitiveKeysAndCapsValues() {
        val mapped = UmengEventMapper(UmengTrackerConfig(appKey = "k", channel = "c", maxValueLength = 3))
            .map(TrackerEventSnapshot(7, TrackerEvent(" buy ", 1, mapOf("user_phone" to "1", "design" to "x", "item" to "abcdef"))))!!
        assertEquals("buy", mapped.eventName)
        // The name is trimmed, user_phone and design are dropped, item is cut to maxValueLength 3,
        // and the snapshot's id 7 is added as eventId.
        assertEquals(mapOf("eventId" to "7", "item" to "abc"), mapped.params)
    }
}
