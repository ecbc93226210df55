/*
 * Estimates basal metabolic rate from sex, age, height and weight using separate male and female
 * coefficients.
 */
package com.brivelix.iot.scale.impl.report

internal object ScaleReportThresholdDefaults {

    /**
     * 基础代谢估算（修订版 Harris-Benedict 公式）。
     */
    fun estimateBmrStandard(
        genderMale: Boolean,
        age: Int,
        heightCm: Int,
        weightKg: Double,
    ): Double {
        return if (genderMale) {
            // E.g. male, 30, 175 cm, 70 kg: 88.36 + 938 + 840 − 171 = 1695.36.
            88.36 + 13.4 * weightKg + 4.8 * heightCm - 5.7 * age
        } else {
            447.6 + 9.25 * weightKg + 3.1 * heightCm - 4.33 * age
        }
    }
}
