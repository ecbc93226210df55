/*
 * Checks three rules with plain JUnit and no Android runtime. The first is the login-state policy
 * that turns a stream of AuthLoginState values into home refresh reasons. The second is
 * MainPopupDeferredGate's single deferred callback around the live room. The third is how
 * WechatAppLaunchPayloadParser reads a JSON launch payload.
 */
package com.brivelix.yuehome

import com.brivelix.auth.api.model.AuthLoginState
import com.brivelix.home.api.HomeRefreshReason
import com.brivelix.popup.api.LivePopupOutcome
import com.brivelix.popup.api.LivePopupSkipReason
import com.brivelix.yuehome.deeplink.WechatAppLaunchPayloadParser
import com.brivelix.yuehome.deeplink.WechatAppLaunchPayloadParser.Scene
import com.brivelix.yuehome.popup.MainPopupDeferredGate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules the main screen's jobs rest on: login-state refreshes, the popup gate, the WeChat launch payload. */
class YueShellRulesTest {
    @Test
    fun loginChangesRefreshHomeOnlyOnRealTransitions() {
        val policy = MainHomeRefreshLoginStatePolicy()
        val reasons = listOf(
            AuthLoginState.Unknown,
            AuthLoginState.LoggedIn(1),
            AuthLoginState.LoggedOut,
            AuthLoginState.LoggedIn(1),
            AuthLoginState.LoggedIn(1),
            AuthLoginState.LoggedIn(2),
        ).map(policy::onLoginStateChanged)

        // One policy instance sees the states in order, so each result depends on the state before
        // it. Unknown and the first LoggedIn(1) give null, and LoggedOut gives LOGOUT. LoggedIn(1)
        // after the logout gives LOGIN_CHANGED, the repeated LoggedIn(1) gives null, and
        // LoggedIn(2) gives LOGIN_CHANGED.
        assertEquals(listOf(null, null, HomeRefreshReason.LOGOUT, HomeRefreshReason.LOGIN_CHANGED, null, HomeRefreshReason.LOGIN_CHANGED), reasons)
    }

    @Test
    fun popupGateOpensOnceAndWaitsForTheReturnFromTheLiveRoom() {
        var fired = 0
        val gate = MainPopupDeferredGate(onDeferredFired = { fired++ })

        gate.onLiveOutcome(LivePopupOutcome.Presented)
        gate.onLiveOutcome(LivePopupOutcome.EnteredLiveRoom)
        // Neither the presented popup nor entering the live room fires the deferred callback.
        assertEquals(0, fired)
        gate.onReturnFromLiveForeground(gate.consumeReturnFromLive())
        gate.onLiveOutcome(LivePopupOutcome.Skipped(LivePopupSkipReason.NO_DATA))

        // The return from the live room is consumed and then a skip follows; by then the callback
        // has fired exactly once.
        assertEquals(1, fired)
    }

    @Test
    fun launchPayloadNamesASceneWithTenantAndTarget() {
        // The scene matches whatever its case, and the tenant id comes back trimmed.
        assertEquals(
            WechatAppLaunchPayloadParser.Payload(Scene.LIVE, "7", "42"),
            WechatAppLaunchPayloadParser.parse("""{"scene":"live","tenantId":" 7 ","targetId":"42"}"""),
        )
        assertEquals(
            WechatAppLaunchPayloadParser.Payload(Scene.COUPONS, null, null),
            WechatAppLaunchPayloadParser.parse("""{"scene":"COUPONS","tenantId":null}"""),
        )
        // An unknown scene and text that is not JSON both yield null, never a partial payload.
        assertNull(WechatAppLaunchPayloadParser.parse("""{"scene":"SHOP"}"""))
        assertNull(WechatAppLaunchPayloadParser.parse("scene=HOME"))
    }
}
