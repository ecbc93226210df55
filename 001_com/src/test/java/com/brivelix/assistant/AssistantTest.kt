package com.brivelix.assistant

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.brivelix.assistant.api.AssistantCapability
import com.brivelix.assistant.impl.R
import com.brivelix.assistant.impl.domain.AssistantCalculations
import com.brivelix.assistant.impl.ui.AssistantFragment
import com.brivelix.assistant.impl.ui.ChecklistActivity
import com.brivelix.assistant.impl.ui.ConversionActivity
import com.brivelix.aster.runtime.Aster
import com.brivelix.home.HomeTestEnv
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AssistantTest {
    private val env = HomeTestEnv()

    @After
    fun tearDown() = env.close()

    private fun open(route: String): ComponentActivity {
        assertTrue(Aster.build(route).navigate(env.app))
        return env.start(shadowOf(env.app).nextStartedActivity)
    }

    private fun Activity.texts(): List<TextView> {
        val out = mutableListOf<TextView>()
        fun walk(v: View) {
            if (v is TextView && v.isShown) out += v
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(window.decorView)
        return out
    }

    private fun Activity.shows(text: String) = texts().any { it.text.toString() == text }

    /** Taps the view showing [text], or the card or row around it that takes the tap. */
    private fun Activity.tap(text: String) {
        var view: View = texts().last { it.text.toString() == text }
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Types into the input under the field label [label]. */
    private fun Activity.type(label: String, value: String) {
        val labelView = texts().last { it !is EditText && it.text.toString() == label }
        ((labelView.parent as ViewGroup).getChildAt(1) as EditText).setText(value)
    }

    @Test
    fun hubOpensEachToolByItsRoute() {
        val (activity, _) = env.host(AssistantFragment())
        listOf("纪念日", "单位换算", "清单", "日期计算", "比例换算", "随机选择").forEach { assertTrue(it, activity.shows(it)) }
        activity.tap("单位换算")
        assertEquals(ConversionActivity::class.java.name, shadowOf(env.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun calendarSavesADateAndCountsTheDays() {
        val calendar = open("/assistant/calendar")
        env.await { calendar.shows(calendar.getString(R.string.assistant_calendar_empty)) }
        calendar.tap("新建")
        calendar.type("事件标题", "结婚纪念日")
        calendar.type("日期", "2000-01-01")
        calendar.tap("保存")
        env.await { calendar.texts().any { it.text.startsWith("已过去") } }
        calendar.onBackPressedDispatcher.onBackPressed()
        env.await { calendar.shows("结婚纪念日") }
    }

    @Test
    fun checklistTicksItemsAndFeedsTheHomeSummary() {
        val checklist = open("/assistant/checklist")
        env.await { checklist.shows(checklist.getString(R.string.assistant_checklist_empty)) }
        checklist.tap("新建")
        checklist.type("清单名称", "周末采购")
        listOf("牛奶", "面包").forEach {
            checklist.type("事项", it)
            checklist.tap("添加")
        }
        checklist.tap("保存")
        env.await { checklist.shows("○ 牛奶") }
        checklist.tap("○ 牛奶")
        env.await { checklist.shows("✓ 牛奶") }

        val capability = checkNotNull(Aster.resolve(AssistantCapability::class.java))
        val summary = checkNotNull(runBlocking { capability.checklistSummary() })
        assertEquals("周末采购", summary.title)
        assertEquals(listOf("面包"), summary.unfinishedItems)
        assertEquals(1 to 2, summary.completedCount to summary.totalCount)
        assertTrue(runBlocking { capability.checklistExists(summary.id) })
    }

    @Test
    fun checklistOpenedFromHomeStartsANewDraft() {
        val intent = Intent(env.app, ChecklistActivity::class.java).putExtra("from_home", true)
        val checklist = env.start<ChecklistActivity>(intent)
        assertTrue(checklist.shows("清单名称"))
    }

    @Test
    fun randomPickerSeedsThePresetsAndPicksOneOption() {
        val picker = open("/assistant/random")
        env.await { picker.shows("今天做什么") }
        picker.tap("随机选一个")
        val options = listOf("看一部电影", "去公园散步", "整理房间", "读一本书", "做一顿饭", "给家人打电话")
        env.await { options.any { picker.shows("结果：$it") } }
        picker.tap("选项组")
        env.await { picker.shows("今天吃什么") && picker.shows("休闲玩什么") }
    }

    @Test
    fun conversionConvertsTemperature() {
        val conversion = open("/assistant/conversion")
        conversion.tap("温度")
        conversion.type("数值", "100")
        conversion.tap("计算")
        assertTrue(conversion.shows("212 ℉"))
    }

    @Test
    fun dateCalculationCountsTheDaysBetweenTwoDates() {
        val date = open("/assistant/date")
        date.type("开始日期", "2024-02-01")
        date.type("结束日期", "2024-03-01")
        date.tap("计算")
        assertTrue(date.shows("相隔 29 天"))
    }

    @Test
    fun ratioScalesTheQuantity() {
        val ratio = open("/assistant/ratio")
        ratio.type("原用量", "3")
        ratio.type("原份数", "2")
        ratio.type("目标份数", "4")
        ratio.tap("计算")
        assertTrue(ratio.shows("6"))
    }

    @Test
    fun dateRulesCountLeapDaysAndKeepTheRange() {
        assertEquals(366, AssistantCalculations.day("2025-01-01") - AssistantCalculations.day("2024-01-01"))
        assertEquals(365, AssistantCalculations.day("2100-03-01") - AssistantCalculations.day("2099-03-01"))
        assertEquals("2024-03-01", AssistantCalculations.offset("2024-02-28", "2", false).display)
        assertEquals("还有 3 天", AssistantCalculations.distance("2024-01-04", "2024-01-01"))
        assertThrows(IllegalArgumentException::class.java) { AssistantCalculations.day("2023-02-29") }
        assertThrows(IllegalArgumentException::class.java) { AssistantCalculations.offset("2100-12-30", "5", false) }
        assertThrows(IllegalArgumentException::class.java) { AssistantCalculations.dateDifference("2024-03-01", "2024-02-01") }
    }

    @Test
    fun conversionAndRatioRulesMarkRoundingAndBounds() {
        assertEquals("4 斤", AssistantCalculations.conversion("2", 1, 1, 2).display)
        assertEquals("0.33 千米", AssistantCalculations.conversion("333.333", 0, 2, 3).display)
        assertTrue(AssistantCalculations.conversion("1", 0, 0, 3).copy.contains("<"))
        assertThrows(IllegalArgumentException::class.java) { AssistantCalculations.conversion("-300", 3, 0, 1) }
        assertEquals("-40 ℉", AssistantCalculations.conversion("-40", 3, 0, 1).display)
        assertEquals("0.33" to "≈", AssistantCalculations.format(java.math.BigDecimal.ONE, java.math.BigDecimal(3)))
        assertTrue(AssistantCalculations.ratio("1", "3", "1").copy.startsWith("1 × 1 ÷ 3 ≈ 0.33"))
        assertThrows(IllegalArgumentException::class.java) { AssistantCalculations.ratio("1", "0", "2") }
    }
}
