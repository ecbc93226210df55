/*
 * Tests UserCapability, resolved through Aster, and the user web bridge against a UserTestEnv
 * built before and closed after each test. One test reads the current user and refreshes it with
 * WeChat codes, one reads the tenant URL config and opens reservations, and one invokes the bridge
 * method before and after logout.
 */
package com.brivelix.user

import androidx.activity.ComponentActivity
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.user.api.capability.UserCapability
import com.brivelix.user.impl.ui.activity.UserMineReservationActivity
import com.brivelix.user.impl.web.UserWebBridgeProvider
import com.brivelix.web.bridge.WebBridgeCallback
import com.brivelix.web.bridge.WebBridgeContext
import com.brivelix.web.bridge.WebBridgeRegistry
import com.brivelix.web.view.BrivelixWebView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The user capability (current user, WeChat-code refresh, tenant URL config, reservations) and the bridge. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UserCapabilityTest {
    private lateinit var env: UserTestEnv
    /**
     * A getter, so every use resolves the capability again from Aster.
     */
    private val user get() = Aster.resolve(UserCapability::class.java)!!

    @Before
    fun setUp() {
        env = UserTestEnv()
    }

    @After
    fun tearDown() = env.close()

    @Test
    fun currentUserComesWithTheTenantStoreAndAWechatCodeRefreshesIt() = runBlocking {
        val info = user.loadCurrentUserInfo()!!
        assertEquals(1001L, info.id)
        assertEquals(11L, info.storeId)

        assertEquals("微信用户1001", user.refreshUserInfoWithWechatCode(env.server.wechatCode("o_wx-1001"))?.nickname)
        // A code for an unknown openid and a blank code both give null rather than throwing.
        assertNull(user.refreshUserInfoWithWechatCode(env.server.wechatCode("o_wx-9999")))
        assertNull(user.refreshUserInfoWithWechatCode(" "))
    }

    @Test
    fun tenantUrlConfigAndTheReservationsEntry() {
        val config = runBlocking { user.loadCommonSystemUrlConfig() }
        assertEquals(env.server.baseUrl() + "/h5/tenant/1/pages/index/index", config?.entranceUrl)

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        assertTrue(user.openReservation(activity))
        // Robolectric records the started intent instead of launching it, so the component class
        // shows which screen openReservation chose.
        assertEquals(UserMineReservationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun theBridgeAnswersTheSignedInUserAndAsksForLoginOtherwise() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val scripts = mutableListOf<String>()
        // A fresh registry with only the user provider registered.
        val registry = WebBridgeRegistry().also { UserWebBridgeProvider().register(it) }
        // Invokes the method with null parameters; every answer passed to the callback is
        // collected as a script.
        fun call() = registry.find("bs.getCenterUserInfo")!!.method
            .invoke(WebBridgeContext(activity, BrivelixWebView(activity)), null, WebBridgeCallback("cb") { scripts += it })

        // A null return while signed in means the answer comes later through the callback, so the
        // test waits for a script holding user id 1001.
        assertNull(call())
        env.await { scripts.isNotEmpty() }
        assertTrue(scripts.single(), scripts.single().contains("""\"id\":1001"""))

        Aster.resolve(AuthCapability::class.java)!!.logout()
        env.await { !Aster.resolve(AuthCapability::class.java)!!.isLoggedIn() }
        // Once logged out, the method returns a result directly, with the message login required.
        assertEquals("login required", call()?.msg)
    }
}
