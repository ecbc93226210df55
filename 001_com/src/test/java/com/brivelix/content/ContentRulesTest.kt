/*
 * Plain JUnit tests with no Robolectric runner that pass response objects through the mapper
 * extension functions and check the resulting UI models. Helpers build responses positionally and
 * vary only the fields under test.
 */
package com.brivelix.content

import com.brivelix.content.detail.impl.mapper.toCourseDetailUiState
import com.brivelix.content.detail.impl.mapper.toVideoItemUiModel
import com.brivelix.content.detail.impl.model.state.VideoQuality
import com.brivelix.content.detail.impl.model.transmit.resp.CourseDetailResp
import com.brivelix.content.detail.impl.model.transmit.resp.CourseVideoResp
import com.brivelix.content.detail.impl.model.transmit.resp.VideoDetailResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

/** The mapping rules the screens rest on: playable URLs, quality fallback, episode order, count texts. */
class ContentRulesTest {
    /**
     * Builds the response from positional arguments; the asserts below show that 5L becomes
     * enabledCollectionId and 30L becomes a progress of 30_000 ms.
     */
    private fun video(url480: String?, url720: String?, likes: Int = 0) = VideoDetailResp(
        7L, "t", null, null, 5L, null, 1, null, 1_700_000_000L, 90L, 30L, null, url480, url720, null, 2,
        null, null, likes, null, null,
    )

    @Test
    fun videoNeedsAPlayableUrlAndFallsBackBetweenQualities() {
        // Both a null URL and a blank one count as unplayable, so no item is produced.
        assertNull(video(null, " ").toVideoItemUiModel())
        val item = video("http://h/v480.mp4", null, likes = 12_345).toVideoItemUiModel()!!
        // Asking for SUPER_HIGH when only the 480 URL exists falls back to that URL.
        assertEquals("http://h/v480.mp4", item.mediaUrl(VideoQuality.SUPER_HIGH))
        assertFalse(item.hasSwitchableQuality)
        assertEquals(30_000L, item.progressMs)
        assertEquals(5L, item.enabledCollectionId)
        // 12_345 likes become 1.2 followed by the given unit; zero favourites give the bare label.
        assertEquals("1.2万", item.likeCountText("点赞", "万"))
        assertEquals("收藏", item.favoriteCountText("收藏", "万"))
    }

    @Test
    fun courseEpisodesAreSortedAndTheAliasListIsUsedWhenTheMainOneIsAbsent() {
        fun episode(id: Long, sort: Int, url: String?) = CourseVideoResp(id, 1L, "第${sort}课", null, url, sort, null, null, 60L, true)
        val course = CourseDetailResp(
            1L, "课", null, "数码", null, null, 10L, null,
            listOf(episode(3, 3, "u3"), episode(1, 1, "u1"), episode(2, 2, null)), null, null, null, null, null,
        ).toCourseDetailUiState(1L)
        // Episode 2 has no URL and is dropped; the remaining episodes are ordered by their sort
        // value.
        assertEquals(listOf(1L, 3L), course.episodes.map { it.episodeId })
        assertEquals("数码", course.author)
        // The episode duration of 60 seconds becomes 60_000 ms.
        assertEquals(60_000L, course.episodes.first().durationMs)
    }
}
