/*
 * Stateless rules for scale readings. A raw impedance of 2000 or more counts as valid, which turns
 * on body composition and turns off the impedance guide, and any reading above 15000 is replaced
 * by a fixed estimate. Weight change is measured as a fraction of a positive earlier weight, and a
 * change above 0.2 needs confirmation.
 */
package com.brivelix.iot.scale.impl.measurement

internal object ScaleMeasurementPolicy {

    const val MIN_VALID_IMPEDANCE_RAW = 2000

    const val MAX_VALID_IMPEDANCE_RAW = 15000

    const val ESTIMATE_IMPEDANCE_RAW = 6000

    const val WEIGHT_DELTA_CONFIRM_PERCENT = 0.2

    fun shouldShowImpedanceGuide(impedanceRaw: Int): Boolean = !isValidImpedanceRaw(impedanceRaw)

    fun shouldRunBodyComposition(impedanceRaw: Int): Boolean = isValidImpedanceRaw(impedanceRaw)

    fun isValidImpedanceRaw(impedanceRaw: Int): Boolean = impedanceRaw >= MIN_VALID_IMPEDANCE_RAW

    // Readings above the valid range are replaced by an estimated impedance.
    fun normalizeImpedanceRaw(impedanceRaw: Int): Int {
        // A raw 20000 returns 6000, while exactly 15000 passes through unchanged.
        return if (impedanceRaw > MAX_VALID_IMPEDANCE_RAW) {
            ESTIMATE_IMPEDANCE_RAW
        } else {
            impedanceRaw
        }
    }

    fun calculateWeightDeltaPercent(currentWeightKg: Double, lastComparableWeightKg: Double): Double {
        // The result is a fraction, not a percent: going from 50 kg to 61 kg gives 11 / 50 = 0.22.
        return kotlin.math.abs(currentWeightKg - lastComparableWeightKg) / lastComparableWeightKg
    }

    fun classifyWeightDelta(currentWeightKg: Double, lastComparableWeightKg: Double?): WeightDeltaDecision? {
        // A null or non-positive baseline returns null, which matches shouldSkipWeightDeltaCheck
        // and keeps the division away from zero.
        val baseline = lastComparableWeightKg?.takeIf { it > 0.0 } ?: return null
        val deltaPercent = calculateWeightDeltaPercent(currentWeightKg, baseline)
        return if (deltaPercent > WEIGHT_DELTA_CONFIRM_PERCENT) {
            WeightDeltaDecision.CONFIRM
        } else {
            WeightDeltaDecision.NORMAL
        }
    }

    fun shouldSkipWeightDeltaCheck(lastComparableWeightKg: Double?): Boolean {
        return lastComparableWeightKg == null || lastComparableWeightKg <= 0.0
    }

    enum class WeightDeltaDecision {
        NORMAL,
        CONFIRM
    }
}
