/*
 * Single-column birth-year picker built from a fixed-height highlight bar layered behind a
 * ScaleWheelColumnView. setYear fills the column with year strings from YEAR_MIN up to the current
 * calendar year. Each selection change reported by the column is turned back into a year and
 * passed to the listener. The year is computed from the selected index by offset, so the item list
 * must stay contiguous and start at yearMin.
 */
package com.brivelix.iot.scale.impl.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.brivelix.iot.scale.impl.R
import java.util.Calendar

/**
 * 出生年份选择器，单列，范围为 [YEAR_MIN] 到当前年份。
 */
class ScaleBirthYearWheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val wheelYear = ScaleWheelColumnView(context)

    private var onYearChanged: ((Int) -> Unit)? = null
    private var yearMin = YEAR_MIN
    private var yearMax = YEAR_MAX

    /**
     * The highlight bar is added first so it is drawn beneath the wheel, and both children are
     * centred vertically so they share the same middle line.
     */
    init {
        // 居中选中条
        addView(
            View(context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dp(54)).apply {
                    gravity = Gravity.CENTER_VERTICAL
                }
                setBackgroundResource(R.drawable.iot_scale_bg_wheel_selected)
            },
        )
        addView(
            wheelYear.apply {
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                ).apply {
                    gravity = Gravity.CENTER_VERTICAL
                }
            },
        )
        wheelYear.setOnSelectionChanged { notifyYearChanged() }
    }

    fun setYear(year: Int) {
        yearMin = YEAR_MIN
        yearMax = YEAR_MAX
        val years = (yearMin..yearMax).map { it.toString() }
        // Out-of-range input is clamped first: 1900 selects 1940, and a future year selects the
        // current year. The indexOf fallback of 0 would pick the first entry.
        val selectedYear = year.coerceIn(yearMin, yearMax)
        val selectedIndex = years.indexOf(selectedYear.toString()).coerceAtLeast(0)
        wheelYear.setItems(years, selectedIndex)
    }

    fun setOnYearChanged(listener: (Int) -> Unit) {
        onYearChanged = listener
    }

    fun getSelectedYear(): Int {
        // The year is yearMin plus the index; for example, index 26 with yearMin 1940 gives 1966.
        return yearMin + wheelYear.getSelectedIndex()
    }

    private fun notifyYearChanged() {
        onYearChanged?.invoke(getSelectedYear())
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    companion object {
        const val YEAR_DEFAULT = 1966
        const val YEAR_MIN = 1940
        // This is computed on every read, so the upper bound follows the device clock instead of
        // being fixed once.
        val YEAR_MAX: Int
            get() = Calendar.getInstance().get(Calendar.YEAR)
    }
}
