package com.brivelix.yuehome.tracker

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import com.brivelix.aster.runtime.Aster
import com.brivelix.stubserver.StubServer
import com.brivelix.tracker.YueTracker
import com.brivelix.web.WebTestPage
import com.brivelix.web.bridge.WebBridgeProviderStore
import com.brivelix.web.ui.activity.BrivelixWebActivity
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** J73: the tracker started as the app starts it; a page's events reach the server through the bridge. */
@RunWith(RobolectricTestRunner::class)
class YueTrackerInitializerTest {
    private val settings = listOf("yuehome.TRACKER_HOST", "yuehome.TRACKER_APP_KEY", "yuehome.TRACKER_SECRET")

    @Test
    fun pageEventsReachTheServerThroughTheBridge() {
        val server = StubServer.start(0)
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val app = RuntimeEnvironment.getApplication()
        // The device: an id to sign with, online.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(
            connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) },
        )
        settings.zip(listOf(server.baseUrl(), "yuehome-android", "yuehome-tracker-secret")).forEach { (name, value) ->
            System.setProperty(name, value)
        }
        // A new process: no tracker started yet.
        (YueTracker::class.java.getDeclaredField("runtimeRef").apply { isAccessible = true }.get(null) as AtomicReference<*>).set(null)
        try {
            Aster.initialize(app)
            YueTrackerInitializer.initialize(application = app, coroutineScope = scope)
            BrivelixWebActivity.enter(app, "https://h5.example/shop.html")
            val page = WebTestPage.openStarted()

            val buy = JSONObject().put("eventName", "h5_buy").put("params", JSONObject().put("sku", "A1").put("stay_duration", 4_200))
            assertEquals(0, page.call("bs.trackEvent", buy).getInt("code"))
            assertEquals(0, page.call("bs.eventReport", JSONObject().put("eventId", "h5_share")).getInt("code"))
            assertEquals("Empty tracker event name.", page.call("bs.trackEvent", JSONObject().put("params", JSONObject())).getString("msg"))

            // Uploads start once the 8 s startup protection is over.
            val deadline = System.currentTimeMillis() + 20_000
            while (server.trackerEvents().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
            val event = server.trackerEvents().single()
            assertEquals("h5_buy", event.get("event_name").asString)
            assertEquals("A1", event.getAsJsonObject("event_kv_json").get("sku").asString)
            assertEquals("4", event.getAsJsonObject("event_kv_json").get("stay_duration").asString)
        } finally {
            settings.forEach(System::clearProperty)
            WebBridgeProviderStore.clear()
            scope.cancel()
            server.stop()
        }
    }
}
