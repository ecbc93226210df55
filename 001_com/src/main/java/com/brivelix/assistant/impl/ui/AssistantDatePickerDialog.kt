/*
 * Builds a bottom-sheet calendar for picking one day between 1900-01-01 and 2100-12-31, taking and
 * returning dates as yyyy-MM-dd strings. The constructor parses the initial date into selectedDate
 * and sets visibleMonth to the first of that month; createContent builds the static views once and
 * ends by calling renderMonth, which rebuilds the 42 day cells. Day clicks and the arrow buttons
 * change the shared selectedDate and visibleMonth calendars in place and call renderMonth again.
 * Confirm formats selectedDate and passes it to onConfirm before dismissing. Every calendar is
 * held in UTC, so the chosen day never shifts with the device time zone.
 */
package com.brivelix.assistant.impl.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.brivelix.assistant.impl.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

/**
 * initialDate is only used during construction; a value that fails parseDate falls back to
 * 2000-01-01 rather than failing.
 */
internal class AssistantDatePickerDialog(
    private val dialogContext: Context,
    initialDate: String,
    private val onConfirm: (String) -> Unit,
) : BottomSheetDialog(dialogContext) {
    /**
     * Non-lenient parsing rejects impossible dates such as 2024-02-30 instead of rolling them into
     * March, and the UTC zone keeps format and parse consistent with the UTC calendars.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).apply {
        timeZone = UTC
        isLenient = false
    }
    /**
     * These bounds must be declared before selectedDate, because property initializers run in
     * order and parseDate reads them, as it also reads dateFormat above.
     */
    private val minimumDate = utcCalendar(1900, Calendar.JANUARY, 1)
    private val maximumDate = utcCalendar(2100, Calendar.DECEMBER, 31)
    /**
     * Mutated in place by day clicks, so the confirm handler always formats the latest choice.
     */
    private val selectedDate = parseDate(initialDate) ?: utcCalendar(2000, Calendar.JANUARY, 1)
    /**
     * Always kept on day 1 at midnight UTC, both here and in the click handler, so month
     * arithmetic and the range checks in moveMonth compare whole months.
     */
    private val visibleMonth = copy(selectedDate).apply {
        set(Calendar.DAY_OF_MONTH, 1)
    }

    /**
     * Assigned inside createContent before its final renderMonth call, which is the first place
     * these views are read.
     */
    private lateinit var monthTitle: TextView
    private lateinit var previousMonth: TextView
    private lateinit var nextMonth: TextView
    private lateinit var daysGrid: GridLayout

    init {
        setContentView(createContent())
        setCanceledOnTouchOutside(true)
        // Window size and dimming are applied on show, once the dialog window exists; the sheet
        // spans the full width and dims the content behind to 0.2.
        setOnShowListener {
            window?.apply {
                setLayout(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                )
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                attributes = attributes.apply {
                    dimAmount = 0.2f
                }
                setDimAmount(0.2f)
            }
        }
    }

    /**
     * Builds the layout top to bottom: grabber, title with close button, month row with arrows,
     * weekday header, day grid and action row.
     */
    private fun createContent(): View {
        val root = LinearLayout(dialogContext).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(22), dp(18), dp(22), dp(26))
            setBackgroundResource(R.drawable.assistant_date_picker_sheet)
        }
        // A 42 by 4 dp bar centred at the top of the sheet.
        root.addView(
            View(dialogContext).apply {
                setBackgroundColor(
                    dialogContext.getColor(R.color.assistant_date_picker_grabber),
                )
            },
            LinearLayout.LayoutParams(
                dp(42),
                dp(4),
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            },
        )

        val header = LinearLayout(dialogContext).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(0, dp(15), 0, 0)
        }
        header.addView(
            TextView(dialogContext).apply {
                text = dialogContext.getString(R.string.assistant_date_picker_title)
                textSize = 18f
                setTextColor(dialogContext.getColor(R.color.assistant_date_picker_primary_text))
                setTypeface(typeface, Typeface.BOLD)
                setIncludeFontPadding(false)
            },
            LinearLayout.LayoutParams(0, dp(47), 1f),
        )
        // The close button only dismisses, so onConfirm is not called.
        header.addView(
            TextView(dialogContext).apply {
                text = "×"
                textSize = 21f
                gravity = Gravity.CENTER
                setTextColor(dialogContext.getColor(R.color.assistant_date_picker_secondary_text))
                setBackgroundResource(R.drawable.assistant_date_picker_close)
                contentDescription = dialogContext.getString(R.string.assistant_cancel)
                isClickable = true
                isFocusable = true
                setOnClickListener { dismiss() }
            },
            LinearLayout.LayoutParams(dp(32), dp(32)),
        )
        root.addView(header)

        val monthRow = LinearLayout(dialogContext).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(0, dp(16), 0, 0)
        }
        monthTitle = TextView(dialogContext).apply {
            gravity = Gravity.CENTER_VERTICAL
            textSize = 17f
            setTextColor(dialogContext.getColor(R.color.assistant_date_picker_primary_text))
            setTypeface(typeface, Typeface.BOLD)
            setIncludeFontPadding(false)
        }
        monthRow.addView(monthTitle, LinearLayout.LayoutParams(0, dp(46), 1f))

        val arrowRow = LinearLayout(dialogContext).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        // The labels passed second become the arrows' content descriptions for accessibility.
        previousMonth = monthButton("‹", "上个月") { moveMonth(-1) }
        nextMonth = monthButton("›", "下个月") { moveMonth(1) }
        arrowRow.addView(previousMonth, LinearLayout.LayoutParams(dp(30), dp(30)))
        arrowRow.addView(
            nextMonth,
            LinearLayout.LayoutParams(dp(30), dp(30)).apply {
                marginStart = dp(8)
            },
        )
        monthRow.addView(arrowRow, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(46)))
        root.addView(monthRow)

        val weekdays = LinearLayout(dialogContext).apply {
            gravity = Gravity.CENTER
            setPadding(0, dp(17), 0, 0)
        }
        // The headers start on Sunday to match the grid, and every header except the last gets the
        // same 6 dp end margin as the grid columns so the letters line up over the cells.
        listOf("日", "一", "二", "三", "四", "五", "六").forEach { weekday ->
            weekdays.addView(
                dayText(weekday),
                LinearLayout.LayoutParams(0, dp(18), 1f).apply {
                    if (weekday != "六") {
                        marginEnd = dp(6)
                    }
                },
            )
        }
        root.addView(weekdays)

        // Six rows of seven columns are enough for any month: at most six leading days plus 31
        // days is 37 cells.
        daysGrid = GridLayout(dialogContext).apply {
            columnCount = 7
            rowCount = 6
            alignmentMode = GridLayout.ALIGN_BOUNDS
            useDefaultMargins = false
        }
        root.addView(
            daysGrid,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(246),
            ).apply {
                topMargin = dp(6)
            },
        )

        val actions = LinearLayout(dialogContext).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(0, dp(18), 0, 0)
        }
        actions.addView(
            TextView(dialogContext).apply {
                text = dialogContext.getString(R.string.assistant_cancel)
                textSize = 16f
                setTextColor(dialogContext.getColor(R.color.assistant_date_picker_accent))
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setPadding(dp(60), 0, 0, 0)
                isClickable = true
                isFocusable = true
                setOnClickListener { dismiss() }
            },
            LinearLayout.LayoutParams(0, dp(42), 1f),
        )
        actions.addView(
            Button(dialogContext).apply {
                text = dialogContext.getString(R.string.assistant_confirm)
                textSize = 16f
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(dialogContext.getColor(R.color.assistant_date_picker_primary_text))
                isAllCaps = false
                setPadding(0, 0, 0, 0)
                setBackgroundResource(R.drawable.assistant_date_picker_confirm)
                // Formatting with dateFormat gives the same yyyy-MM-dd form that the constructor
                // accepts.
                setOnClickListener {
                    onConfirm(dateFormat.format(selectedDate.time))
                    dismiss()
                }
            },
            LinearLayout.LayoutParams(dp(112), dp(42)),
        )
        root.addView(actions)

        // Must run last, after monthTitle, the arrows and daysGrid have all been assigned.
        renderMonth()
        return root
    }

    /**
     * Redraws the title, arrow states and all day cells from visibleMonth and selectedDate; it is
     * called after every change to either one.
     */
    private fun renderMonth() {
        monthTitle.text = dialogContext.getString(
            R.string.assistant_date_picker_month,
            visibleMonth.get(Calendar.YEAR),
            visibleMonth.get(Calendar.MONTH) + 1,
        )
        // An arrow is disabled at the edge month, January 1900 for previous and December 2100 for
        // next, and shown at 0.4 alpha.
        previousMonth.isEnabled = visibleMonth.get(Calendar.YEAR) > minimumDate.get(Calendar.YEAR) ||
            visibleMonth.get(Calendar.MONTH) > minimumDate.get(Calendar.MONTH)
        nextMonth.isEnabled = visibleMonth.get(Calendar.YEAR) < maximumDate.get(Calendar.YEAR) ||
            visibleMonth.get(Calendar.MONTH) < maximumDate.get(Calendar.MONTH)
        previousMonth.alpha = if (previousMonth.isEnabled) 1f else 0.4f
        nextMonth.alpha = if (nextMonth.isEnabled) 1f else 0.4f

        // Cells are recreated rather than updated, so each click listener captures fresh day,
        // enabled and currentMonth values.
        daysGrid.removeAllViews()
        // The grid starts on the Sunday on or before the first day of the month.
        val firstVisibleDate = copy(visibleMonth).apply {
            // DAY_OF_WEEK counts from Sunday as 1; if the first is a Wednesday (4), the code steps
            // back 3 days to the Sunday before it.
            add(Calendar.DAY_OF_MONTH, -(get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY))
        }
        // index / 7 picks the row and index % 7 the column, so index 9 lands in row 1, column 2.
        repeat(42) { index ->
            val day = copy(firstVisibleDate).apply {
                add(Calendar.DAY_OF_MONTH, index)
            }
            val currentMonth = day.get(Calendar.MONTH) == visibleMonth.get(Calendar.MONTH)
            // Cells outside 1900-2100 stay visible but are disabled, faded, and ignored by the
            // click listener.
            val enabled = !day.before(minimumDate) && !day.after(maximumDate)
            val cell = TextView(dialogContext).apply {
                text = day.get(Calendar.DAY_OF_MONTH).toString()
                gravity = Gravity.CENTER
                textSize = 14f
                setIncludeFontPadding(false)
                setTextColor(
                    if (currentMonth) {
                        dialogContext.getColor(R.color.assistant_date_picker_primary_text)
                    } else {
                        dialogContext.getColor(R.color.assistant_date_picker_muted_text)
                    },
                )
                isEnabled = enabled
                if (!enabled) {
                    alpha = 0.4f
                }
                val isSelectedDate = sameDay(day, selectedDate)
                // The 3 dp top and bottom insets keep the rounded highlight from touching the rows
                // above and below.
                background = InsetDrawable(
                    dayBackground(selected = isSelectedDate),
                    0,
                    dp(3),
                    0,
                    dp(3),
                )
                if (isSelectedDate) {
                    setTextColor(Color.WHITE)
                    setTypeface(typeface, Typeface.BOLD)
                }
                contentDescription = buildString {
                    append(day.get(Calendar.YEAR))
                    append("年")
                    append(day.get(Calendar.MONTH) + 1)
                    append("月")
                    append(day.get(Calendar.DAY_OF_MONTH))
                    append("日")
                    if (isSelectedDate) append("，已选择")
                }
                // Clicking a day from the previous or next month also moves the view to that
                // month, resetting it to day 1 to keep the visibleMonth invariant.
                setOnClickListener {
                    if (!enabled) return@setOnClickListener
                    selectedDate.timeInMillis = day.timeInMillis
                    if (!currentMonth) {
                        visibleMonth.timeInMillis = day.timeInMillis
                        visibleMonth.set(Calendar.DAY_OF_MONTH, 1)
                    }
                    renderMonth()
                }
            }
            daysGrid.addView(
                cell,
                GridLayout.LayoutParams().apply {
                    // A width of 0 together with weight 1 splits the grid width evenly across the
                    // seven columns.
                    width = 0
                    height = dp(40)
                    columnSpec = GridLayout.spec(index % 7, 1f)
                    rowSpec = GridLayout.spec(index / 7)
                    setMargins(0, 0, if (index % 7 < 6) dp(6) else 0, 0)
                },
            )
        }
    }

    /**
     * Steps by whole months; since visibleMonth is on day 1, adding a month never spills over, and
     * a move beyond the range is silently ignored.
     */
    private fun moveMonth(delta: Int) {
        val next = copy(visibleMonth).apply {
            add(Calendar.MONTH, delta)
        }
        // For example, from December 2100 the next month is 2101-01-01, which is after
        // maximumDate, so nothing changes.
        if (!next.before(minimumDate) && !next.after(maximumDate)) {
            visibleMonth.timeInMillis = next.timeInMillis
            renderMonth()
        }
    }

    /**
     * Returns a clickable arrow whose action runs on each tap; the enabled state set in
     * renderMonth is what blocks taps at the range edges.
     */
    private fun monthButton(label: String, description: String, action: () -> Unit): TextView =
        TextView(dialogContext).apply {
            text = label
            textSize = 19f
            gravity = Gravity.CENTER
            setTextColor(dialogContext.getColor(R.color.assistant_date_picker_accent))
            setBackgroundResource(R.drawable.assistant_date_picker_month_button)
            contentDescription = description
            isClickable = true
            isFocusable = true
            setOnClickListener { action() }
        }

    private fun dayText(value: String): TextView = TextView(dialogContext).apply {
        text = value
        gravity = Gravity.CENTER
        textSize = 12f
        setTextColor(dialogContext.getColor(R.color.assistant_date_picker_secondary_text))
        setIncludeFontPadding(false)
    }

    /**
     * Draws a pill-shaped accent fill for the selected day and a transparent one otherwise, so
     * every cell has the same drawable structure.
     */
    private fun dayBackground(selected: Boolean) = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = dp(19).toFloat()
        setColor(if (selected) dialogContext.getColor(R.color.assistant_date_picker_accent) else Color.TRANSPARENT)
    }

    /**
     * Midnight UTC of the given day; month is 0-based like Calendar.MONTH.
     */
    private fun utcCalendar(year: Int, month: Int, day: Int): Calendar = GregorianCalendar.getInstance(UTC).apply {
        // Clearing first zeroes hour, minute, second and millisecond, so the result is exact
        // midnight rather than the current time of day.
        clear()
        set(year, month, day)
    }

    /**
     * Returns null for text that does not parse, has trailing characters, or falls outside the
     * allowed range.
     */
    private fun parseDate(value: String): Calendar? {
        val position = ParsePosition(0)
        val parsed = dateFormat.parse(value, position) ?: return null
        // parse stops at the end of a valid prefix, so 2024-02-03x would otherwise be accepted;
        // the index must reach the end of the string.
        if (position.index != value.length) return null
        return GregorianCalendar.getInstance(UTC).apply {
            time = parsed
        }.takeIf {
            // Calendar comparison is by time in milliseconds, so both bounds are inclusive.
            it >= minimumDate && it <= maximumDate
        }
    }

    /**
     * Year plus day of year identifies a day; both calendars are UTC, so the fields match for the
     * same date.
     */
    private fun sameDay(left: Calendar, right: Calendar): Boolean =
        left.get(Calendar.YEAR) == right.get(Calendar.YEAR) &&
            left.get(Calendar.DAY_OF_YEAR) == right.get(Calendar.DAY_OF_YEAR)

    /**
     * Makes a new UTC calendar at the same instant, so changes to the copy never affect the shared
     * calendars.
     */
    private fun copy(source: Calendar): Calendar = GregorianCalendar.getInstance(UTC).apply {
        timeInMillis = source.timeInMillis
    }

    /**
     * Truncates toward zero; at density 2.75, 3 dp becomes 8.25 and then 8 pixels.
     */
    private fun dp(value: Int): Int = (value * dialogContext.resources.displayMetrics.density).toInt()

    private companion object {
        // Shared by every calendar and the formatter so that day fields and formatted strings
        // agree.
        val UTC: TimeZone = TimeZone.getTimeZone("UTC")
    }
}
