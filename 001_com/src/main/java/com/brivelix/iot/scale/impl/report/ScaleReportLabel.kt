/*
 * Maps backend rating strings to a fixed set of report labels, each holding its UI text.
 * fromBackendText tries an exact displayText match, then an alias table, and gives null otherwise.
 */
package com.brivelix.iot.scale.impl.report

enum class ScaleReportLabel(val displayText: String) {
    /** 后端评价——标准 */
    STANDARD("标准"),
    /** 后端评价——警戒 */
    ALERT("警戒"),
    /** 后端评价——优 */
    EXCELLENT("优"),
    /** 后端评价——达标 */
    COMPLIANT("达标"),
    /** 后端评价——偏高 */
    HIGH("偏高"),
    /** 后端评价——偏低 */
    LOW("偏低"),
    /** 后端评价——不足 */
    INSUFFICIENT("不足"),
    /** 后端评价——偏瘦 */
    THIN("偏瘦"),
    /** 后端评价——偏胖 */
    OVERWEIGHT("偏胖"),
    /** 后端评价——肥胖 */
    OBESE("肥胖"),
    /** 后端评价——优秀 */
    GREAT("优秀"),
    /** 后端评价——充足 */
    SUFFICIENT("充足"),
    /** 后端评价——良好 */
    GOOD("良好"),
    /** 后端评价——一般 */
    FAIR("一般"),
    /** 后端评价——较差 */
    POOR("较差");

    companion object {
        /**
         * 先按 displayText 精确匹配，再按别名兜底。
         * 空白或无法识别时返回 null。
         */
        fun fromBackendText(text: String?): ScaleReportLabel? {
            // Null and whitespace-only text both mean no rating.
            if (text == null || text.isBlank()) return null
            val trimmed = text.trim()
            // An exact match returns at once, e.g. " 偏高 " trims to 偏高 and gives HIGH.
            ScaleReportLabel.entries.firstOrNull { it.displayText == trimmed }?.let { return it }
            // Alias spellings land here, e.g. 偏低型 gives THIN, 危险 gives ALERT, 正常 gives STANDARD;
            // unknown text gives null.
            return when (trimmed) {
                "优" -> EXCELLENT
                "一般" -> FAIR
                "优秀" -> GREAT
                "偏瘦", "偏低型" -> THIN
                "偏胖" -> OVERWEIGHT
                "充足" -> SUFFICIENT
                "危险", "警戒" -> ALERT
                "正常" -> STANDARD
                "肥胖" -> OBESE
                "良好" -> GOOD
                "较差" -> POOR
                "过高" -> HIGH
                else -> null
            }
        }
    }
}
