package com.brivelix.user

import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.user.impl.R
import com.brivelix.user.impl.ui.activity.UserMineFeedbackDetailActivity
import com.brivelix.user.impl.ui.activity.UserMineFeedbackListActivity
import com.brivelix.user.impl.ui.activity.UserMineFeedbackSubmitActivity
import com.brivelix.user.impl.ui.adapter.UserMineFeedbackSubmitImageAdapter
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J37 feedback list, J38 detail and rating, J39 submit with an uploaded image. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UserMineFeedbackTest {
    private lateinit var env: UserTestEnv

    @Before
    fun setUp() {
        env = UserTestEnv()
    }

    @After
    fun tearDown() = env.close()

    @Test
    fun theListShowsTheHandledFeedbackAndOpensItForRating() {
        val page = env.launch(UserMineFeedbackListActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.user_feedback_list)
        env.await { list.childCount == 1 }
        val row = list.getChildAt(0)
        assertEquals("已处理", row.findViewById<TextView>(R.id.user_feedback_record_status).text.toString())

        row.findViewById<View>(R.id.user_feedback_record_evaluate).performClick()

        val detail = shadowOf(page).nextStartedActivity
        assertEquals(9001L, detail.getLongExtra(UserMineFeedbackDetailActivity.EXTRA_FEEDBACK_ID, 0))
        assertTrue(detail.getBooleanExtra(UserMineFeedbackDetailActivity.EXTRA_EVALUATE, false))
    }

    @Test
    fun theDetailShowsTheReplyAndSendsARating() {
        val page = env.launch(
            UserMineFeedbackDetailActivity::class.java,
            UserMineFeedbackDetailActivity.createIntent(env.backend.app, 9001L, evaluate = true),
        )
        env.await { page.findViewById<TextView>(R.id.user_feedback_detail_reply_content).text.isNotEmpty() }
        assertEquals("已与门店沟通，自提时间延长到 21:00。", page.findViewById<TextView>(R.id.user_feedback_detail_reply_content).text.toString())

        page.findViewById<View>(R.id.user_feedback_detail_satisfied).performClick()
        page.findViewById<View>(R.id.user_feedback_detail_submit).performClick()

        env.await { env.server.rows("feedback").single().has("satisfactionEvaluation") }
        assertEquals(3, env.server.rows("feedback").single().get("satisfactionEvaluation").asInt)
    }

    @Test
    fun newFeedbackIsSubmittedWithAnUploadedImage() {
        // Reached from the Mine tab, which has loaded the signed-in user by then.
        val (_, mine) = env.openMine()
        env.await { mine.viewModel.uiState.value.profile.userId == 1001L }
        val list = env.launch(UserMineFeedbackListActivity::class.java)
        list.findViewById<View>(R.id.user_feedback_list_add).performClick()
        val page = env.launch(UserMineFeedbackSubmitActivity::class.java, shadowOf(list).nextStartedActivity)
        val image = File(page.cacheDir, "shot.png")
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        page.findViewById<EditText>(R.id.user_feedback_submit_content).setText("自提点希望增加周末营业")
        page.findViewById<EditText>(R.id.user_feedback_submit_contact).setText("李先生")
        page.findViewById<EditText>(R.id.user_feedback_submit_phone).setText("13800000001")
        (page.findViewById<RecyclerView>(R.id.user_feedback_submit_images).adapter as UserMineFeedbackSubmitImageAdapter)
            .addImages(listOf(image.absolutePath))
        page.findViewById<View>(R.id.user_feedback_submit_action).performClick()

        env.await { page.isFinishing }
        val created = env.server.rows("feedback").single { it.get("id").asLong != 9001L }
        val key = created.get("image").asString
        assertTrue(key, key.matches(Regex("user/1001/[0-9a-f]{32}\\.png")))
        assertArrayEquals(image.readBytes(), env.server.uploaded(key))
    }
}
