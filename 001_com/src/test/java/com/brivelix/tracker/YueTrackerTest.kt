package com.brivelix.tracker

import com.brivelix.stubserver.StubServer
import android.provider.Settings
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J77: events are normalised, spooled to files and reach the server in signed batches. */
@RunWith(RobolectricTestRunner::class)
class YueTrackerTest {

    @Test
    fun eventsAreSpooledAndUploadedInSignedBatches() {
        val server = StubServer.start(0)
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val app = RuntimeEnvironment.getApplication()
        // The device id the batches are signed with (no OAID here, so ANDROID_ID).
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // A new process: no tracker started yet.
        (YueTracker::class.java.getDeclaredField("runtimeRef").apply { isAccessible = true }.get(null) as AtomicReference<*>).set(null)
        try {
            YueTracker.initialize(
                context = app,
                scope = scope,
                config = TrackerConfig(
                    host = server.baseUrl(),
                    appKey = "yuehome-android",
                    secret = "yuehome-tracker-secret",
                    enabled = true,
                    umengChannelEnabled = false,
                    startupProtectionMillis = 200,
                    uploadThreshold = 2,
                ),
                providers = TrackerProviders(userProvider = { TrackerUser(userId = "42", nickname = "Ann") }),
                isMainProcess = true,
            )
            assertEquals(TrackerPutResult.Buffered, YueTracker.putEvent("video_play", "watch_duration" to 2_500L, "note" to null))
            assertEquals(
                TrackerPutResult.Rejected(TrackerRejectReason.BLANK_EVENT_NAME),
                YueTracker.putEvent("  "),
            )
            YueTracker.putEvent("share", "channel" to "wechat", isAddUserInfo = false)

            val deadline = System.currentTimeMillis() + 10_000
            while (server.trackerEvents().size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(50)

            val events = server.trackerEvents().associateBy { it.get("event_name").asString }
            assertEquals(setOf("video_play", "share"), events.keys)
            val play = events.getValue("video_play").getAsJsonObject("event_kv_json")
            assertEquals("2", play.get("watch_duration").asString)
            assertEquals("42", play.get("user_id").asString)
            assertEquals("Ann", play.get("user_nickname").asString)
            assertTrue(!play.has("note"))
            assertTrue(!events.getValue("share").getAsJsonObject("event_kv_json").has("user_id"))
            while (File(app.filesDir, "tracker/pending").list().orEmpty().isNotEmpty() &&
                System.currentTimeMillis() < deadline
            ) Thread.sleep(50)
            assertTrue(File(app.filesDir, "tracker/pending").list().orEmpty().isEmpty())
        } finally {
            scope.cancel()
            server.stop()
        }
    }
}
