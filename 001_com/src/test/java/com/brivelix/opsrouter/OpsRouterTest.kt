/*
 * Checks OpsRouter's two entry points. parse turns an OpsRouteRequest (a URL, or a jumpType with
 * jumpTarget) into an OpsRouteTarget or null. dispatch starts the matching activity and returns
 * whether it did. setUp installs Aster with the router's generated registry plus routes that map
 * the target paths to empty test activities, then resolves the router from Aster. Started intents
 * are read back from Robolectric's shadow application.
 */
package com.brivelix.opsrouter

import android.app.Activity
import android.content.Intent
import com.brivelix.aster.runtime.Aster
import com.brivelix.aster.runtime.registry.AsterRegistrar
import com.brivelix.aster.runtime.registry.AsterRegistryInstaller
import com.brivelix.opsrouter.api.CookieInjectionPolicyHint
import com.brivelix.opsrouter.api.FeaturePageKind
import com.brivelix.opsrouter.api.H5TokenPolicy
import com.brivelix.opsrouter.api.NativeContentKind
import com.brivelix.opsrouter.api.OpsRouteRequest
import com.brivelix.opsrouter.api.OpsRouteTarget
import com.brivelix.opsrouter.api.OpsRouter
import com.brivelix.opsrouter.api.TokenSourceHint
import com.brivelix.opsrouter.impl.aster.generated.AsterGeneratedRegistry
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.ui.activity.BrivelixWebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OpsRouterTest {
    /**
     * Empty activities that serve only as route targets, so a test can check which component an
     * intent names.
     */
    class ArticleScreen : Activity()
    class VideoScreen : Activity()
    class MainScreen : Activity()
    class ScaleReportScreen : Activity()

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var router: OpsRouter

    @Before
    fun setUp() {
        // The ops router's own registry plus the screens of areas that register these routes.
        Aster.install(app, listOf(AsterGeneratedRegistry(), object : AsterRegistryInstaller {
            override fun install(registrar: AsterRegistrar) {
                registrar.registerRoute("/content_detail/article_detail", ArticleScreen::class.java)
                registrar.registerRoute("/content_detail/video_play", VideoScreen::class.java)
                registrar.registerRoute("/app/main", MainScreen::class.java)
                registrar.registerRoute("/iot_scale/report", ScaleReportScreen::class.java)
            }
        }))
        // Throws NullPointerException if no OpsRouter is registered after the install.
        router = Aster.resolve(OpsRouter::class.java)!!
    }

    @After
    fun tearDown() = Aster.initialize(app)

    private fun open(request: OpsRouteRequest): Intent {
        // Requires dispatch to report success, then takes the intent it started.
        // nextStartedActivity removes that intent, so each call sees only its own start.
        assertTrue(router.dispatch(app, request))
        return shadowOf(app).nextStartedActivity
    }

    /** Each link kind reaches its screen with its extras. */
    @Test
    fun dispatchSendsEachLinkKindToItsScreen() {
        // id=12 becomes the Long extra article_id, and source is passed on unchanged.
        open(OpsRouteRequest(url = "ydj://content/article?id=12&source=banner")).let {
            assertEquals(ArticleScreen::class.java.name, it.component!!.className)
            assertEquals(12L, it.getLongExtra("article_id", 0))
            assertEquals("banner", it.getStringExtra("source"))
        }
        // jumpType 3 with target "5" opens the video screen with video_id 5.
        open(OpsRouteRequest(jumpType = 3, jumpTarget = "5")).let {
            assertEquals(VideoScreen::class.java.name, it.component!!.className)
            assertEquals(5L, it.getLongExtra("video_id", 0))
        }
        open(OpsRouteRequest(url = "ydj://main/tab?tab=LIFE")).let {
            assertEquals(MainScreen::class.java.name, it.component!!.className)
            assertEquals("LIFE", it.getStringExtra("home_tab_name"))
        }
        // Only the extra is checked here: measurementId=9 arrives as the Long measurement_id.
        open(OpsRouteRequest(url = "ydj://smart-hardware/scale/report?measurementId=9")).let {
            assertEquals(9L, it.getLongExtra("measurement_id", 0))
        }
        // A live room opens the web screen with a relative path that carries the id as activityId,
        // using tenant auth.
        open(OpsRouteRequest(url = "ydj://live/room?id=77")).let {
            assertEquals(BrivelixWebActivity::class.java.name, it.component!!.className)
            assertEquals("/pages/index/alive?activityId=77", it.getStringExtra("web_url"))
            assertEquals(WebAuthMode.TENANT, it.getSerializableExtra("web_auth_mode"))
        }
        // A feature page without a screen in the app is not opened.
        assertFalse(router.dispatch(app, OpsRouteRequest(url = "ydj://task-center")))
    }

    @Test
    fun parseRules() {
        assertEquals(
            OpsRouteTarget.Web("https://h5.example/a", TokenSourceHint.CENTER, CookieInjectionPolicyHint.DEFAULT),
            router.parse(OpsRouteRequest(url = "https://h5.example/a", h5TokenPolicy = H5TokenPolicy.ALWAYS_CENTER)),
        )
        // The path parameter is URL-decoded, from %2Fp%3Fx%3D1 to /p?x=1, while scope=center and
        // cookie=remote select the token and cookie hints.
        assertEquals(
            OpsRouteTarget.Web("/p?x=1", TokenSourceHint.CENTER, CookieInjectionPolicyHint.REMOTE_OPS_CONFIG),
            router.parse(OpsRouteRequest(url = "ydj://web?path=%2Fp%3Fx%3D1&scope=center&cookie=remote")),
        )
        // videoId is kept and also copied under video_feed_ids.
        assertEquals(
            OpsRouteTarget.NativeContent(NativeContentKind.COLLECTION, 3, mapOf("videoId" to "8", "video_feed_ids" to "8")),
            router.parse(OpsRouteRequest(url = "ydj://video/collection?id=3&videoId=8")),
        )
        // Without a tab parameter, the main tab defaults to HOME.
        assertEquals(OpsRouteTarget.MainTab("HOME"), router.parse(OpsRouteRequest(url = "ydj://main/tab")))
        // id=007 comes back as "7", so the id loses its leading zeros.
        assertEquals(
            OpsRouteTarget.FeaturePage(FeaturePageKind.COMMUNITY_PROFILE, mapOf("id" to "7")),
            router.parse(OpsRouteRequest(url = "ydj://community/profile?id=007")),
        )
        // A non-zero jumpType decides alone; ids must be positive; legacy routes stay off.
        assertNull(router.parse(OpsRouteRequest(url = "ydj://main/tab", jumpType = 9, jumpTarget = "1")))
        // id=0 is rejected because it is not positive.
        assertNull(router.parse(OpsRouteRequest(url = "ydj://content/course?id=0")))
        assertNull(router.parse(OpsRouteRequest(url = "brivelix://content/detail?type=11&id=1")))
        assertNull(router.parse(OpsRouteRequest(url = "brivelix2025://com.brivelix.wuyouzd/main")))
    }
}
