/*
 * Exercises the home area at several depths: a scripted run of the whole app from launch, the
 * refresh capability handing work to WorkManager that fills the Room cache, the view model's
 * refresh gate, DAO paging by limit and offset, and banner merging. A lazily built HomeTestEnv
 * supplies the in-memory database, the DAO registry and a polling await. Tests that never read env
 * never build it, and tearDown closes it only when it exists. The app-level test drives its own
 * process through YueProcess and closes it in a finally block.
 */
package com.brivelix.home

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.paging.PagingSource
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.brivelix.aster.runtime.Aster
import com.brivelix.content.detail.impl.ui.article.ArticleDetailActivity
import com.brivelix.home.api.HomeRefreshCapability
import com.brivelix.home.api.HomeRefreshReason
import com.brivelix.home.impl.data.local.HomeMappers
import com.brivelix.home.impl.data.local.entity.HomeFeedEntity
import com.brivelix.home.impl.data.sync.HomeSyncReason
import com.brivelix.home.impl.data.sync.HomeSyncResult
import com.brivelix.home.impl.model.domain.HomeFeedItem
import com.brivelix.home.impl.model.domain.HomeLive
import com.brivelix.home.impl.model.domain.HomeShellObservation
import com.brivelix.home.impl.model.domain.HomeTab
import com.brivelix.home.impl.model.state.HomeIntent
import com.brivelix.home.impl.model.transmit.resp.HomeOperationBannerResp
import com.brivelix.home.impl.viewmodel.HomeViewModel
import com.brivelix.home.impl.viewmodel.HomeViewModelRepository
import com.brivelix.user.api.model.UserInfoBean
import com.brivelix.yuehome.MainActivity
import com.brivelix.yuehome.YueApplication
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.loginBySms
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeTest {
    /**
     * Kept as a Lazy rather than only a delegate so tearDown can ask isInitialized without
     * creating the environment.
     */
    private val lazyEnv = lazy { HomeTestEnv() }
    private val env by lazyEnv

    @After
    fun tearDown() {
        // Reading env here on a test that never used it would build a whole environment just to
        // close it; the check avoids that.
        if (lazyEnv.isInitialized()) env.close()
    }

    /**
     * checkNotNull makes a missing capability fail at once, not as a null dereference later in the
     * test.
     */
    private fun homeRefresh() = checkNotNull(Aster.resolve(HomeRefreshCapability::class.java))

    /** From the app's start: the header collapses for the tab bar, each tab lists its feed, the product tab its products (a guest leaves a video). */
    @Test
    @Config(application = YueApplication::class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun homeShowsTheServersShellAndFeedAndRoutesTaps() {
        // This test builds its own app process and does not touch env, so tearDown leaves env
        // unbuilt.
        val app = YueProcess.startToHome()
        // The finally block closes the app even when an assertion fails part way through the
        // script.
        try {
            // Native entries of the types home opens (2 to 4) and links (课堂's to its course).
            val shell = app.describe("home")
            // Each assertTrue passes the description as its message, so a failure prints the whole
            // screen it was checked against.
            assertTrue(shell, "[home_king_kong_title] 健康" in shell && "[home_king_kong_title] 课堂" in shell)
            // The banner's rounded picture is drawn on a canvas, as on a phone.
            assertTrue(shell, Regex("""\[home_banner_image] png #(?!00000000)""").containsMatchIn(shell))

            // The tab bar is at the window's foot: a person swipes the page up (the header collapses), then taps 课堂.
            listOf("scroll:home_tab_feed_list", "tap:home_tab_title#2").forEach(app::step)
            val tab = app.describe("课堂")
            // The indicator line directly under the 课堂 title, with its two-space indent, ties the
            // indicator to that tab; the course title checks that the tab's feed loaded.
            assertTrue(tab, "[home_tab_title] 课堂\n  [home_tab_indicator]" in tab && "防诈骗小课堂" in tab)
            app.step("tap:推荐")
            app.step("scroll:home_tab_feed_list")
            val feed = app.describe("推荐, at its end")
            // At the list's end one feed title is absent and another present, which shows the
            // scroll actually moved the list.
            assertTrue(feed, "五分钟肩颈放松" !in feed && "太极入门" in feed)
            // The link's home_tab_name query selects 课堂, and the check repeats the one made after
            // tapping the tab.
            app.step("open:/app/main?home_tab_name=课堂")
            val linked = app.describe("home_tab_name=课堂")
            assertTrue(linked, "[home_tab_title] 课堂\n  [home_tab_indicator]" in linked && "防诈骗小课堂" in linked)

            // The header comes back for its entries: 健康 opens its article, 课堂 its course, through the ops router.
            app.step("tap:健康")
            // The 健康 entry's tap must leave an ArticleDetailActivity as the current activity.
            assertTrue(app.activity is ArticleDetailActivity)
            app.step("back")
            app.step("tap:课堂")
            val course = app.describe("课堂 entry")
            assertTrue(course, "[content_detail_course_title] 智能手机入门课" in course)
            app.step("back")
            // 合集 plays its video collection; the guest leaving it (its progress reported) stays on home.
            listOf("tap:合集", "wait:3").forEach(app::step)
            val collection = app.describe("合集")
            assertTrue(collection, "[content_detail_video_collection_title] 合集·太极入门" in collection)
            app.step("back")
            // After backing out of the collection the guest must be on MainActivity again.
            assertTrue(app.describe("back"), app.activity is MainActivity)

            // The rest runs as a logged-in user, so the 好物 tab is checked after login rather than
            // as a guest.
            app.loginBySms("13800000001")
            app.step("tap:首页")
            app.step("tap:popup_live_close")
            app.step("tap:好物")
            // describe is called twice: once for the failure message and once for the check
            // itself.
            assertTrue(app.describe("好物"), "有机鲜鸡蛋 30 枚" in app.describe("好物"))
        } finally {
            app.close()
        }
    }

    @Test
    fun refreshCapabilityRunsTheWorkerThatFillsTheRoomCache() {
        // The class-level Config applies here, so this is the plain Application, not
        // YueApplication.
        val context = RuntimeEnvironment.getApplication()
        // The worker needs a connected network; the device reports one that reaches the internet.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // Five capabilities are added, among them INTERNET and VALIDATED, so the active network
        // counts as connected and reaching the internet.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        listOf(
            NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
            NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
        ).forEach { shadowOf(capabilities).addCapability(it) }
        // The capabilities are attached to the active network, which is the one the worker's
        // network constraint reads.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // No home page is in the foreground, so the capability hands the refresh to the worker.
        homeRefresh().requestRefresh(HomeRefreshReason.LOGIN_CHANGED)
        val work = WorkManager.getInstance(context)
        // await polls every 20 ms for up to 60 s, idling the main looper on each pass.
        env.await {
            // WorkManager watches the network through callbacks, which the device calls on a change.
            shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities) }
            // singleOrNull gives null for no entry or for more than one, so the condition holds
            // only when exactly one home_refresh work item has SUCCEEDED.
            work.getWorkInfosForUniqueWork("home_refresh").get().singleOrNull()?.state == WorkInfo.State.SUCCEEDED
        }
        val dao = env.appDb.homeDao()
        // Counts are read under the guest/center cache key; 2 banners and 3 tabs are what the
        // worker wrote from the backend.
        assertEquals(2, runBlocking { dao.countBanners("guest/center") })
        assertEquals(3, runBlocking { dao.countTabs("guest/center") })
    }

    @Test
    fun aFinishedRefreshReleasesTheGateSoTheSameReasonRunsAgain() {
        val calls = AtomicInteger()
        // The fake repository's flows are empty and refresh only counts and succeeds, so the call
        // count is the only signal the test reads.
        val repository = object : HomeViewModelRepository {
            override fun observeHomeShell(): Flow<HomeShellObservation> = emptyFlow()
            override fun observeTabContent(tab: HomeTab) = emptyFlow<androidx.paging.PagingData<HomeFeedItem>>()
            override fun currentCacheKey() = "guest/center"
            override suspend fun refresh(reason: HomeSyncReason, resolvedUserInfo: UserInfoBean?): HomeSyncResult {
                calls.incrementAndGet()
                return HomeSyncResult.SUCCESS
            }
            override suspend fun loadLatestLives(): List<HomeLive> = emptyList()
            override suspend fun switchIdentityScope(reason: HomeSyncReason, resolvedUserInfo: UserInfoBean?) = "guest/center"
        }
        // The store owns the view model; clearing it at the end clears the view model too.
        val store = ViewModelStore()
        val viewModel = ViewModelProvider(store, viewModelFactory {
            // The last two arguments are lambdas that return null.
            initializer { HomeViewModel(RuntimeEnvironment.getApplication(), repository, { null }, { null }) }
        })[HomeViewModel::class.java]
        viewModel.handle(HomeIntent.PullToRefresh)
        // Waiting for isRefreshing to turn false, not only for the call, makes sure the first
        // refresh has finished before the gate is tried again.
        env.await { calls.get() == 1 && !viewModel.uiState.value.isRefreshing }
        Thread.sleep(450) // past the gate's 400 ms debounce
        viewModel.handle(HomeIntent.PullToRefresh)
        // A second repository call with the same reason proves the gate was released once the
        // first refresh ended.
        env.await { calls.get() == 2 }
        store.clear()
    }

    @Test
    fun feedPagesAreReadFromTheRoomCacheByLimitAndOffset() = runBlocking {
        val dao = env.appDb.homeDao()
        // 25 rows under key k; the thirteenth argument is the loop index, so row a_i is written
        // with the value i.
        val rows = (0 until 25).map {
            HomeFeedEntity("k", "1#推荐#normal", 1, "a_$it", "t$it", "s", null, null, null, 1, null, null, it, 0L)
        }
        // One extra row under the key other, with the same tab key, checks that clearing and
        // counting stay scoped to their key.
        dao.insertFeed(rows + HomeFeedEntity("other", "1#推荐#normal", 1, "a_x", "x", "s", null, null, null, 1, null, null, 0, 0L))
        val source = dao.observeFeed("k", "1#推荐#normal")
        // A Refresh with a null key and load size 10 must return a_0 to a_9 in order.
        val first = source.load(PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page
        assertEquals((0 until 10).map { "a_$it" }, first.data.map { it.itemId })
        // Appending from the first page's nextKey continues at offset 10, so the next page begins
        // with a_10.
        val next = source.load(PagingSource.LoadParams.Append(first.nextKey!!, 10, false)) as PagingSource.LoadResult.Page
        assertEquals("a_10", next.data.first().itemId)
        dao.clearCacheForKey("k")
        assertEquals(0, dao.countFeed("k", "1#推荐#normal"))
        // The other key's single row survives clearCacheForKey("k").
        assertEquals(1, dao.countFeed("other", "1#推荐#normal"))
    }

    /** Tenant banners come before the center's even when tenant banners without a picture are dropped. */
    @Test
    fun tenantBannersSortBeforeCenterBannersWhenSomeAreDropped() {
        // Builds a response from JSON, leaving out newPicUrl when pic is null, so the picture
        // field stays unset.
        fun banner(id: Long, pic: String?) = Gson().fromJson(
            if (pic == null) """{"id":$id}""" else """{"id":$id,"newPicUrl":"$pic"}""",
            HomeOperationBannerResp::class.java,
        )
        val merged = HomeMappers.mergedBannerEntities(
            cacheKey = "home",
            tenantBanners = listOf(banner(1, null), banner(2, null), banner(3, "https://t/3.png")),
            centerBanners = listOf(banner(4, "https://c/4.png")),
            now = 0L,
        )
        // Tenant banners 1 and 2 have no picture and are dropped; the remaining tenant banner 3
        // still sorts before center banner 4, giving [3, 4].
        assertEquals(listOf(3L, 4L), merged.sortedBy { it.sortIndex }.map { it.bannerId })
    }
}
