/*
 * Tests the life tab and life search against HomeTestEnv's server, plus one run of the whole app
 * from its start. Most tests host LifeFragment or start LifeSearchActivity in a lazily built
 * HomeTestEnv, wait for view-model state, then touch views. The full-app test instead boots
 * YueApplication through YueProcess and drives it with text steps, so it never builds the env.
 * tearDown closes the env only if a test created it.
 */
package com.brivelix.life

import android.app.Application
import android.content.Context
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brivelix.aster.runtime.Aster
import com.brivelix.home.HomeTestEnv
import com.brivelix.life.impl.R
import com.brivelix.life.impl.ui.activity.LifeSearchActivity
import com.brivelix.life.impl.ui.fragment.LifeFragment
import com.brivelix.yuehome.YueApplication
import com.brivelix.yuehome.host.YueProcess
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLooper

/**
 * Most tests use a plain Application; the full-app test overrides this with YueApplication and
 * lazy loading.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LifeTest {
    /**
     * Lazy, so tearDown can check isInitialized and tests that never touch env neither start nor
     * close one.
     */
    private val envHolder = lazy { HomeTestEnv() }
    private val env by envHolder

    @After
    fun tearDown() {
        if (envHolder.isInitialized()) env.close()
    }

    @Test
    fun lifeTabShowsChannelsTabsAndTheSelectedTabsFeed() {
        val (_, fragment) = env.host(LifeFragment.newInstance())
        val state = { fragment.viewModel.uiState.value }
        env.await { !state().isInitialLoading && state().feedItems.isNotEmpty() }
        // The store-only channel is left out; the first channel's tabs come from the server's config.
        assertEquals(listOf("生活"), state().channels.map { it.name })
        assertEquals(listOf("精选", "视频"), state().tabs.map { it.name })
        assertTrue(state().feedItems.any { it.title == "春季养生：早睡早起精神好" })

        // Tapping the second tab chip loads that tab's feed.
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.life_list)
        // The tab chips sit in a nested RecyclerView inside the list's first row. Its children
        // appear only after layout, hence the wait for two.
        val chips = list.getChildAt(0).findViewById<RecyclerView>(R.id.life_tab_list)
        env.await { chips.childCount == 2 }
        chips.getChildAt(1).performClick()
        env.await { state().feedItems.any { it.title == "太极第一式：起势" } }
        assertTrue(state().feedItems.none { it.title == "春季养生：早睡早起精神好" })
    }

    @Test
    fun aTabTappedDuringAPullLoadsItsFeedAndStopsTheSpinner() {
        val (_, fragment) = env.host(LifeFragment.newInstance())
        val state = { fragment.viewModel.uiState.value }
        env.await { !state().isInitialLoading && state().feedItems.isNotEmpty() }

        // A pull, then the other tab tapped before the reload answers, which cancels the reload.
        fragment.viewModel.refresh()
        // switchTab is called right after refresh, before the reload's response arrives.
        fragment.viewModel.switchTab(state().tabs[1].id)
        env.await { state().feedItems.any { it.title == "太极第一式：起势" } }
        // Drains main-thread work posted after the state change, so the spinner has been updated
        // before it is read.
        ShadowLooper.idleMainLooper()
        val spinner = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.life_refresh_layout)
        assertFalse(spinner.isRefreshing)
    }

    /** From the app's start: a pull on the life tab reloads the feed from the server (an article read counts a view); 精选's collection card plays its videos. */
    @Test
    @Config(application = YueApplication::class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun aPullReloadsTheFeedFromTheServer() {
        val app = YueProcess.startToHome()
        try {
            // Steps run in order: open the life tab, open the article, wait, go back. The read is
            // therefore counted before the feed is reloaded.
            listOf("tap:main_tab_life", "tap:夏季养生：清淡饮食多喝水", "wait:1", "back").forEach(app::step)
            val life = app.describe("life")
            // The description doubles as the failure message, so a failed check prints the screen
            // text.
            assertTrue(life, "860次观看" in life)
            // After the pull the same article shows one more view, 860 to 861, which only a reload
            // from the server can show.
            app.step("pull:life_refresh_layout")
            val pulled = app.describe("pulled")
            assertTrue(pulled, "861次观看" in pulled)
            app.step("tap:太极入门")
            val collection = app.describe("太极入门")
            assertTrue(collection, "[content_detail_video_collection_title] 合集·太极入门" in collection && "太极第一式：起势" in collection)
            app.step("back")
        } finally {
            // Closed in finally, so a failed assertion still shuts down the started app.
            app.close()
        }
    }

    @Test
    fun lifeSearchShowsKeywordsThenResultsAndKeepsHistory() {
        val context = env.app
        // navigate returns true once the route is resolved. The intent it started is then taken
        // from the shadow application and started through env.start.
        assertTrue(Aster.build("/life/search").navigate(context))
        val activity = env.start<LifeSearchActivity>(shadowOf(env.app).nextStartedActivity)
        val recommend = activity.findViewById<RecyclerView>(R.id.life_search_recommend_list)
        // The three recommended keywords load asynchronously.
        env.await { recommend.adapter?.itemCount == 3 }

        val input = activity.findViewById<EditText>(R.id.life_search_input)
        input.setText("太极")
        // The search is fired through the IME search action, as a keyboard would send it.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = activity.findViewById<RecyclerView>(R.id.life_search_result_list)
        env.await { results.adapter?.itemCount == 3 }
        // The videos found show their own view counts.
        assertEquals(listOf("2100次观看", "1500次观看"), activity.viewModel.uiState.value.resultItems.take(2).map { it.viewCountText })
        // The collection found shows its cover.
        assertTrue(activity.viewModel.uiState.value.resultItems[2].imageUrl.orEmpty().endsWith("/img/collection-702.png"))
        // After one search, the history preference holds just that keyword.
        val history = context.getSharedPreferences("life_search", Context.MODE_PRIVATE).getString("life_search_history", null)
        assertEquals("太极", history)
        // 养生 finds its articles but not their article collection 四季养生, which the collection player has no video of.
        input.setText("养生")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Waits on the new keyword and the end of loading, so the check does not read the previous
        // search's results.
        env.await { activity.viewModel.uiState.value.let { it.keyword == "养生" && !it.isLoading } }
        assertEquals(listOf("春季养生：早睡早起精神好", "夏季养生：清淡饮食多喝水"), activity.viewModel.uiState.value.resultItems.map { it.title })

        input.setText("没有这个词")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val stateText = activity.findViewById<TextView>(R.id.life_search_state_text)
        // A keyword with no matches shows the empty-result text in the visible state view.
        env.await { stateText.isShown && stateText.text == activity.getString(R.string.life_search_empty_result) }
    }
}
