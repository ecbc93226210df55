/*
 * Parses and range-checks typed numbers, then converts units, scales a quantity by a
 * target-to-original count, and counts or shifts calendar dates, returning each outcome as a
 * CalculationResult. Bad input makes decimal, integer or day throw IllegalArgumentException with a
 * Chinese message. Exact BigDecimal results go through format, which rounds to two places and
 * picks the =, ≈, < or > sign. Dates become serial day counts in day, so differences are plain
 * subtraction.
 */
package com.brivelix.assistant.impl.domain

import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

/**
 * 生活单位换算、比例与日期推算。
 * 所有输入均有范围限制。
 */
object AssistantCalculations {
    /**
     * Rows are categories and columns are unit indices; conversion's category, from and to all
     * index into this.
     */
    val units: List<List<String>> = listOf(
        listOf("毫米", "厘米", "米", "千米"),
        listOf("克", "千克", "斤"),
        listOf("毫升", "升"),
        listOf("℃", "℉")
    )

    val defaults: List<Pair<Int, Int>> = listOf(2 to 1, 1 to 2, 1 to 0, 0 to 1)

    /**
     * Size of each linear unit in its row's first unit, so 斤 is 500 克; temperature has no row
     * here, which is why conversion handles category 3 separately.
     */
    private val factors: List<List<String>> = listOf(
        listOf("1", "10", "1000", "1000000"),
        listOf("1", "1000", "500"),
        listOf("1", "1000")
    )

    fun decimal(raw: String, minimum: String = "0"): BigDecimal {
        val text = raw.trim()
        require(text.isNotEmpty()) { "请输入数值" }
        // Digits are required on both sides of a point, so ".5" and "1." fail, as do a plus sign
        // and exponents.
        require(Regex("-?[0-9]+(\\.[0-9]+)?").matches(text)) { "请输入完整数字，例如 0.5" }
        require(text.substringAfter('.', "").length <= 6) { "最多输入 6 位小数" }
        val value = BigDecimal(text)
        require(value >= BigDecimal(minimum) && value <= BigDecimal("999999999")) {
            "请输入 $minimum～999999999 范围内的数值"
        }
        return value
    }

    fun integer(raw: String, min: Int, max: Int): Int {
        val text = raw.trim()
        require(text.isNotEmpty()) { "请输入数字" }
        // Comparing as BigInteger before toInt means an over-long entry such as 99999999999 gets
        // the range message instead of overflowing; no sign is accepted.
        require(Regex("[0-9]+").matches(text)) { "请输入整数" }
        val value = BigInteger(text)
        require(value >= BigInteger.valueOf(min.toLong()) &&
            value <= BigInteger.valueOf(max.toLong())) {
            "请输入 $min～$max 的整数"
        }
        return value.toInt()
    }

    fun conversion(raw: String, category: Int, from: Int, to: Int): CalculationResult {
        require(category in units.indices && from in units[category].indices &&
            to in units[category].indices)
        // The lower bound is absolute zero in the source scale: -273.15 for ℃ and -459.67 for ℉;
        // other categories use 0.
        val value = decimal(raw, if (category == 3) if (from == 0) "-273.15" else "-459.67" else "0")
        val (numerator, denominator) = when {
            // ℃ to ℉ stays undivided as (9c + 160) / 5, e.g. 100 gives 1060 / 5 = 212, so format
            // can tell exact from rounded; ℉ to ℃ is (f − 32) × 5 / 9.
            category == 3 && from != to -> if (from == 0) {
                value * BigDecimal(9) + BigDecimal(160) to BigDecimal(5)
            } else {
                (value - BigDecimal(32)) * BigDecimal(5) to BigDecimal(9)
            }
            // Example: 3 米 to 厘米 is 3 × 1000 / 10 = 300.
            category < 3 -> value * BigDecimal(factors[category][from]) to
                BigDecimal(factors[category][to])
            else -> value to BigDecimal.ONE
        }
        val formatted = format(numerator, denominator)
        return CalculationResult(
            display = "${formatted.first} ${units[category][to]}",
            copy = "${plain(value)} ${units[category][from]} ${formatted.second} " +
                "${formatted.first.removePrefix("< ").removePrefix("> ")} ${units[category][to]}"
        )
    }

    fun ratio(quantity: String, original: String, target: String): CalculationResult {
        val value = decimal(quantity)
        val originalServes = integer(original, 1, 9999)
        val targetServes = integer(target, 1, 9999)
        val formatted = format(value * BigDecimal(targetServes), BigDecimal(originalServes))
        return CalculationResult(
            display = formatted.first,
            copy = "${plain(value)} × $targetServes ÷ $originalServes " +
                "${formatted.second} ${formatted.first.removePrefix("< ")
                    .removePrefix("> ")}\n单位与原数量相同"
        )
    }

    fun format(numerator: BigDecimal, denominator: BigDecimal = BigDecimal.ONE): Pair<String, String> {
        require(denominator.signum() > 0)
        if (numerator.signum() == 0) return "0" to "="
        val sign = numerator.signum()
        val absolute = numerator.abs()
        // Tests |n / d| < 0.01 without dividing, e.g. 0.005 gives "< 0.01" while exactly 0.01
        // passes on.
        if (absolute * BigDecimal(100) < denominator) {
            return (if (sign > 0) "< 0.01" to "<" else "> -0.01" to ">")
        }
        val quotient = numerator.divide(denominator, 2, RoundingMode.HALF_UP)
        val quotientText = plain(quotient)
        // compareTo ignores scale, so 10 / 4 → 2.50 × 4 = 10.00 counts as exact, while 1 / 3 →
        // 0.33 × 3 = 0.99 gives ≈.
        val exact = (quotient * denominator).compareTo(numerator) == 0
        return quotientText to if (exact) "=" else "≈"
    }

    /**
     * toPlainString keeps 1000 from printing as 1E+3 after trailing zeros are stripped.
     */
    private fun plain(value: BigDecimal): String = value.stripTrailingZeros().toPlainString()

    fun today(): String? {
        val calendar = Calendar.getInstance()
        if (calendar.get(Calendar.YEAR) !in 1900..2100) return null
        return String.format(
            Locale.ROOT,
            "%04d-%02d-%02d",
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    fun day(date: String): Int {
        require(Regex("[0-9]{4}-[0-9]{2}-[0-9]{2}").matches(date)) { "请选择有效日期" }
        val year = date.substring(0, 4).toInt()
        val month = date.substring(5, 7).toInt()
        val day = date.substring(8, 10).toInt()
        val leap = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)
        val days = intArrayOf(31, if (leap) 29 else 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
        // Because && short-circuits, month is checked before days[month − 1] is read, so month 13
        // fails the require instead of indexing out of bounds.
        require(year in 1900..2100 && month in 1..12 && day in 1..days[month - 1]) {
            "请选择 1900—2100 年内的有效日期"
        }
        // Serial day count under Gregorian leap rules; only differences are used. Example:
        // 1900-01-01 maps to 693596.
        val previous = year - 1
        return previous * 365 + previous / 4 - previous / 100 + previous / 400 +
            days.take(month - 1).sum() + day
    }

    fun dateDifference(start: String, end: String): CalculationResult {
        val difference = day(end) - day(start)
        require(difference >= 0) { "结束日期不能早于开始日期" }
        return CalculationResult("相隔 $difference 天", "$start 至 $end，相隔 $difference 天")
    }

    fun offset(start: String, count: String, backwards: Boolean): CalculationResult {
        val base = day(start)
        val number = integer(count, 0, 36500)
        val target = base + if (backwards) -number else number
        // Checked on the serial count first, so an out-of-range target is rejected before the
        // calendar is built.
        require(target in day("1900-01-01")..day("2100-12-31")) {
            "推算结果超出 1900—2100 年范围"
        }
        val calendar = GregorianCalendar(TimeZone.getTimeZone("UTC")).apply {
            clear()
            set(start.take(4).toInt(), start.substring(5, 7).toInt() - 1, start.takeLast(2).toInt(), 12, 0)
            // Calendar rollover handles month and year ends, e.g. 2024-02-28 plus 2 gives
            // 2024-03-01.
            add(Calendar.DAY_OF_MONTH, if (backwards) -number else number)
        }
        val result = String.format(
            Locale.ROOT,
            "%04d-%02d-%02d",
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        return CalculationResult(
            result,
            "$start 向${if (backwards) "前" else "后"} $number 天：$result"
        )
    }

    /**
     * The default today is read at each call; a null today returns before day parses anything.
     */
    fun distance(date: String, today: String? = today()): String {
        if (today == null) return "请校准设备日期后查看天数"
        val difference = day(date) - day(today)
        return when {
            difference > 0 -> "还有 $difference 天"
            difference < 0 -> "已过去 ${-difference} 天"
            else -> "就是今天"
        }
    }
}
