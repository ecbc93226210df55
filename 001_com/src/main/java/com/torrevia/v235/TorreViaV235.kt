package com.torrevia.v235

import kotlin.math.abs
import kotlin.math.roundToInt

@Suppress("unused")
object TorreViaV235 {

    enum class AgeBand {
        UNDER_45,
        BAND_45_59,
        BAND_60_74,
        BAND_75_PLUS;

        companion object {
            @JvmStatic
            fun of(age: Int): AgeBand = when {
                age < 45 -> UNDER_45
                age < 60 -> BAND_45_59
                age < 75 -> BAND_60_74
                else -> BAND_75_PLUS
            }
        }
    }

    /* ---------------- Result constants ---------------- */
    const val OK = 0
    const val ERR_WEIGTH = -2
    const val ERR_HEIGHT = -3
    const val ERR_AGE = -4
    const val ERR_SEX = -5
    const val ERR_IMPEDANCE = -6
    const val ERR_MODE = -7
    const val ERR_VCODE = -8

    /* ---------------- Embedded default parameters ---------------- */
    const val DEFAULT_AGE = 60
    const val DEFAULT_HEIGHT = 160          // cm
    const val DEFAULT_WEIGHT = 600          // 0.1 kg (60 kg)

    // Default impedance: 500.0 ohm (unit 0.1 ohm)
    const val DEFAULT_IMPEDANCE = 5000

    const val DEFAULT_VKEY_CODE = 2018
    const val DEFAULT_SEX = 0               // 0 female, 1 male

    /* ---------------- Version / validity ---------------- */
    const val VERSION = "V235_CN_1"
    const val LEGACY_VERSION = "BIA_V235_1"

    /** Elderly boundary age. */
    const val ELDERLY_AGE = 65

    const val AGE_INJECTION_CAP = 85

    const val ESTIMATE_IMPEDANCE_TRIGGER = 6000

    /**
     * Weight of the elderly curves for [age]: a hard switch at [ELDERLY_AGE] when [halfYears] <= 0,
     * otherwise a linear ramp over ELDERLY_AGE +- halfYears.
     */
    @JvmStatic
    fun elderlyWeight(age: Int, halfYears: Double): Double =
        if (halfYears <= 0.0) {
            if (age >= ELDERLY_AGE) 1.0 else 0.0
        } else {
            ((age - ELDERLY_AGE + halfYears) / (halfYears * 2.0)).coerceIn(0.0, 1.0)
        }

    /* ---------------- Calibration data (per age group) ----------------*/
    // One calibration per age band, all with default values.
    @JvmStatic
    fun defaultCalibrationTable(): Array<BodyFatCalibration> =
        Array(AgeBand.entries.size) { BodyFatCalibration() }

    // Female default table: default values with a max correction of 7.2.
    @JvmStatic
    fun defaultFemaleCalibrationTable(): Array<BodyFatCalibration> =
        Array(AgeBand.entries.size) { BodyFatCalibration(maxCorrection = 7.2) }

    // Age band bounds between the calibration table rows.
    private val CALIBRATION_BAND_BOUNDS = doubleArrayOf(44.5, 59.5, 74.5)

    /**
     * Calibration for [age]: blends each following table row in linearly across its band bound
     * over +- [halfYears]; falls back to the plain band row when halfYears <= 0 or the table has
     * fewer than two rows.
     */
    @JvmStatic
    fun calibrationAt(
        age: Int,
        table: Array<BodyFatCalibration>,
        halfYears: Double,
    ): BodyFatCalibration {
        // On this path rows are taken by AgeBand ordinal.
        if (halfYears <= 0.0 || table.size < 2) return table[AgeBand.of(age).ordinal]
        var intercept = table[0].intercept
        var slope = table[0].slope
        var minCorrection = table[0].minCorrection
        var maxCorrection = table[0].maxCorrection
        // Each pass moves the running values toward the next row by that bound's weight, so rows
        // blend in order. For example, with halfYears 3 and age 59, the weights are 1.0 at 44.5,
        // (59 - 59.5 + 3) / 6 ≈ 0.417 at 59.5, and 0 at 74.5. The result is row 1 plus 0.417 of
        // the step to row 2.
        for (i in 0 until minOf(table.size - 1, CALIBRATION_BAND_BOUNDS.size)) {
            val weight =
                ((age - CALIBRATION_BAND_BOUNDS[i] + halfYears) / (2.0 * halfYears)).coerceIn(0.0, 1.0)
            // The loop bound keeps i + 1 inside the table and i inside CALIBRATION_BAND_BOUNDS.
            val next = table[i + 1]
            intercept += (next.intercept - intercept) * weight
            slope += (next.slope - slope) * weight
            minCorrection += (next.minCorrection - minCorrection) * weight
            maxCorrection += (next.maxCorrection - maxCorrection) * weight
        }
        return BodyFatCalibration(intercept, slope, minCorrection, maxCorrection, "按年龄插值")
    }

    // Body-age reference curves with all default values.
    @JvmField
    val DEFAULT_BODY_AGE_REFERENCE = BodyAgeReference()

    // Visceral-fat area cutoffs.
    const val VISCERAL_FAT_AREA_CUTOFF = 80.0
    const val VISCERAL_FAT_AREA_HIGH_CUTOFF = 100.0

    // Male resistance table endpoints, blended from FROM to TO by the migration table phase.
    @JvmField
    val RESISTANCE_MALE_FROM = arrayOf(
        doubleArrayOf(750.0, 683.0, 589.0, 532.0, 492.0, 462.0, 439.0, 422.0, 407.0, 393.0),
        doubleArrayOf(750.0, 670.0, 581.0, 527.0, 487.0, 458.0, 436.0, 420.0, 405.0, 391.0),
        doubleArrayOf(750.0, 657.0, 573.0, 520.0, 482.0, 455.0, 433.0, 416.0, 404.0, 389.0),
        doubleArrayOf(750.0, 644.0, 565.0, 514.0, 477.0, 451.0, 430.0, 414.0, 402.0, 390.0),
        doubleArrayOf(717.0, 595.0, 531.0, 486.0, 454.0, 428.0, 410.0, 395.0, 383.0, 381.0),
        doubleArrayOf(645.0, 553.0, 498.0, 459.0, 430.0, 407.0, 389.0, 377.0, 370.0, 370.0),
    )

    @JvmField
    val RESISTANCE_MALE_TO = arrayOf(
        doubleArrayOf(750.0, 683.0, 589.0, 532.0, 492.0, 462.0, 439.0, 422.0, 407.0, 393.0),
        doubleArrayOf(750.0, 689.9, 594.9, 537.4, 497.0, 466.7, 443.4, 426.3, 411.1, 397.0),
        doubleArrayOf(750.0, 699.8, 603.5, 545.1, 504.1, 473.3, 449.8, 432.4, 417.0, 402.6),
        doubleArrayOf(750.0, 711.2, 613.3, 553.9, 512.3, 481.0, 457.1, 439.4, 423.8, 409.2),
        doubleArrayOf(750.0, 701.2, 604.7, 546.2, 505.1, 474.3, 450.7, 433.3, 417.9, 403.5),
        doubleArrayOf(750.0, 692.6, 597.3, 539.5, 498.9, 468.5, 445.2, 427.9, 412.7, 398.5),
    )

    /** Default equation coefficients, all with default values. */
    @JvmField
    val DEFAULT_COEFFICIENTS = Coefficients()

    @JvmField
    val DEFAULT_RESISTANCE_REFERENCE = ResistanceReference()

    const val TRANSITION_TARGET_HALF_YEARS = 3.0

    const val MIGRATION_TABLE_ENABLED = false
    const val MIGRATION_ENABLED = false
    const val MIGRATION_START_EPOCH_DAY = 20697L
    const val MIGRATION_FRACTION_START = 0.46
    const val MIGRATION_FRACTION_STEP2 = 0.3
    const val MIGRATION_FRACTION_END = 0.43
    const val MIGRATION_STEP2_EPOCH_DAY = 0L
    const val MIGRATION_WINDOW_DAYS = 120

    /** Female body-fat max correction endpoints. */
    const val FEMALE_MAX_CORRECTION_START = 7.5
    const val FEMALE_MAX_CORRECTION_END = 7.2

    // Piecewise-linear (median, sd) at age; clamps to the first and last knot.
    private fun interpolate(knots: Array<ReferenceKnot>, age: Int): Pair<Double, Double> {
        // Ages outside the knot range take the end knot unchanged. Knots are read as ascending by
        // age.
        if (age <= knots.first().age) return knots.first().median to knots.first().sd
        if (age >= knots.last().age) return knots.last().median to knots.last().sd
        for (i in 0 until knots.size - 1) {
            val lower = knots[i]
            val upper = knots[i + 1]
            if (age <= upper.age) {
                // t runs from 0 at the lower knot to 1 at the upper one.
                val t = (age - lower.age).toDouble() / (upper.age - lower.age)
                return (lower.median + (upper.median - lower.median) * t) to
                    (lower.sd + t * (upper.sd - lower.sd))
            }
        }
        return knots.last().median to knots.last().sd
    }

    /**
     * Body age: weighted z-scores of body fat (and SMI, when present) against the reference
     * curves, compared to the optimal body-fat line, scaled to years and clamped to
     * +- maxDeviationYears around the real age, then to 18..99.
     */
    private fun bodyCompositionAge(
        sex: Int,
        age: Int,
        bfp: Double,
        smi: Double,
        lowBodyFatCut: Double,
        obeseBodyFatCut: Double,
        ref: BodyAgeReference,
    ): Int {
        val male = sex == 1
        val bodyFatKnots = if (male) ref.bodyFatKnotsMale else ref.bodyFatKnotsFemale
        val smiKnots = if (male) ref.smiKnotsMale else ref.smiKnotsFemale
        val (bodyFatMedian, bodyFatSd) = interpolate(bodyFatKnots, age)
        var weightedZ = ref.bodyFatWeight * (bfp - bodyFatMedian) / bodyFatSd
        var totalWeight = ref.bodyFatWeight
        if (smiKnots != null && ref.smiWeight > 0.0) {
            val (smiMedian, smiSd) = interpolate(smiKnots, age)
            // The order is reversed from body fat: SMI below the median raises z, just as body fat
            // above the median does.
            weightedZ += ref.smiWeight * (smiMedian - smi) / smiSd
            totalWeight += ref.smiWeight
        }
        val midBodyFat = (lowBodyFatCut + obeseBodyFatCut) / 2.0
        val optimalBodyFat = ref.optimalBlend * midBodyFat + (1.0 - ref.optimalBlend) * bodyFatMedian
        // If no weights apply, meanZ is 0 instead of a division by zero.
        val meanZ = if (totalWeight > 0.0) weightedZ / totalWeight else 0.0
        // This is the gap between the mean z and the optimal line's z, taken as a magnitude in SD
        // units.
        val years = abs(meanZ - (optimalBodyFat - bodyFatMedian) / bodyFatSd) * ref.yearsPerSd +
            ref.youngestShift
        val maxDeviation = ref.maxDeviationYears.toDouble()
        // Below the low body-fat cut, a negative shift is raised to 0, so body age does not come
        // out under the real age before clamping. The result is then kept within
        // ±maxDeviationYears of age, rounded, and held to 18..99.
        return (age + clamp(if (bfp < lowBodyFatCut) maxOf(years, 0.0) else years, -maxDeviation, maxDeviation))
            .roundToInt().coerceIn(18, 99)
    }

    /**
     * Body score: sub-scores (0..100) for body fat, muscle, BMI and visceral fat, blended between
     * adult and elderly slopes and weights, then mixed with the weakest sub-score.
     */
    private fun bodyScore(
        male: Boolean,
        age: Int,
        bmi: Double,
        bfp: Double,
        asmi: Double,
        vfa: Double,
        k: Coefficients,
    ): BodyScoreDetail {
        val model = k.bodyScoreModel
        // This flag switches hard at ELDERLY_AGE, while the slopes and weights below use the
        // ramped elderlyWeight.
        val elderly = age >= ELDERLY_AGE
        val elderlyWeight = elderlyWeight(age, k.elderlyTransitionHalfYears)
        val lowBodyFat = k.bodyFatCutoffs.low(male, age, k.bodyFatCutoffTransitionHalfYears)
        val highBodyFat = k.bodyFatCutoffs.high(male, age, k.bodyFatCutoffTransitionHalfYears)
        val bodyFatBelowSlope = lerp(model.bodyFatBelowSlope, model.bodyFatBelowSlopeElderly, elderlyWeight)
        val bodyFatAboveSlope = lerp(model.bodyFatAboveSlope, model.bodyFatAboveSlopeElderly, elderlyWeight)
        val bodyFatScore = (
            when {
                // Each slope is points lost per unit outside the range, and the score never goes
                // below 0.
                bfp < lowBodyFat -> 100.0 - (lowBodyFat - bfp) * bodyFatBelowSlope
                bfp > highBodyFat -> 100.0 - (bfp - highBodyFat) * bodyFatAboveSlope
                else -> 100.0
            }
            ).coerceIn(0.0, 100.0)

        val lowMuscleIndex = if (male) k.lowMuscleIndexMale else k.lowMuscleIndexFemale
        val goodMuscleIndex = model.muscleGoodRatio * lowMuscleIndex
        val muscleScore = (
            when {
                asmi >= goodMuscleIndex -> 100.0
                // Between low and good, the score rises linearly from muscleAtCutoffScore to 100.
                // Below low, it falls to 0 at lowMuscleIndex * (1 - muscleZeroSpan).
                asmi >= lowMuscleIndex -> model.muscleAtCutoffScore +
                    (100.0 - model.muscleAtCutoffScore) * (asmi - lowMuscleIndex) / (goodMuscleIndex - lowMuscleIndex)
                else -> model.muscleAtCutoffScore *
                    (1.0 - (lowMuscleIndex - asmi) / (lowMuscleIndex * model.muscleZeroSpan))
            }
            ).coerceIn(0.0, 100.0)

        val lowBmi = lerp(k.underweightBmi, k.elderlyLowBmi, elderlyWeight)
        val highBmi = lerp(k.overweightBmi, k.elderlyHighBmi, elderlyWeight)
        val bmiBelowSlope = lerp(model.bmiBelowSlope, model.bmiBelowSlopeElderly, elderlyWeight)
        val bmiAboveSlope = lerp(model.bmiAboveSlope, model.bmiAboveSlopeElderly, elderlyWeight)
        val bmiScore = (
            when {
                bmi < lowBmi -> 100.0 - (lowBmi - bmi) * bmiBelowSlope
                bmi > highBmi -> 100.0 - (bmi - highBmi) * bmiAboveSlope
                else -> 100.0
            }
            ).coerceIn(0.0, 100.0)

        val visceralScore = (
            when {
                vfa <= model.visceralFullScoreArea -> 100.0
                // At the cutoff both branches give visceralAtCutoffScore, so the curve has no jump
                // there.
                vfa <= VISCERAL_FAT_AREA_CUTOFF -> 100.0 - (100.0 - model.visceralAtCutoffScore) *
                    (vfa - model.visceralFullScoreArea) / (VISCERAL_FAT_AREA_CUTOFF - model.visceralFullScoreArea)
                else -> model.visceralAtCutoffScore - (vfa - VISCERAL_FAT_AREA_CUTOFF) * model.visceralAboveSlope
            }
            ).coerceIn(0.0, 100.0)

        // The sum is divided by the weights' total below, so the weights need not add up to 1.
        val weights = DoubleArray(4) { i -> lerp(model.adultWeights[i], model.elderlyWeights[i], elderlyWeight) }
        // The order must match scores, since names[weakest] labels the lowest sub-score.
        val names = arrayOf("体脂率", "骨骼肌", "BMI", "内脏脂肪")
        val scores = doubleArrayOf(bodyFatScore, muscleScore, bmiScore, visceralScore)
        val weightedScore = (
            weights[0] * bodyFatScore + weights[1] * muscleScore + weights[2] * bmiScore +
                weights[3] * visceralScore
            ) / (weights[0] + weights[1] + weights[2] + weights[3])
        var weakest = 0
        // A strict < keeps the earliest index on ties.
        for (i in 1 until 4) {
            if (scores[i] < scores[weakest]) weakest = i
        }
        val weakestPenaltyWeight = model.weakestPenaltyWeight
        // For example, with a penalty weight of 0.3, a weighted score of 80 and a weakest score of
        // 50, the total is 0.7 * 80 + 0.3 * 50 = 71.
        val total = (1.0 - weakestPenaltyWeight) * weightedScore + scores[weakest] * weakestPenaltyWeight
        return BodyScoreDetail(
            round1(bodyFatScore), round1(muscleScore), round1(bmiScore), round1(visceralScore),
            round1(total), elderly, names[weakest],
        )
    }

    /** Coefficients in effect on [epochDay], following the migration schedule. */
    @JvmStatic
    @Synchronized
    fun coefficientsForEpochDay(epochDay: Long): Coefficients {
        val migrationTablePhase = migrationTablePhase(epochDay)
        val maleResistance = Array(RESISTANCE_MALE_FROM.size) { row ->
            DoubleArray(RESISTANCE_MALE_FROM[row].size) { column ->
                val from = RESISTANCE_MALE_FROM[row][column]
                // Phase 0 gives FROM and phase 1 gives TO. For example, 670 → 689.9 at phase 0.5
                // gives 679.95. Row 0 is the same in both tables, so it never moves.
                from + (RESISTANCE_MALE_TO[row][column] - from) * migrationTablePhase
            }
        }
        // One half-width drives both the elderly ramp and the body-fat cutoff ramp.
        val transitionHalfYears = transitionHalfYears(epochDay)
        val femaleMaxCorrection = femaleMaxCorrection(epochDay)
        // Every age band gets the same max correction for the day.
        val calibrations = Array(AgeBand.entries.size) { BodyFatCalibration(maxCorrection = femaleMaxCorrection) }
        val model = MuscleAgingModel(migrationFraction = migrationFraction(epochDay))
        val reference = ResistanceReference(maleTable = maleResistance)
        return Coefficients(
            femaleCalibration = calibrations,
            muscleAgingModel = model,
            resistanceReference = reference,
            elderlyTransitionHalfYears = transitionHalfYears,
            bodyFatCutoffTransitionHalfYears = transitionHalfYears,
        )
    }

    @JvmStatic
    fun currentEpochDay(): Long = System.currentTimeMillis() / 86400000L

    @JvmStatic
    fun errorText(code: Int): String = when (code) {
        OK -> "success"
        ERR_VCODE -> "invalid vkeyCode"
        ERR_MODE -> "invalid mode"
        ERR_IMPEDANCE -> "invalid impedance, expect 2000..15000 (unit 0.1ohm)"
        ERR_SEX -> "invalid sex, expect 0 (female) or 1 (male)"
        ERR_AGE -> "invalid age, expect 18..99"
        ERR_HEIGHT -> "invalid height, expect 90..220 (unit cm)"
        ERR_WEIGTH -> "invalid weight, expect 200..1500 (unit 0.1kg)"
        else -> "unknown error: $code"
    }
}
