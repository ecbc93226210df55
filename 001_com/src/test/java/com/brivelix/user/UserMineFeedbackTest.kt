package com.brivelix.user

import com.brivelix.user.impl.ui.activity.UserMineFeedbackDetailActivity
import com.brivelix.yuehome.YueApplication
import com.brivelix.yuehome.host.YueAppDriver
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.YueStubBackend
import com.brivelix.yuehome.host.loginBySms
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/** Feedback list, detail and rating, submit with uploaded images; from the app's start, Mine's 联系客服 → 意见反馈. */
@RunWith(RobolectricTestRunner::class)
@Config(application = YueApplication::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class UserMineFeedbackTest {
    private lateinit var app: YueAppDriver

    @After
    fun tearDown() {
        if (::app.isInitialized) app.close()
    }

    private fun openFeedbackList() {
        app = YueProcess.startToHome()
        app.loginBySms("13800000001")
        listOf("tap:联系客服", "tap:意见反馈").forEach(app::step)
    }

    @Test
    fun theHandledFeedbackShowsItsReplyAndIsRated() {
        openFeedbackList()
        assertTrue(app.describe("list"), "[user_feedback_record_status] 已处理" in app.describe("list"))

        app.step("tap:去评价")
        val detail = app.describe("detail")
        assertTrue(detail, app.activity is UserMineFeedbackDetailActivity)
        assertTrue(detail, "[user_feedback_detail_reply_content] 已与门店沟通，自提时间延长到 21:00。" in detail)
        listOf("tap:user_feedback_detail_satisfied", "tap:user_feedback_detail_submit", "wait:1").forEach(app::step)

        assertEquals(3, YueStubBackend.server.rows("feedback").single { it.get("id").asLong == 9001L }.get("satisfactionEvaluation").asInt)
    }

    /** Two photos picked in the gallery are uploaded, and the detail shows both. */
    @Test
    fun feedbackWithTwoPicturesShowsBothOnItsDetail() {
        openFeedbackList()
        listOf("tap:user_feedback_list_add", "type:user_feedback_submit_content=自提点希望增加周末营业", "type:user_feedback_submit_contact=李先生",
            "type:user_feedback_submit_phone=13800000001", "tap:user_feedback_image", "grant", "tap:btnCheck",
            // The second photo of the album too (newest first: sunset, grass, sky).
            "tap:btnCheck#2").forEach(app::step)
        listOf("wait:1", "tap:ps_complete_select", "tap:user_feedback_submit_action").forEach(app::step)
        // The two uploads and the submit take a moment; then the list shows the new feedback first.
        repeat(20) { if (runCatching { app.find("详情") }.isFailure) app.wait(0.5) }
        listOf("tap:详情", "wait:2").forEach(app::step)

        val detail = app.describe("detail")
        assertTrue(detail, app.activity is UserMineFeedbackDetailActivity)
        val keys = YueStubBackend.server.rows("feedback").last().get("image").asString.split(",")
        assertTrue(keys.toString(), keys.size == 2 && keys.all { it.matches(Regex("user/1001/[0-9a-f]{32}\\.png")) })
        // Each picture loaded from the URL the server answers, and no delete button outside the submit page.
        assertEquals(detail, listOf("[user_feedback_image] png #F08040", "[user_feedback_image] png #5AA03C"),
            detail.lines().map(String::trim).filter { it.startsWith("[user_feedback_image") })
    }
}
