/*
 * Finds a value's threshold range and derives BMI-based weight figures, all from weight / (height
 * in metres)². weightToBarFraction splits a bar into five equal segments at BMI 18.5, 24, 28 and
 * 32.
 */
package com.brivelix.iot.scale.impl.report

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

internal object ScaleReportLabelEvaluator {

    fun matchingRange(
        value: Double,
        ranges: List<ScaleReportThresholdRange>,
    ): ScaleReportThresholdRange? {
        for ((index, range) in ranges.withIndex()) {
            if (range.contains(value)) return range
            val next = ranges.getOrNull(index + 1)
            val nextMin = next?.minInclusive
            // A value in the gap before the next range's min stays in this range, e.g. [0,18.5)
            // then [19,24) puts 18.7 in the first; values past the last range give null.
            if (range.maxExclusive != null && nextMin != null &&
                value >= range.maxExclusive && value < nextMin
            ) {
                return range
            }
        }
        return null
    }

    /**
     * Weight at BMI 22, e.g. 170 cm gives 22 × 2.89 = 63.58 kg.
     */
    fun standardWeightKg(heightCm: Int): Double {
        val h = heightCm / 100.0
        return 22.0 * (h * h)
    }

    fun bmi(weightKg: Double, heightCm: Int): Double {
        val h = heightCm / 100.0
        return weightKg / (h * h)
    }

    fun weightKgAtBmi(bmi: Double, heightCm: Int): Double {
        val h = heightCm / 100.0
        return bmi * (h * h)
    }

    fun weightToBarFraction(weightKg: Double, heightCm: Int): Float {
        val leanW = weightKgAtBmi(18.5, heightCm)
        val normalW = weightKgAtBmi(24.0, heightCm)
        val overW = weightKgAtBmi(28.0, heightCm)
        val obW = weightKgAtBmi(32.0, heightCm)
        // Cut-points must strictly rise, else the bar shows the middle; height 0 makes leanW 0 and
        // lands here.
        if (leanW <= 0 || normalW <= leanW || overW <= normalW || obW <= overW) return 0.5f

        // At 170 cm the normal segment runs 53.47–69.36 kg, so 61.41 kg maps to 0.2 + 0.5 × 0.2 =
        // 0.3; above obW the last segment is scaled by the overweight-to-obese width and clamped
        // at 1.
        return when {
            weightKg <= leanW ->
                (weightKg / leanW).toFloat().coerceIn(0f, 1f) * 0.2f
            weightKg <= normalW ->
                0.2f + ((weightKg - leanW) / (normalW - leanW)).toFloat() * 0.2f
            weightKg <= overW ->
                0.4f + ((weightKg - normalW) / (overW - normalW)).toFloat() * 0.2f
            weightKg <= obW ->
                0.6f + ((weightKg - overW) / (obW - overW)).toFloat() * 0.2f
            else ->
                0.8f + ((weightKg - obW) / (obW - overW).coerceAtLeast(0.1)).toFloat().coerceIn(0f, 1f) * 0.2f
        }.coerceIn(0f, 1f)
    }

    fun bodyTypeDisplayName(label: ScaleReportLabel?): String = when (label) {
        ScaleReportLabel.THIN -> "偏瘦型"
        ScaleReportLabel.STANDARD -> "标准型"
        ScaleReportLabel.OVERWEIGHT -> "偏胖型"
        ScaleReportLabel.OBESE -> "肥胖型"
        else -> label?.displayText ?: "--"
    }

    /**
     * A non-positive standard weight returns 0; 66 kg against 60 kg gives 10.0.
     */
    fun obesityDegreePercent(weightKg: Double, standardWeightKg: Double): Double {
        if (standardWeightKg <= 0.0) return 0.0
        return (weightKg - standardWeightKg) / standardWeightKg * 100.0
    }
}
