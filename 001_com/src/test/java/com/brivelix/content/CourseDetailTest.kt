/*
 * Robolectric tests that open course 201 through the ops-router link. env.play advances the
 * main-looper clock to drive playback, and the server's history and progress rows are checked with
 * env.await. Progress rows hold whole seconds while the view model works in milliseconds.
 */
package com.brivelix.content

import com.brivelix.content.detail.impl.ui.course.CourseDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseDetailTest {
    private val env = ContentTestEnv()

    @After
    fun tearDown() = env.close()

    /** The course plays its first episode, reports view, history and progress, and recommends at the end. */
    @Test
    fun coursePlaysEpisodesAndRecommendsAtTheEnd() {
        val screen = env.open("ydj://content/course?id=201", CourseDetailActivity::class.java)
        val vm = screen.get().viewModel
        env.await { !vm.uiState.value.loading }
        assertEquals(listOf(2011L, 2012L, 2013L), vm.uiState.value.episodes.map { it.episodeId })
        assertEquals(2011L, vm.uiState.value.currentEpisodeId)
        // Course views are recorded as history type 1.
        env.await { 201L in env.history(1) }

        env.play(5_000)
        screen.pause()
        // Pausing after 5 s of playback saves progress; allowing 4 s or more tolerates the exact
        // moment the clock stopped.
        env.await { (env.progress("course", 2011) ?: 0L) >= 4L }

        screen.resume()
        // Index 2 is the third episode, 2013, which is the last one in this course.
        vm.selectEpisode(2)
        // Each poll advances the clock by 10 s until the last episode ends and the completion
        // recommendations show.
        env.await { env.play(10_000); vm.uiState.value.showCompletionRecommend }
        assertEquals(listOf(202L), vm.uiState.value.completionRecommendations.map { it.courseId })
        // A finished episode saves its full length, 600 s here.
        env.await { env.progress("course", 2013) == 600L }
    }

    /** A finished lesson chosen again, or opened again with its course, starts from its beginning, not at its end. */
    @Test
    fun aFinishedEpisodeStartsAgainFromItsBeginning() {
        val vm = env.open("ydj://content/course?id=201", CourseDetailActivity::class.java).get().viewModel
        env.await { !vm.uiState.value.loading }
        // Playback runs until the first episode ends and the next one starts by itself.
        env.await { env.play(10_000); vm.uiState.value.currentEpisodeId == 2012L }
        env.await { env.progress("course", 2011) == 420L }
        vm.selectEpisode(0)
        // Choosing a finished episode again restarts it at 0 rather than at its saved end.
        assertEquals(0L, vm.uiState.value.playbackPositionMs)

        val reopened = env.open("ydj://content/course?id=201", CourseDetailActivity::class.java).get().viewModel
        env.await { !reopened.uiState.value.loading }
        // Reopening the course starts again at the first episode, from its beginning.
        assertEquals(2011L, reopened.uiState.value.currentEpisodeId)
        assertEquals(0L, reopened.uiState.value.playbackPositionMs)
    }
}
