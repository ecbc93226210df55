package com.brivelix.content

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.brivelix.content.detail.impl.R
import com.brivelix.content.detail.impl.ui.video.VideoPlayActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoPlayTest {
    private val env = ContentTestEnv()

    @After
    fun tearDown() = env.close()

    /** A video of an enabled collection opens as that collection, plays, and reports history and progress. */
    @Test
    fun videoPlaysAsItsCollectionAndReports() {
        val screen = env.open("ydj://content/video?id=101", VideoPlayActivity::class.java)
        val vm = screen.get().viewModel
        env.await { !vm.uiState.value.loading }
        val state = vm.uiState.value
        assertEquals("collection", state.entryMode)
        assertEquals(listOf(101L, 102L), state.videos.map { it.videoId })
        assertEquals(101L, state.currentVideoId)

        env.play(4_000)
        env.await { 101L in env.history(3) }
        screen.pause()
        env.await { (env.progress("video", 101) ?: 0L) >= 3L }
    }

    /** Each entry mode builds its own list; article videos report the article's history and no video progress. */
    @Test
    fun entryModesBuildTheirLists() {
        fun open(url: String): Triple<String, List<Long>, Long?> {
            val vm = env.open(url, VideoPlayActivity::class.java).get().viewModel
            env.await { vm.uiState.value.videos.isNotEmpty() && !vm.uiState.value.loading }
            return Triple(vm.uiState.value.entryMode, vm.uiState.value.videos.map { it.videoId }, vm.uiState.value.currentVideoId)
        }
        assertEquals(Triple("single_video", listOf(103L), 103L), open("ydj://content/video?id=103"))
        assertEquals(Triple("feed_video", listOf(103L, 101L), 103L), open("ydj://content/video?id=103&feed_ids=103,101"))
        // A collection link starts at the video it names.
        assertEquals(Triple("collection", listOf(101L, 102L), 102L), open("ydj://content/video-collection?id=702&videoId=102"))
        assertEquals(Triple("video_article", listOf(3031L), 3031L), open("ydj://content/article-video?id=303"))
        env.play(4_000)
        env.await { 303L in env.history(2) }
        assertNull(env.progress("video", 3031))
    }

    /** After a swipe to the next video, a tap on its page brings back the hidden controls. */
    @Test
    fun tapOnTheNextVideosPageShowsTheControls() {
        val screen = env.open("ydj://content/video?id=103&feed_ids=103,101", VideoPlayActivity::class.java).get()
        val vm = screen.viewModel
        env.await { vm.uiState.value.videos.size == 2 && !vm.uiState.value.loading }
        val pager = screen.findViewById<ViewPager2>(R.id.content_detail_video_pager)
        // A person's swipe: the next page is laid out while dragging, before it is selected.
        pager.beginFakeDrag()
        pager.fakeDragBy(-pager.height * 0.6f)
        pager.endFakeDrag()
        env.await { env.play(100); vm.uiState.value.currentVideoId == 101L }
        env.play(3_000)
        val panel = screen.findViewById<View>(R.id.content_detail_video_play_panel)
        assertFalse(panel.isShown)
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(View.VISIBLE, panel.visibility)
    }
}
