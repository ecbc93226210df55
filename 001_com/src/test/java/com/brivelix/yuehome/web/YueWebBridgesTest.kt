/*
 * Registers the navigation, WeChat and user bridge providers, opens the web activity after an SMS
 * login and calls bridge methods as a page would. Each call's code or message is checked, and for
 * navigation also the activity the call started. Each navigation call is checked against the next
 * started intent right after it. The WeChat calls run on a device without WeChat and must answer
 * with their failures.
 */
package com.brivelix.yuehome.web

import com.brivelix.auth.AuthTestBackend
import com.brivelix.content.detail.impl.ui.article.ArticleDetailActivity
import com.brivelix.content.detail.impl.ui.course.CourseDetailActivity
import com.brivelix.content.detail.impl.ui.video.VideoPlayActivity
import com.brivelix.user.impl.ui.activity.UserMineSettingsActivity
import com.brivelix.user.impl.web.UserWebBridgeProvider
import com.brivelix.web.WebTestPage
import com.brivelix.web.bridge.WebBridgeProviderStore
import com.brivelix.web.ui.activity.BrivelixWebActivity
import com.brivelix.yuehome.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The bridge halves of navigation, WeChat and getCenterUserInfo, answering a page. */
@RunWith(RobolectricTestRunner::class)
class YueWebBridgesTest {

    /**
     * The provider store outlives the test; clearing it keeps this test's registrations out of the
     * next one.
     */
    @After
    fun tearDown() = WebBridgeProviderStore.clear()

    private fun AuthTestBackend.openPage(): WebTestPage {
        WebBridgeProviderStore.register(BrivelixNavigationWebBridgeProvider())
        WebBridgeProviderStore.register(BrivelixWechatWebBridgeProvider())
        WebBridgeProviderStore.register(UserWebBridgeProvider())
        BrivelixWebActivity.enter(app, "https://h5.example/index.html")
        // openStarted picks up the web activity that enter just started, so it must come after
        // enter.
        return WebTestPage.openStarted()
    }

    @Test
    fun navigationOpensTheAppsScreens() = AuthTestBackend().use { backend ->
        backend.loginBySms("13800000001")
        val page = backend.openPage()

        assertEquals(0, page.call("bs.jumpToMain", JSONObject().put("tab", "LIFE")).getInt("code"))
        // nextStartedActivity takes the oldest started intent off the queue, so reading it right
        // after each call ties that intent to that call.
        shadowOf(page.activity).nextStartedActivity.let {
            assertEquals(MainActivity::class.java.name, it.component!!.className)
            assertEquals("LIFE", it.getStringExtra("home_tab_name"))
        }
        // Each content jump opens its screen with the id it was given.
        listOf(
            "jumpToArticle articleId ${ArticleDetailActivity::class.java.name} article_id",
            "jumpToVideo videoId ${VideoPlayActivity::class.java.name} video_id",
            "jumpToVideoArticle videoId ${VideoPlayActivity::class.java.name} article_id",
            "jumpToVideoCollection collectionId ${VideoPlayActivity::class.java.name} collection_id",
            "jumpToCourse courseId ${CourseDetailActivity::class.java.name} course_id",
        ).forEachIndexed { i, row ->
            val (method, key, screen, extra) = row.split(" ")
            // Each row splits on spaces into bridge method, parameter key, screen class and intent
            // extra; the id is 301 + i, so jumpToVideoArticle (i = 2) sends videoId 303 and
            // expects article_id 303 on the video screen.
            assertEquals(method, 0, page.call("bs.$method", JSONObject().put(key, 301 + i)).getInt("code"))
            shadowOf(page.activity).nextStartedActivity.let {
                assertEquals(method, screen, it.component!!.className)
                // The default of 0 makes a missing extra fail, since every id sent is at least
                // 301.
                assertEquals(method, 301L + i, it.getLongExtra(extra, 0))
            }
        }
        // The path "setting" opens the settings screen; an unknown path must answer with a
        // non-zero code.
        assertEquals(0, page.call("bs.navigateToAppPage", JSONObject().put("path", "setting")).getInt("code"))
        assertEquals(UserMineSettingsActivity::class.java.name, shadowOf(page.activity).nextStartedActivity.component!!.className)
        assertNotEquals(0, page.call("bs.navigateToAppPage", JSONObject().put("path", "nowhere")).getInt("code"))
    }

    @Test
    fun userInfoAndWechatCallsAnswerThePage() = AuthTestBackend().use { backend ->
        backend.loginBySms("13800000001")
        val page = backend.openPage()

        // The answer comes back through the named JavaScript callback, which awaitCallback waits
        // for and returns.
        page.call("bs.getCenterUserInfo", callback = "onUser")
        assertEquals("悦家小李", page.awaitCallback("onUser").getJSONObject("data").getString("nickname"))

        // No WeChat app on this device: each WeChat call answers with its failure.
        page.call("bs.shareLinkToWechat", JSONObject().put("link", "https://h5.example/a").put("title", "好物"), callback = "onShare")
        assertEquals("wechat share failed", page.awaitCallback("onShare").getString("msg"))
        page.call("bs.openWeChatMiniProgram", JSONObject().put("userName", "gh_1").put("path", "pages/index"), callback = "onMini")
        assertNotEquals(0, page.awaitCallback("onMini").getInt("code"))
        page.call("bs.pay", JSONObject().put("payType", "ALIPAY"), callback = "onPay")
        assertEquals("unsupported pay type", page.awaitCallback("onPay").getString("msg"))
        // Refreshing the user info also fails on this device, with the WeChat sign-in message.
        page.call("bs.refreshUserInfo", callback = "onRefresh")
        assertEquals("wechat auth unavailable", page.awaitCallback("onRefresh").getString("msg"))
    }
}
