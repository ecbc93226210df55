/*
 * Tests the app config path against CommonTestBackend, which is installed as each test instance is
 * created. AppConfigManager.refreshRemoteConfig fetches the config, caches it where
 * AppConfigRepository().restoreConfig reads it back and publishes it on configFlow. The second
 * test points the backend at a dead server to show that a failed fetch returns null but keeps the
 * cache, then corrupts the cached JSON to show it reads back as none. The last test checks the
 * mapping from a response alone.
 */
package com.brivelix.common

import android.app.Application
import com.brivelix.common.config.AppConfigManager
import com.brivelix.common.model.transmit.resp.AppConfigResp
import com.brivelix.common.repository.AppConfigRepository
import com.brivelix.common.storage.LocalStore
import com.brivelix.stubserver.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app config is fetched, cached in LocalStore and published; failures keep what was there. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppConfigManagerTest {
    private val backend = CommonTestBackend.apply { install() }

    @Test
    fun fetchesCachesAndPublishesTheAppConfig() = runBlocking {
        val config = AppConfigManager.refreshRemoteConfig()!!

        assertEquals(backend.server.baseUrl() + "/h5/center/share", config.shareLink)
        assertEquals("400-800-0000", config.customerServiceConfig?.telephone)
        assertEquals(false, config.featureSwitches.showEarningTab)
        assertEquals(config, AppConfigManager.configFlow.value)
        assertEquals(config, AppConfigRepository().restoreConfig())
    }

    @Test
    fun aFailedFetchLeavesTheCacheAndAnInvalidCacheReadsAsNone() = runBlocking {
        val repository = AppConfigRepository()
        val cached = repository.refreshConfig()!!
        // A server started on a free port and stopped at once leaves a base URL that nothing
        // answers, so the next fetch fails.
        backend.install(baseUrl = StubServer.start(0).also { it.stop() }.baseUrl())

        assertNull(AppConfigRepository().refreshConfig())
        assertEquals(cached, repository.restoreConfig())

        // Writes broken JSON under the key the repository reads from, so restoreConfig must treat
        // the parse failure as no config.
        LocalStore.space("app.config").writeString("remote_config_json", "{not json")
        assertNull(repository.restoreConfig())
    }

    @Test
    fun blankLinksAreNormalised() {
        // Links are trimmed: " x5 " becomes "x5", a link made only of spaces becomes null, and a
        // switch the response lacks stays null rather than false.
        val config = AppConfigResp(x5CoreLink = " x5 ", shareLink = "  ").toAppConfig()

        assertEquals("x5", config.x5CoreLink)
        assertNull(config.shareLink)
        assertNull(config.featureSwitches.showAiTab)
    }
}
