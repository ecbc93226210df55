/*
 * A Robolectric test of the round trip from portrait playback of video 103 to fullscreen and back.
 * The portrait screen starts fullscreen for a result. The test builds that activity from the
 * captured intent, lets the clock run, and presses back. The result is a Gson-encoded
 * VideoFullscreenResult in an extra; it is passed back to the portrait activity and then saved as
 * server progress.
 */
package com.brivelix.content

import android.app.Activity
import android.view.View
import android.widget.SeekBar
import com.brivelix.content.detail.impl.R
import com.brivelix.content.detail.impl.ui.video.VideoFullscreenPlayActivity
import com.brivelix.content.detail.impl.ui.video.VideoFullscreenResult
import com.brivelix.content.detail.impl.ui.video.VideoPlayActivity
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoFullscreenTest {
    private val env = ContentTestEnv()

    @After
    fun tearDown() = env.close()

    /** Fullscreen continues from the portrait position and hands its position back, which is reported. */
    @Test
    fun fullscreenResultReturnsToPortrait() {
        val portrait = env.open("ydj://content/video?id=103", VideoPlayActivity::class.java).get()
        env.await { !portrait.viewModel.uiState.value.loading }
        env.play(2_000)
        // The fullscreen button starts the fullscreen screen for a result; the intent is captured,
        // not launched.
        portrait.findViewById<View>(R.id.content_detail_video_fullscreen).performClick()
        val started = shadowOf(portrait).nextStartedActivityForResult
        // Building the activity from the captured intent passes in the portrait position, so
        // fullscreen continues from there.
        val fullscreen = Robolectric.buildActivity(VideoFullscreenPlayActivity::class.java, started.intent).setup().get()
        val seekBar = fullscreen.findViewById<SeekBar>(R.id.content_detail_fullscreen_progress)
        // Each poll advances 500 ms until the seek bar reaches 5_000, which matches the
        // millisecond progress checked below.
        env.await { env.play(500); seekBar.progress >= 5_000 }

        // Back is expected to finish the activity with RESULT_OK and the position encoded in the
        // extra.
        fullscreen.onBackPressedDispatcher.onBackPressed()
        assertTrue(fullscreen.isFinishing)
        val shadow = shadowOf(fullscreen)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val result = Gson().fromJson(
            shadow.resultIntent.getStringExtra("content_detail_extra_fullscreen_result"),
            VideoFullscreenResult::class.java,
        )
        assertEquals(103L, result.videoId)
        assertFalse(result.completed)
        assertTrue(result.progressMs >= 5_000)

        // Delivers the fullscreen result to the portrait activity as if fullscreen had returned.
        shadowOf(portrait).receiveResult(started.intent, Activity.RESULT_OK, shadow.resultIntent)
        assertEquals(result.progressMs, portrait.viewModel.uiState.value.playbackPositionMs)
        // Progress is stored in whole seconds, so for example 5_300 ms is expected to be stored as
        // 5.
        env.await { env.progress("video", 103) == result.progressMs / 1000 }
    }
}
