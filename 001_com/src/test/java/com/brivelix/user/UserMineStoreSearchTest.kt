package com.brivelix.user

import com.brivelix.yuehome.host.YueAppDriver
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.loginBySms
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** From the launcher: a member of a live room with no store yet (the seed's 13800000003) searches a store from Mine and binds it. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class UserMineStoreSearchTest {
    private lateinit var app: YueAppDriver

    @After
    fun tearDown() {
        if (::app.isInitialized) app.close()
    }

    @Test
    fun aStoreFoundBySearchIsBoundAfterConfirming() {
        app = YueProcess.startToHome()
        app.loginBySms("13800000003")
        listOf(
            "tap:搜索门店", "type:user_store_search_input=滨江", "wait:1", "tap:user_store_choose", "tap:确认绑定", "wait:2",
        ).forEach(app::step)

        val screen = app.describe("bound")
        assertTrue(screen, "[mine_live_store] 东区滨江店 (ID: 12)" in screen)
    }
}
