/*
 * Checks single-line text fields: isStoredText tests an existing value, while validate trims
 * input, rejects empty or multi-line text, and limits length in user-perceived characters.
 * graphemeCount starts from ICU character boundaries and merges segments joined by emoji
 * modifiers, zero-width joiners or regional indicator pairs.
 */
package com.brivelix.assistant.impl.domain

import android.icu.text.BreakIterator
import java.util.Locale

object AssistantText {
    fun isStoredText(value: String): Boolean =
        value.isNotBlank() && value == value.trim() && value.none {
            it == '\n' || it == '\r' || it == '\u2028' || it == '\u2029'
        }

    fun validate(raw: String, max: Int, field: String): String {
        val value = raw.trim()
        require(value.isNotEmpty()) { "请填写$field" }
        // The untrimmed raw is checked, so a trailing newline is refused even though trim would
        // remove it.
        require(raw.none { it == '\n' || it == '\r' || it == '\u2028' || it == '\u2029' }) {
            "${field}不能包含换行"
        }
        require(graphemeCount(value) <= max) { "${field}最多 $max 个字符" }
        return value
    }

    private fun graphemeCount(value: String): Int {
        val boundaries = BreakIterator.getCharacterInstance(Locale.ROOT)
        boundaries.setText(value)
        var count = 0
        var start = boundaries.first()
        var end = boundaries.next()
        // Length of the current run of regional indicators, carried across segments
        var regionalRun = 0
        while (end != BreakIterator.DONE) {
            var index = start
            while (index < end) {
                val codePoint = value.codePointAt(index)
                regionalRun = if (isRegionalIndicator(codePoint)) regionalRun + 1 else 0
                index += Character.charCount(codePoint)
            }
            // At the end of the string both neighbours are 0, which matches no rule, so the last
            // segment always counts.
            val beforeCodePoint = if (end < value.length) value.codePointBefore(end) else 0
            val afterCodePoint = if (end < value.length) value.codePointAt(end) else 0
            // The boundary is merged away before a skin-tone modifier or ZWJ, after a ZWJ that
            // leads to a pictograph, or inside a flag pair. An odd run means this segment ended on
            // a pair's first indicator, so four indicators count as 2.
            val joinsFollowingScalar = (afterCodePoint in 0x1F3FB..0x1F3FF) ||
                afterCodePoint == 0x200D ||
                (beforeCodePoint == 0x200D && isPictograph(afterCodePoint)) ||
                (isRegionalIndicator(beforeCodePoint) && isRegionalIndicator(afterCodePoint) &&
                    regionalRun % 2 == 1)
            if (!joinsFollowingScalar) count += 1
            start = end
            end = boundaries.next()
        }
        return count
    }

    private fun isPictograph(codePoint: Int): Boolean = codePoint in 0x1F000..0x1FAFF ||
        codePoint in 0x2300..0x23FF || codePoint in 0x2600..0x27BF ||
        codePoint in 0x2B00..0x2BFF || codePoint in 0x2194..0x21FF ||
        codePoint in intArrayOf(0x00A9, 0x00AE, 0x203C, 0x2049, 0x2122, 0x2139,
            0x2934, 0x2935, 0x3030, 0x303D, 0x3297, 0x3299)

    private fun isRegionalIndicator(codePoint: Int) = codePoint in 0x1F1E6..0x1F1FF
}
