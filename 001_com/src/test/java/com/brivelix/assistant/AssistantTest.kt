/*
 * Runs the neighborhood app under a custom Robolectric runner with the application loaded lazily,
 * and drives it through a YueAppDriver with string commands such as tap:, type:label=value and
 * back. The UI tests read what is on screen by collecting the text of every shown TextView in the
 * current window, and wait for asynchronous work by polling against a deadline. The last two tests
 * call AssistantCalculations directly to pin down the date, conversion and ratio rules with worked
 * numbers.
 */
package com.brivelix.assistant

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brivelix.assistant.impl.domain.AssistantCalculations
import com.brivelix.assistant.impl.ui.ConversionActivity
import com.brivelix.yuehome.MainActivity
import com.brivelix.yuehome.host.NeighborhoodRunner
import com.brivelix.yuehome.host.YueAppDriver
import com.brivelix.yuehome.host.YueProcess
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.experimental.LazyApplication

/** The neighborhood product's assistant tab and its tools, from the app's start. */
@RunWith(NeighborhoodRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AssistantTest {
    private lateinit var app: YueAppDriver

    @After
    fun tearDown() {
        // A test can fail before startToMain assigns app, so close runs only when the driver
        // exists.
        if (::app.isInitialized) app.close()
    }

    /** The app from its start, on its home tab. */
    private fun startToMain() {
        app = YueProcess.startToHome()
        assertTrue(app.activity is MainActivity)
    }

    /** The app from its start, on its assistant tab, then the tool named [tool]. */
    private fun openTool(tool: String) {
        startToMain()
        app.step("tap:main_tab_assistant")
        app.step("tap:$tool")
    }

    /**
     * Walks the view tree depth first from the decor view and keeps only TextViews whose isShown
     * is true, so text inside a hidden parent is left out.
     */
    private fun texts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView && v.isShown) out += v.text.toString()
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        // With no current activity or window the list stays empty, so shows returns false instead
        // of throwing.
        app.activity?.window?.decorView?.let(::walk)
        return out
    }

    private fun shows(text: String) = text in texts()

    /**
     * Polls the condition and lets the driver settle for 5 between checks; after 60 seconds of
     * wall time, check throws IllegalStateException with "condition not met in time".
     */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "condition not met in time" }
            app.settle(5)
        }
    }

    @Test
    fun hubOpensEachToolByItsRoute() {
        startToMain()
        app.step("tap:main_tab_assistant")
        listOf("纪念日", "单位换算", "清单", "日期计算", "比例换算", "随机选择").forEach { assertTrue(it, shows(it)) }
        app.step("tap:单位换算")
        assertTrue(app.activity is ConversionActivity)
    }

    @Test
    fun calendarSavesADateAndCountsTheDays() {
        openTool("纪念日")
        await { shows("还没有纪念日，点击新建添加") }
        app.step("tap:新建")
        app.step("type:事件标题=结婚纪念日")
        app.step("type:日期=2000-01-01")
        app.step("tap:保存")
        // A past date such as 2000-01-01 makes the saved entry show a line starting with 已过去.
        await { texts().any { it.startsWith("已过去") } }
        app.step("back")
        await { shows("结婚纪念日") }
    }

    @Test
    fun checklistFromTheHomeCardTicksItemsAndTheCardShowsWhatIsLeft() {
        startToMain()
        await { (app.find("checklist_status") as TextView).text == "还没有清单，点击新建" }
        app.step("tap:checklist")
        app.step("type:清单名称=周末采购")
        listOf("牛奶", "面包").forEach {
            app.step("type:事项=$it")
            app.step("tap:添加")
        }
        app.step("tap:保存")
        await { shows("○ 牛奶") }
        // Tapping the item's line flips its mark from ○ to ✓.
        app.step("tap:○ 牛奶")
        await { shows("✓ 牛奶") }

        // The home card reads the checklist through the assistant.local capability.
        app.step("back")
        assertTrue(app.activity is MainActivity)
        // With one of two items ticked, the card shows the list name, 已完成 1/2 and the unticked
        // item 面包.
        await { shows("周末采购") && shows("已完成 1/2") && shows("· 面包") }
    }

    @Test
    fun randomPickerSeedsThePresetsAndPicksOneOption() {
        openTool("随机选择")
        await { shows("今天做什么") }
        app.step("tap:随机选一个")
        val options = listOf("看一部电影", "去公园散步", "整理房间", "读一本书", "做一顿饭", "给家人打电话")
        // Any of the six preset options may come out, so the wait accepts whichever is shown.
        await { options.any { shows("结果：$it") } }
        app.step("tap:选项组")
        await { shows("今天吃什么") && shows("休闲玩什么") }
    }

    @Test
    fun conversionConvertsTemperature() {
        openTool("单位换算")
        app.step("tap:温度")
        app.step("type:数值=100")
        app.step("tap:计算")
        // 212 ℉ is 100 × 9 / 5 + 32, so the entered 100 is converted from Celsius; there is no
        // await, so the result must be on screen once the tap returns.
        assertTrue(shows("212 ℉"))
    }

    @Test
    fun dateCalculationCountsTheDaysBetweenTwoDates() {
        openTool("日期计算")
        app.step("type:开始日期=2024-02-01")
        app.step("type:结束日期=2024-03-01")
        app.step("tap:计算")
        // 2024 is a leap year, so February 2024 holds 29 days.
        assertTrue(shows("相隔 29 天"))
    }

    @Test
    fun ratioScalesTheQuantity() {
        openTool("比例换算")
        app.step("type:原用量=3")
        app.step("type:原份数=2")
        app.step("type:目标份数=4")
        app.step("tap:计算")
        // 3 × 4 ÷ 2 = 6: the amount is scaled by target servings over original servings, the same
        // rule ratio shows below as 1 × 1 ÷ 3.
        assertTrue(shows("6"))
    }

    @Test
    fun dateRulesCountLeapDaysAndKeepTheRange() {
        // 2024 is a leap year, giving 366 days; 2100 is divisible by 100 but not by 400, so the
        // year up to 2100-03-01 has 365.
        assertEquals(366, AssistantCalculations.day("2025-01-01") - AssistantCalculations.day("2024-01-01"))
        assertEquals(365, AssistantCalculations.day("2100-03-01") - AssistantCalculations.day("2099-03-01"))
        // Two days after 2024-02-28 passes 02-29 and lands on 03-01.
        assertEquals("2024-03-01", AssistantCalculations.offset("2024-02-28", "2", false).display)
        // A target date three days after the reference date gives 还有 3 天; the target is the first
        // argument.
        assertEquals("还有 3 天", AssistantCalculations.distance("2024-01-04", "2024-01-01"))
        // 2023 is not a leap year, so 02-29 is not a valid date.
        assertThrows(IllegalArgumentException::class.java) { AssistantCalculations.day("2023-02-29") }
        // Five days after 2100-12-30 is 2101-01-04, which falls outside the accepted range, so the
        // range ends before that date.
        assertThrows(IllegalArgumentException::class.java) { AssistantCalculations.offset("2100-12-30", "5", false) }
        // An end date before the start date is rejected instead of giving a negative count.
        assertThrows(IllegalArgumentException::class.java) { AssistantCalculations.dateDifference("2024-03-01", "2024-02-01") }
    }

    @Test
    fun conversionAndRatioRulesMarkRoundingAndBounds() {
        // 2 becomes 4 斤, so the factor between units 1 and 2 of category 1 is 2.
        assertEquals("4 斤", AssistantCalculations.conversion("2", 1, 1, 2).display)
        // The result is shown to two decimal places, 0.33.
        assertEquals("0.33 千米", AssistantCalculations.conversion("333.333", 0, 2, 3).display)
        assertTrue(AssistantCalculations.conversion("1", 0, 0, 3).copy.contains("<"))
        // -300 is rejected in category 3 while -40 is accepted on the next line, so that category
        // has a lower bound between the two; -40 is where Celsius and Fahrenheit meet.
        assertThrows(IllegalArgumentException::class.java) { AssistantCalculations.conversion("-300", 3, 0, 1) }
        assertEquals("-40 ℉", AssistantCalculations.conversion("-40", 3, 0, 1).display)
        // 1 ÷ 3 is cut to two places and marked ≈ because the value was rounded.
        assertEquals("0.33" to "≈", AssistantCalculations.format(java.math.BigDecimal.ONE, java.math.BigDecimal(3)))
        assertTrue(AssistantCalculations.ratio("1", "3", "1").copy.startsWith("1 × 1 ÷ 3 ≈ 0.33"))
        // Zero original servings would make the divisor zero, so the call is rejected.
        assertThrows(IllegalArgumentException::class.java) { AssistantCalculations.ratio("1", "0", "2") }
    }
}
