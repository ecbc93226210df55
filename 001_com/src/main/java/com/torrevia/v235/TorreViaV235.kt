/*
 * Computes body-composition figures for one weighing from sex, age, height in cm, weight in tenths
 * of a kilogram and an encoded impedance reading. calculate validates the inputs, may swap the
 * impedance for one estimated from BMI and age resistance tables, and passes everything to core,
 * which decodes resistance, corrects body fat with an age-blended calibration and derives water,
 * bone, protein, muscle, BMR, visceral fat, body score and body age. All tunable numbers travel in
 * one Coefficients value, built for a date by coefficientsForEpochDay unless passed in. assess
 * grades a finished TorreViaData into levels, flags and a Chinese summary.
 */
package com.torrevia.v235

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Holds no mutable state of its own, but DEFAULT_BODY_AGE_REFERENCE, DEFAULT_COEFFICIENTS,
 * DEFAULT_RESISTANCE_REFERENCE and the RESISTANCE_MALE_* tables are single shared instances
 * exposed as fields. Their arrays can be written through, and any such write changes every later
 * calculation that relies on those defaults.
 */
@Suppress("unused")
object TorreViaV235 {

    /* ---------------- Result constants ---------------- */
    const val OK = 0
    /**
     * calculate checks sex, age, height, weight and impedance in that order and returns the code
     * of the first failing check, so age 10 together with weight 100 yields ERR_AGE. calculate
     * uses the literal numbers rather than these names, so the two must be kept in step.
     */
    const val ERR_WEIGTH = -2
    const val ERR_HEIGHT = -3
    const val ERR_AGE = -4
    const val ERR_SEX = -5
    const val ERR_IMPEDANCE = -6
    const val ERR_MODE = -7
    const val ERR_VCODE = -8

    /* ---------------- Embedded default parameters ---------------- */
    const val DEFAULT_AGE = 60
    /**
     * calculate accepts 90..220 here; core divides by 100 for metres and squares the result for
     * BMI and the per-square-metre indices.
     */
    const val DEFAULT_HEIGHT = 160          // cm
    /**
     * calculate accepts 200..1500 tenths, that is 20.0 to 150.0 kg; core divides by 10 before any
     * formula uses it.
     */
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

    /**
     * Default for Coefficients.estimateAgeCap and MuscleAgingModel.agingAgeCap, so by default a
     * person aged 92 gets the same resistance estimate and the same muscle decline as one aged 85.
     */
    const val AGE_INJECTION_CAP = 85

    /**
     * calculate compares the incoming impedance with this value using ==; only an exact 6000 is
     * replaced by estimateImpedance, while 5999 or 6001 are decoded as measured. It lies inside
     * the accepted 2000..15000 range, so it passes validation first.
     */
    const val ESTIMATE_IMPEDANCE_TRIGGER = 6000

    /**
     * Weight of the elderly curves for [age]: a hard switch at [ELDERLY_AGE] when [halfYears] <= 0,
     * otherwise a linear ramp over ELDERLY_AGE +- halfYears.
     */
    @JvmStatic
    fun elderlyWeight(age: Int, halfYears: Double): Double =
        if (halfYears <= 0.0) {
            // With halfYears = 3 the ramp below yields 0 at age 62, 0.5 at 65 and 1 at 68; this
            // hard switch instead makes 64 give 0 and 65 give 1.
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
        // The fallback indexes the table by AgeBand ordinal, so it needs a row for every band the
        // age can reach; a four-row table covers ages 18..99, while a one-row table fails for
        // anyone 45 or older.
        if (halfYears <= 0.0 || table.size < 2) return table[AgeBand.of(age).ordinal]
        // Starts from the youngest row; each loop step pulls the running value toward the next row
        // by a weight of 0 well below that bound and 1 well above it, so an age far past every
        // bound ends equal to the last row reached.
        var intercept = table[0].intercept
        var slope = table[0].slope
        var minCorrection = table[0].minCorrection
        var maxCorrection = table[0].maxCorrection
        // At most three steps run, one per entry of CALIBRATION_BAND_BOUNDS, so rows after the
        // fourth are never read. Those bounds sit half a year below the first ages of the AgeBand
        // bands 45, 60 and 75.
        for (i in 0 until minOf(table.size - 1, CALIBRATION_BAND_BOUNDS.size)) {
            // Example with halfYears 3 and age 60: bound 44.5 gives (60 − 44.5 + 3) / 6 → clamped
            // to 1, bound 59.5 gives 3.5 / 6 ≈ 0.583, bound 74.5 gives a negative value → 0, so
            // the result is row 1 moved 58 % of the way toward row 2.
            val weight =
                ((age - CALIBRATION_BAND_BOUNDS[i] + halfYears) / (2.0 * halfYears)).coerceIn(0.0, 1.0)
            val next = table[i + 1]
            // Each field is blended on its own, and because each step starts from the running
            // value rather than from row i, a weight of 1 fully replaces everything earlier. With
            // the default tables, whose rows are equal, the output equals any single row.
            intercept += (next.intercept - intercept) * weight
            slope += (next.slope - slope) * weight
            minCorrection += (next.minCorrection - minCorrection) * weight
            maxCorrection += (next.maxCorrection - maxCorrection) * weight
        }
        // Returns a fresh calibration whose source is a fixed label marking it as
        // age-interpolated, not the label of any table row.
        return BodyFatCalibration(intercept, slope, minCorrection, maxCorrection, "按年龄插值")
    }

    // Body-age reference curves with all default values.
    @JvmField
    val DEFAULT_BODY_AGE_REFERENCE = BodyAgeReference()

    // Visceral-fat area cutoffs.
    const val VISCERAL_FAT_AREA_CUTOFF = 80.0
    /**
     * assess treats an area above 80 cm² as HIGH and from 100 cm² upward as VERY_HIGH; bodyScore
     * also uses the 80 cut as the point where the visceral score drops to visceralAtCutoffScore.
     */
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

    /**
     * Must have the same shape as RESISTANCE_MALE_FROM (6 rows of 10), because
     * coefficientsForEpochDay walks both tables with FROM's dimensions. Its first row equals
     * FROM's, so the blend never changes the age-40 row.
     */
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

    /**
     * Default of the estimate functions when no reference is passed; its male table matches
     * RESISTANCE_MALE_FROM, so it agrees with the reference that coefficientsForEpochDay builds
     * while the migration phase is 0.
     */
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
        // Ages at or beyond either end knot take that knot's values unchanged, so each curve is
        // flat outside its knot range.
        if (age <= knots.first().age) return knots.first().median to knots.first().sd
        if (age >= knots.last().age) return knots.last().median to knots.last().sd
        for (i in 0 until knots.size - 1) {
            val lower = knots[i]
            val upper = knots[i + 1]
            // Knot ages must strictly increase, since equal neighbouring ages would divide by
            // zero. Example with the default female knots 25 → 32.3 and 65 → 39.3: age 45 gives t
            // = 20 / 40 = 0.5, median 35.8 and sd 7.4.
            if (age <= upper.age) {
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
        // Dividing by the interpolated sd means a zero sd would make the result infinite or NaN. A
        // positive z here means more body fat than the reference median for that age.
        var weightedZ = ref.bodyFatWeight * (bfp - bodyFatMedian) / bodyFatSd
        var totalWeight = ref.bodyFatWeight
        // SMI only counts when the knot array for this sex exists and smiWeight is positive; both
        // default arrays are null, so by default body age rests on body fat alone.
        if (smiKnots != null && ref.smiWeight > 0.0) {
            val (smiMedian, smiSd) = interpolate(smiKnots, age)
            // The sign is reversed against body fat: SMI above the median lowers the weighted z,
            // so more muscle pulls toward a younger result.
            weightedZ += ref.smiWeight * (smiMedian - smi) / smiSd
            totalWeight += ref.smiWeight
        }
        // The optimal line blends the midpoint of the normal body-fat band for this sex and age
        // with the reference median, half each with the default optimalBlend of 0.5.
        val midBodyFat = (lowBodyFatCut + obeseBodyFatCut) / 2.0
        val optimalBodyFat = ref.optimalBlend * midBodyFat + (1.0 - ref.optimalBlend) * bodyFatMedian
        val meanZ = if (totalWeight > 0.0) weightedZ / totalWeight else 0.0
        // The absolute distance from the optimal line adds years in either direction, and
        // youngestShift sets the result at the optimum. Example, woman aged 60 with bfp 38 and
        // default data: median 38.425, sd 7.4, cutoffs 23.58 and 35.17, optimum 33.9, giving
        // |−0.057 + 0.612| × 5 − 5 ≈ −2.23 years and a body age of 58.
        val years = abs(meanZ - (optimalBodyFat - bodyFatMedian) / bodyFatSd) * ref.yearsPerSd +
            ref.youngestShift
        val maxDeviation = ref.maxDeviationYears.toDouble()
        // Below the low cutoff, negative years are raised to 0, so a very lean reading never
        // yields a body age younger than the real age. The offset is clamped to ±maxDeviationYears
        // (10 by default) before rounding and the final age to 18..99.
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
        // Slopes, weights and BMI bounds use the ramped elderlyWeight, while the reported
        // elderlyCriteria is the hard age ≥ 65 test; at age 63 with halfYears 3 the values already
        // lean one sixth toward elderly ones but the detail still says not elderly.
        val model = k.bodyScoreModel
        val elderly = age >= ELDERLY_AGE
        val elderlyWeight = elderlyWeight(age, k.elderlyTransitionHalfYears)
        val lowBodyFat = k.bodyFatCutoffs.low(male, age, k.bodyFatCutoffTransitionHalfYears)
        val highBodyFat = k.bodyFatCutoffs.high(male, age, k.bodyFatCutoffTransitionHalfYears)
        val bodyFatBelowSlope = lerp(model.bodyFatBelowSlope, model.bodyFatBelowSlopeElderly, elderlyWeight)
        val bodyFatAboveSlope = lerp(model.bodyFatAboveSlope, model.bodyFatAboveSlopeElderly, elderlyWeight)
        val bodyFatScore = (
            when {
                // Inside the cutoff band the score is 100, and outside it falls linearly. Example,
                // woman aged 60: cutoffs 23.58..35.17 and adult slope 3.0, so bfp 38 scores 100 −
                // 2.83 × 3 ≈ 91.5.
                bfp < lowBodyFat -> 100.0 - (lowBodyFat - bfp) * bodyFatBelowSlope
                bfp > highBodyFat -> 100.0 - (bfp - highBodyFat) * bodyFatAboveSlope
                else -> 100.0
            }
            ).coerceIn(0.0, 100.0)

        val lowMuscleIndex = if (male) k.lowMuscleIndexMale else k.lowMuscleIndexFemale
        // Full marks start at muscleGoodRatio times the low-muscle cut; for women 1.2 × 5.7 = 6.84
        // kg/m².
        val goodMuscleIndex = model.muscleGoodRatio * lowMuscleIndex
        val muscleScore = (
            when {
                asmi >= goodMuscleIndex -> 100.0
                // Between the cut and the good level the score rises linearly from
                // muscleAtCutoffScore to 100: a woman with asmi 6.0 gets 60 + 40 × 0.3 / 1.14 ≈
                // 70.5. Below the cut it falls to 0 at (1 − muscleZeroSpan) × cut, 4.56 for women,
                // so asmi 5.0 gives about 23.2.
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
                // The BMI band widens from 18.5..24 for adults toward 21..26 as elderlyWeight goes
                // to 1, and the penalties per BMI unit shift from 6 and 5 toward 10 and 4.
                bmi < lowBmi -> 100.0 - (lowBmi - bmi) * bmiBelowSlope
                bmi > highBmi -> 100.0 - (bmi - highBmi) * bmiAboveSlope
                else -> 100.0
            }
            ).coerceIn(0.0, 100.0)

        val visceralScore = (
            when {
                vfa <= model.visceralFullScoreArea -> 100.0
                // Up to visceralFullScoreArea (50 cm² by default) the score is 100, it falls
                // linearly to visceralAtCutoffScore at 80 cm², so 65 cm² scores 85, then 0.6
                // points per cm² beyond, reaching 0 near 196.7 cm².
                vfa <= VISCERAL_FAT_AREA_CUTOFF -> 100.0 - (100.0 - model.visceralAtCutoffScore) *
                    (vfa - model.visceralFullScoreArea) / (VISCERAL_FAT_AREA_CUTOFF - model.visceralFullScoreArea)
                else -> model.visceralAtCutoffScore - (vfa - VISCERAL_FAT_AREA_CUTOFF) * model.visceralAboveSlope
            }
            ).coerceIn(0.0, 100.0)

        // Each of the four weights is ramped separately; the result is divided by their sum, so
        // weight sets that do not add up to 1 still give a 0..100 average.
        val weights = DoubleArray(4) { i -> lerp(model.adultWeights[i], model.elderlyWeights[i], elderlyWeight) }
        val names = arrayOf("体脂率", "骨骼肌", "BMI", "内脏脂肪")
        val scores = doubleArrayOf(bodyFatScore, muscleScore, bmiScore, visceralScore)
        val weightedScore = (
            weights[0] * bodyFatScore + weights[1] * muscleScore + weights[2] * bmiScore +
                weights[3] * visceralScore
            ) / (weights[0] + weights[1] + weights[2] + weights[3])
        var weakest = 0
        // Strict less-than keeps the lower index on ties, so equal scores report the domain listed
        // first in names.
        for (i in 1 until 4) {
            if (scores[i] < scores[weakest]) weakest = i
        }
        val weakestPenaltyWeight = model.weakestPenaltyWeight
        // Mixes the weighted mean with the weakest domain. Example: scores 91.5, 70.5, 100 and 85
        // with adult weights give a mean of 87.075, muscle is weakest, and the total is 0.65 ×
        // 87.075 + 0.35 × 70.5 ≈ 81.3.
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
        // calculate, calculateFromKgOhm and assess evaluate this as a default argument on each
        // call, so every call without explicit coefficients builds new arrays here; passing one
        // instance reuses it and pins the day. migrationTablePhase returns 0.0 for every day, so
        // each cell equals its RESISTANCE_MALE_FROM value.
        val migrationTablePhase = migrationTablePhase(epochDay)
        val maleResistance = Array(RESISTANCE_MALE_FROM.size) { row ->
            DoubleArray(RESISTANCE_MALE_FROM[row].size) { column ->
                val from = RESISTANCE_MALE_FROM[row][column]
                from + (RESISTANCE_MALE_TO[row][column] - from) * migrationTablePhase
            }
        }
        // One half-width feeds both the elderly ramp and the body-fat cutoff ramp;
        // calibrationTransitionHalfYears keeps its Coefficients default of 3.0.
        val transitionHalfYears = transitionHalfYears(epochDay)
        val femaleMaxCorrection = femaleMaxCorrection(epochDay)
        // Every female band gets the same maxCorrection; calibrationMale keeps its default table,
        // which caps the correction at 8.0.
        val calibrations = Array(AgeBand.entries.size) { BodyFatCalibration(maxCorrection = femaleMaxCorrection) }
        // Only the share of fat-free mass that ages is set from the date; the rest of the ageing
        // model keeps its defaults.
        val model = MuscleAgingModel(muscleFractionOfFfm = migrationFraction(epochDay))
        val reference = ResistanceReference(resistanceMale = maleResistance)
        return Coefficients(
            calibrationFemale = calibrations,
            muscleAging = model,
            resistanceReference = reference,
            elderlyTransitionHalfYears = transitionHalfYears,
            bodyFatCutoffTransitionHalfYears = transitionHalfYears,
        )
    }

    /**
     * Integer division by the milliseconds in a day gives whole days since the Unix epoch in UTC,
     * so the result, and coefficients built from it, change at UTC midnight rather than local
     * midnight.
     */
    @JvmStatic
    fun currentEpochDay(): Long = System.currentTimeMillis() / 86400000L

    /**
     * fail and calculate take their message from here; any code without a constant falls through
     * to the unknown-error text with the number appended.
     */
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

    /**
     * 身体指标总体等级，BMI 与体脂共用。
     */
    enum class Level { LOW, NORMAL, HIGH, VERY_HIGH }

    /**
     * 内脏脂肪分级。
     */
    enum class VisceralFatGrade { NORMAL, HIGH, VERY_HIGH }

    /**
     * 线性插值：a→b，t∈[0,1]。
     */
    private fun lerp(a: Double, b: Double, t: Double): Double = a + (b - a) * t

    /** 迁移表相位，当前版本固定为 0。 */
    @JvmStatic
    fun migrationTablePhase(epochDay: Long): Double = 0.0

    /** 迁移比例，当前版本为常量。 */
    @JvmStatic
    fun migrationFraction(epochDay: Long): Double = 0.43

    /** 过渡半程（年），当前版本为常量。 */
    @JvmStatic
    fun transitionHalfYears(epochDay: Long): Double = 3.0

    /** 女性最大修正量，当前版本为常量。 */
    @JvmStatic
    fun femaleMaxCorrection(epochDay: Long): Double = 7.2

    /**
     * 年龄段。
     *
     * | 段             | 范围       |
     * |----------------|-----------|
     * | UNDER_45 (0)   | <45       |
     * | BAND_45_59 (1) | 45–59     |
     * | BAND_60_74 (2) | 60–74     |
     * | BAND_75_PLUS(3)| ≥75       |
     */
    enum class AgeBand {
        UNDER_45,
        BAND_45_59,
        BAND_60_74,
        BAND_75_PLUS;

        companion object {
            @JvmStatic
            fun of(age: Int): AgeBand = when {
                // These bounds line up with CALIBRATION_BAND_BOUNDS, so calibrationAt's hard
                // fallback and its blend agree on which row an age belongs to.
                age < 45 -> UNDER_45
                age < 60 -> BAND_45_59
                age < 75 -> BAND_60_74
                else -> BAND_75_PLUS
            }
        }
    }

    /**
     * ASM 计算所需的分性别标定系数 + 可选残差修正项。
     */
    class AsmEquation(
        val interceptMale: Double,
        val riMale: Double,
        val weightMale: Double,
        val ageMale: Double,
        val interceptFemale: Double,
        val riFemale: Double,
        val weightFemale: Double,
        val ageFemale: Double,
        /** 可选残差：男性修正，默认 0。 */
        val biasCorrectionMale: Double = 0.0,
        /** 可选残差：女性修正，默认 0。 */
        val biasCorrectionFemale: Double = 0.0,
        /** 标定名称。 */
        val name: String,
    )

    /**
     * Preset coefficient sets for core's appendicular-muscle step, which computes intercept +
     * ri·RI + weight·kg + age·asmReferenceAge + bias. The age coefficient multiplies the fixed
     * reference age (45 by default), not the person's age; real age enters only through
     * MuscleAgingModel.factor. Coefficients defaults to the only entry with bias terms.
     */
    object AsmEquations {
        // 基线，不带残差。
        @JvmField
        val YOSHIDA_2014 = AsmEquation(
            interceptMale = -0.019, riMale = 0.197, weightMale = 0.179, ageMale = 0.000,
            interceptFemale = 0.881, riFemale = 0.211, weightFemale = 0.170, ageFemale = 0.000,
            name = "Yoshida2014",
        )
        // Kim 系数 + 水平残差修正。
        @JvmField
        val KIM = AsmEquation(
            interceptMale = 8.617, riMale = 0.104, weightMale = 0.055,
            ageMale = 0.050,
            interceptFemale = 5.663, riFemale = 0.104, weightFemale = 0.055,
            ageFemale = 0.050,
            biasCorrectionMale = 1.5,
            biasCorrectionFemale = 1.0,
            name = "Kim+水平标定",
        )
        // 另一组 ASM 参考方程，不带残差。
        @JvmField
        val RANGEL_PENICHE = AsmEquation(
            interceptMale = 2.65424, riMale = 0.23940, weightMale = 0.065, ageMale = 0.0,
            interceptFemale = -0.05376, riFemale = 0.23940, weightFemale = 0.065, ageFemale = 0.0,
            name = "RangelPeniche",
        )
    }

    /**
     * 身体成分总评结果。
     *
     * @param bmiLevel BMI 所处等级
     * @param bodyFatLevel 体脂率所处等级
     * @param lowMuscleMass 是否判定为低肌肉质量
     * @param malnutritionRisk 是否存在营养风险
     * @param centralObesity 是否中心性肥胖；可为 `null`
     * @param visceralObesity 是否内脏脂肪偏高
     * @param visceralGrade 内脏脂肪细分
     * @param sarcopenicObesity 肥胖 + 肌肉质量偏低同时存在
     * @param elderlyCriteria 是否适用老年判定
     * @param summary 综合摘要
     */
    data class Assessment(
        val bmiLevel: Level,
        val bodyFatLevel: Level,
        val lowMuscleMass: Boolean,
        val malnutritionRisk: Boolean,
        val centralObesity: Boolean?,
        val visceralObesity: Boolean,
        val visceralGrade: VisceralFatGrade,
        val sarcopenicObesity: Boolean,
        val elderlyCriteria: Boolean,
        val summary: String,
    )

    /**
     * 身体年龄算法的参考曲线组合。
     *
     * - 体脂：BES 2010 节点 + 插值端点，按性别区分
     * - SMI：可选，默认不启用
     */
    class BodyAgeReference(
        /**
         * 体脂身体年龄参考 — 男性。
         */
        val bodyFatKnotsMale: Array<ReferenceKnot> = arrayOf(
            ReferenceKnot(25, 25.2, 6.4,
                "插值假设：BES 2010 未单列该年龄段，由总体均值 23.1 与 55/85 岁两点反推"),
            ReferenceKnot(55, 28.0, 6.4,
                "实测：BES 2010 男性 50-59 岁均值 24.3±6.4，+3.7 换算"),
            ReferenceKnot(85, 23.3, 6.4,
                "实测：BES 2010 男性 80-89 岁均值 19.6±6.3，+3.7 换算"),
        ),
        /**
         * 体脂身体年龄参考 — 女性。
         */
        val bodyFatKnotsFemale: Array<ReferenceKnot> = arrayOf(
            ReferenceKnot(25, 32.3, 7.4,
                "实测：BES 2010 女性 20-29 岁均值 28.6±6.9，+3.7 换算"),
            ReferenceKnot(65, 39.3, 7.4,
                "实测：BES 2010 女性 60-69 岁均值 35.6±7.2，+3.7 换算"),
            ReferenceKnot(85, 36.7, 7.4,
                "插值假设：按男性 55→85 岁的回落比例外推"),
        ),
        /* 体脂权重。 */
        val bodyFatWeight: Double = 1.0,
        /** SMI 曲线（男）。`null` = 不使用 SMI。 */
        val smiKnotsMale: Array<ReferenceKnot>? = null,
        val smiKnotsFemale: Array<ReferenceKnot>? = null,
        val smiWeight: Double = 0.0,
        /* 身体年龄与真实年龄的最大偏差（年）。 */
        val maxDeviationYears: Int = 10,
        /* 每个 SD 对应的年数。 */
        val yearsPerSd: Double = 5.0,
        /* blend 系数。 */
        val optimalBlend: Double = 0.5,
        /* 最年轻端的偏移（年）。 */
        val youngestShift: Double = -5.0,
    )

    /**
     * core applies it as correction = intercept + slope·f − f, clamped to [minCorrection,
     * maxCorrection] and added to the formula rate f. With these defaults the correction reaches
     * 8.0 at about f = 33.1 % and would be negative below about 12.5 %, where the 0.0 minimum
     * lifts it to zero.
     */
    data class BodyFatCalibration(
        val intercept: Double = -4.82,
        val slope: Double = 1.387,
        val minCorrection: Double = 0.0,
        val maxCorrection: Double = 8.0,
        val source: String =
            "Yang 2016 PLOS One 11:e0160105 (未按年龄段分层，占位)"
    )

    // Body-fat cutoffs per age band and sex; ageBandUpper holds the inclusive upper age of each band.
    class BodyFatCutoffs(
        val ageBandUpper: IntArray = intArrayOf(39, 59, Int.MAX_VALUE),
        val lowMale: DoubleArray = doubleArrayOf(8.0, 11.0, 13.0),
        val highMale: DoubleArray = doubleArrayOf(25.0, 27.0, 30.0),
        val lowFemale: DoubleArray = doubleArrayOf(21.0, 23.0, 24.0),
        val highFemale: DoubleArray = doubleArrayOf(33.0, 34.0, 36.0),
        val name: String = "Gallagher2000-CN-anchored"
    ) {
        // Returns the first band whose inclusive upper age is at least age; ages above every bound
        // fall into the last band, so the Int.MAX_VALUE default only makes that explicit.
        private fun band(age: Int): Int {
            for (i in ageBandUpper.indices) if (age <= ageBandUpper[i]) return i
            return ageBandUpper.size - 1
        }

        // Moves towards each next band's value over +/- halfYears around the band boundary.
        private fun blend(v: DoubleArray, age: Int, halfYears: Double): Double {
            // A half-width of 0 or less gives the plain band value with a step at each boundary;
            // the @JvmOverloads forms of low and high use this path when halfYears is omitted.
            if (halfYears <= 0.0) return v[band(age)]
            var result = v[0]
            val n = minOf(v.size - 1, ageBandUpper.size - 1)
            for (i in 0 until n) {
                // Boundaries sit half a year past each band's last age, 39.5 and 59.5 by default.
                // Example for low female cutoffs at age 60 with halfYears 3: the first step
                // reaches 23, the second has t = 3.5 / 6 ≈ 0.583, giving 23.58.
                val boundary = ageBandUpper[i] + 0.5
                val t = ((age - boundary + halfYears) / (2.0 * halfYears)).coerceIn(0.0, 1.0)
                result += (v[i + 1] - result) * t
            }
            return result
        }

        // Java callers also get a two-argument form whose halfYears of 0.0 means a hard step at
        // each band boundary.
        @JvmOverloads
        fun low(male: Boolean, age: Int, halfYears: Double = 0.0): Double =
            blend(if (male) lowMale else lowFemale, age, halfYears)
        @JvmOverloads
        fun high(male: Boolean, age: Int, halfYears: Double = 0.0): Double =
            blend(if (male) highMale else highFemale, age, halfYears)
    }

    /**
     * Sub-scores and rawTotal are rounded to one decimal; rawTotal is on a 0..100 scale before
     * core maps it onto outputFloor..100. weakestDomain holds one of bodyScore's Chinese domain
     * labels.
     */
    data class BodyScoreDetail(
        val bodyFatScore: Double,
        val muscleScore: Double,
        val bmiScore: Double,
        val visceralScore: Double,
        val rawTotal: Double,
        val elderlyCriteria: Boolean,
        val weakestDomain: String
    )

    // Domain weights and slopes of the body score, with adult and elderly variants.
    class BodyScoreModel(
        val adultWeights: DoubleArray = doubleArrayOf(0.30, 0.25, 0.25, 0.20),
        val elderlyWeights: DoubleArray = doubleArrayOf(0.20, 0.40, 0.25, 0.15),
        val bodyFatBelowSlope: Double = 2.5,
        val bodyFatBelowSlopeElderly: Double = 4.0,
        val bodyFatAboveSlope: Double = 3.0,
        val bodyFatAboveSlopeElderly: Double = 2.0,
        val muscleGoodRatio: Double = 1.2,
        val muscleAtCutoffScore: Double = 60.0,
        val muscleZeroSpan: Double = 0.2,
        val bmiBelowSlope: Double = 6.0,
        val bmiBelowSlopeElderly: Double = 10.0,
        val bmiAboveSlope: Double = 5.0,
        val bmiAboveSlopeElderly: Double = 4.0,
        val visceralFullScoreArea: Double = 50.0,
        val visceralAtCutoffScore: Double = 70.0,
        val visceralAboveSlope: Double = 0.6,
        val weakestPenaltyWeight: Double = 0.35,
        val outputFloor: Int = 45,
        val name: String = "DomainWeighted-CN-Elderly"
    )

    // ==========================================================
    // CONSTANTES
    // ==========================================================
    const val MALE       = 1
    /**
     * Same encoding as the sex argument: every test in this object compares with 1, so only 1 is
     * treated as male, and calculate rejects anything other than 0 or 1.
     */
    const val FEMALE     = 0
    /**
     * Mode values share the Int range with sex values (ACCURACY and FEMALE are both 0), so the
     * compiler cannot catch one passed in place of the other.
     */
    const val ACCURACY   = 0
    const val FAST       = 5

    // ==========================================================
    // CLASES DE DATOS
    // ==========================================================

    data class TorreViaData(
        // Composición corporal
        val bfp:        Double,   // Grasa corporal %
        val slm:        Double,   // Masa muscular esquelética kg
        val bmc:        Double,   // Minerales óseos kg
        val bwp:        Double,   // Agua corporal %
        val pp:         Double,   // Proteínas %
        val smm:        Double,   // Músculo esquelético kg
        val slmPercent: Double,   // Masa muscular %
        val smmPercent: Double,   // Músculo esquelético %
        val vfr:        Double,   // Grasa visceral (índice)
        val bmi:        Double,   // IMC
        val sbw:        Double,   // Peso estándar corporal kg
        val mc:         Double,   // Variación de masa corporal kg
        val wc:         Double,   // Variación de agua corporal kg
        val fc:         Double,   // Variación de grasa corporal kg
        val bmr:        Int,      // Tasa metabólica basal kcal
        val ma:         Int,      // Edad metabólica
        val sbc:        Int,      // Clasificación de cuerpo estándar
        val ffm:        Double,   // Masa libre de grasa (kg)
        val fatMass:    Double,   // Masa de grasa (kg)
        val tbw:        Double,   // Agua corporal total (kg)
        val boneMineral:Double,   // Minerales óseos (kg)
        val protein:    Double,   // Proteínas (kg)
        val ffmi:       Double,   // FFMI (kg/m²)
        val smi:        Double,   // SMI (kg/m²)
        val vfa:        Double,   // Área grasa visceral (cm²)
        val asm:        Double,   // Masa músculo esquelético apendicular (kg)
        val asmi:       Double,   // ASMI (kg/m²)
        val bmrMifflin: Int,      // BMR alternativa Mifflin-St Jeor (kcal)
        // Diagnóstico de bioimpedancia
        val resistanceOhm:      Double,   // R: resistencia eléctrica (Ω)
        val impedanceEstimated: Boolean,  // true si la impedancia fue estimada
        val scoreDetail: BodyScoreDetail?,
        val population: String
    )

    /**
     * All fields default, so TorreViaInput() describes a 60-year-old FEMALE, height 160, weight 600,
     * impedance 5000, ACCURACY mode. Values are plain Ints with no range check here, so zero or
     * negative inputs pass through unchanged.
     */
    data class TorreViaInput(
        val sex:       Int   = DEFAULT_SEX,
        val age:       Int   = DEFAULT_AGE,
        val height:    Int   = DEFAULT_HEIGHT,
        val weight:    Int   = DEFAULT_WEIGHT,
        val impedance: Int   = DEFAULT_IMPEDANCE,
        val mode:      Int   = ACCURACY,
        val vkeyCode:  Int   = DEFAULT_VKEY_CODE
    )

    /**
     * Pairs a result code and its text with the data, which stays null whenever a check fails.
     */
    data class TorreViaResult(
        val result: Int,
        val message: String,
        val data: TorreViaData?
    ) {
        // Requires both code 0 and data present, so a hand-built result with code 0 but no data
        // still reports failure.
        val isSuccess: Boolean get() = result == 0 && data != null
    }

    /**
     * A data class holding arrays: its generated equals and hashCode compare those arrays by
     * reference, so two instances with equal contents but separate arrays are unequal. ffm rows
     * are ordered intercept, RI, weight, resistance; tbw rows intercept, RI, weight. Any
     * half-width of 0 or less switches that parameter at its boundary with a hard step.
     */
    data class Coefficients(
        val ffmMale: DoubleArray = doubleArrayOf(-10.68, 0.65, 0.26, 0.02),
        val ffmFemale: DoubleArray = doubleArrayOf(-9.53, 0.69, 0.17, 0.02),
        val tbwMale: DoubleArray = doubleArrayOf(1.20, 0.45, 0.18),
        val tbwFemale: DoubleArray = doubleArrayOf(3.75, 0.45, 0.11),
        val calibrationMale: Array<BodyFatCalibration> = defaultCalibrationTable(),
        val calibrationFemale: Array<BodyFatCalibration> = defaultFemaleCalibrationTable(),
        val boneMineralFractionOfFfm: Double = 0.0583,
        val boneWetWeightMultiplier: Double = 2.5,
        val totalMineralFractionOfFfm: Double = 0.0733,
        val proteinMineralFractionOfFfm: Double = 0.0733,
        val tbwFromHydration: Boolean = true,
        val ffmHydrationYoung: Double = 0.732,
        val ffmHydrationElderly: Double = 0.745,
        val hydrationYoungAge: Int = 40,
        val hydrationElderlyAge: Int = 80,
        val hydrationMin: Double = 0.670,
        val hydrationMax: Double = 0.790,
        val standardBmiMale: Double = 21.2,
        val standardBmiFemale: Double = 21.2,
        val targetBodyFatMale: Double = 20.0,
        val targetBodyFatFemale: Double = 25.0,
        val targetFfmiMale: Double = 18.9,
        val targetFfmiFemale: Double = 15.4,
        val targetFfmiReferenceAge: Int = 30,
        val bodyFatCutoffs: BodyFatCutoffs = BodyFatCutoffs(),
        val underweightBmi: Double = 18.5,
        val overweightBmi: Double = 24.0,
        val obeseBmi: Double = 28.0,
        // 老年人 BMI 参考线
        val elderlyLowBmi: Double = 21.0,
        val elderlyHighBmi: Double = 26.0,
        val elderlyObeseBmi: Double = 28.0,
        // 老年营养不良 BMI 过滤线
        val elderlyMalnutritionBmi: Double = 19.0,
        val smmFromAsm: SkeletalMuscleFromAsm = SkeletalMuscleFromAsm(),
        val asmFractionOfFfmMale: ClosedFloatingPointRange<Double> = 0.34..0.56,
        val asmFractionOfFfmFemale: ClosedFloatingPointRange<Double> = 0.30..0.52,
        val smmFractionOfFfmMale: ClosedFloatingPointRange<Double> = 0.39..0.66,
        val smmFractionOfFfmFemale: ClosedFloatingPointRange<Double> = 0.35..0.62,
        val muscleAging: MuscleAgingModel = MuscleAgingModel(),
        val visceralFatMethod: VisceralFatMethod = VisceralFatMethod.BMI_BODYFAT,
        val visceralFatBmiBfModel: VisceralFatBmiBfModel = VisceralFatBmiBfModel(),
        val visceralFatModel: VisceralFatModel = VisceralFatModel(),
        val visceralFatEquation: VisceralFatEquation = VisceralFatEquation(),
        val asmEquation: AsmEquation = AsmEquations.KIM,
        // 低肌肉指数阈值：男性 7.0、女性 5.7。
        val lowMuscleIndexMale: Double = 7.0,
        val lowMuscleIndexFemale: Double = 5.7,
        val allowMuscleReduction: Boolean = false,
        // 减肌参考 ASMI 阈值：男 >11、女 >9。
        val muscleReductionAsmiMale: Double = 11.0,
        val muscleReductionAsmiFemale: Double = 9.0,
        // 中心型肥胖腰围参考：男 90、女 85。
        val centralObesityWaistMale: Double = 90.0,
        val centralObesityWaistFemale: Double = 85.0,
        val bodyScoreMethod: BodyScoreMethod = BodyScoreMethod.DOMAIN_CN,
        val bodyScoreModel: BodyScoreModel = BodyScoreModel(),
        @Deprecated(
            message = "已失效，计算不再读取；哨兵固定为 ESTIMATE_IMPEDANCE_TRIGGER = 6000，常开不可关",
            level = DeprecationLevel.WARNING,
        )
        val estimateImpedanceTrigger: Int? = ESTIMATE_IMPEDANCE_TRIGGER,
        val estimateAgeCap: Int = AGE_INJECTION_CAP,
        val resistanceReference: ResistanceReference = ResistanceReference(),
        val populationName: String = "CHINESE_MIDDLE_AGED_ELDERLY",
        // 参数在年龄边界处的过渡半宽（年）。
        val elderlyTransitionHalfYears: Double = 3.0,
        val bodyFatCutoffTransitionHalfYears: Double = 3.0,
        val calibrationTransitionHalfYears: Double = 3.0
    )

    /** 按性别、年龄与 BMI 在参考表中插值估算电阻。 */
    @JvmStatic
    @JvmOverloads
    fun estimateResistanceOhmByBmi(
        sex: Int,
        age: Int,
        bmi: Double,
        ref: ResistanceReference = DEFAULT_RESISTANCE_REFERENCE,
    ): Double {
        // Any sex other than 1 reads the female table. Rows follow ageKnots and columns bmiKnots,
        // so each row needs as many entries as there are BMI knots.
        val table = if (sex == 1) ref.resistanceMale else ref.resistanceFemale
        // locate returns the lower age row and the fraction toward the next. Example, man aged 45
        // with BMI 23: row 0 at fraction 0.5; both rows interpolate between BMI 22 and 24 to 512
        // and 507, giving 509.5 Ω after clamping to 250..750.
        val (index, factor) = locate(ref.ageKnots, age.toDouble())
        val lower = interpolateBmi(ref.bmiKnots, table[index], bmi)
        // At or above the last age knot locate returns the last index with fraction 0, and
        // coerceAtMost keeps this second lookup inside the table.
        val upper = interpolateBmi(ref.bmiKnots, table[(index + 1).coerceAtMost(table.lastIndex)], bmi)
        return clamp(lower + factor * (upper - lower), ref.minResistanceOhm, ref.maxResistanceOhm)
    }

    private fun locate(knots: IntArray, x: Double): Pair<Int, Double> {
        // Below the first knot or at or above the last the fraction is 0, so ages outside 40..90
        // by default read the end rows unchanged.
        if (x <= knots.first()) return 0 to 0.0
        if (x >= knots.last()) return knots.lastIndex to 0.0
        var index = 0
        // Stops at the second-last knot, so the returned index always has a following knot for the
        // fraction.
        while (index < knots.size - 2 && x > knots[index + 1]) index++
        return index to ((x - knots[index]) / (knots[index + 1] - knots[index]))
    }

    private fun interpolateBmi(knots: DoubleArray, row: DoubleArray, bmi: Double): Double {
        // BMI below 16 or from 35 upward reads the end column of the row without extrapolating.
        if (bmi <= knots.first()) return row.first()
        if (bmi >= knots.last()) return row.last()
        var index = 0
        while (index < knots.size - 2 && bmi > knots[index + 1]) index++
        val factor = (bmi - knots[index]) / (knots[index + 1] - knots[index])
        return row[index] + factor * (row[index + 1] - row[index])
    }

    /**
     * Converts to BMI from tenths of a kilogram and centimetres: weight 700 and height 170 give 70
     * / 2.89 ≈ 24.2.
     */
    @JvmStatic
    @JvmOverloads
    fun estimateResistanceOhm(
        sex: Int,
        age: Int,
        height: Int,
        weight: Int,
        ref: ResistanceReference = DEFAULT_RESISTANCE_REFERENCE,
    ): Double = estimateResistanceOhmByBmi(
        sex = sex,
        age = age,
        bmi = weight / 10.0 / ((height / 100.0).let { it * it }),
        ref = ref,
    )

    /**
     * Encodes the estimate with the same weight that core later uses to decode it, so
     * decryptImpedance returns the estimated resistance in tenths of an ohm, to within rounding.
     */
    @JvmStatic
    @JvmOverloads
    fun estimateImpedance(
        sex: Int,
        age: Int,
        height: Int,
        weight: Int,
        ref: ResistanceReference = DEFAULT_RESISTANCE_REFERENCE,
    ): Int = encryptImpedance(estimateResistanceOhm(sex, age, height, weight, ref), weight)

    /**
     * Rounds and clamps to 2000..15000, the range calculate accepts. Example: 500 Ω at weight 600
     * gives 3000 + 1000 + 240 = 4240; decryptImpedance(4240, 600) gives 5000, which core reads as
     * 500.0 Ω.
     */
    @JvmStatic
    fun encryptImpedance(resistanceOhm: Double, weight: Int): Int =
        Math.round(resistanceOhm * 6.0 + 1000.0 + weight * 0.4).toInt().coerceIn(2000, 15000)

    /**
     * 单次体脂测量主函数。成功返回包含数据的 [TorreViaResult]；失败返回 code<0 + 错误说明。
     * 默认系数按 [currentEpochDay] 取。
     */
    @JvmStatic
    @JvmOverloads
    fun calculate(
        sex: Int = DEFAULT_SEX,
        age: Int = DEFAULT_AGE,
        height: Int = DEFAULT_HEIGHT,
        weight: Int = DEFAULT_WEIGHT,
        impedance: Int = DEFAULT_IMPEDANCE,
        mode: Int = 0,
        vkeyCode: Int = DEFAULT_VKEY_CODE,
        waistCm: Double? = null,
        neckCm: Double? = null,
        coefficients: Coefficients = coefficientsForEpochDay(currentEpochDay()),
        bodyAgeReference: BodyAgeReference = DEFAULT_BODY_AGE_REFERENCE,
    ): TorreViaResult {
        // The literal codes match ERR_SEX, ERR_AGE, ERR_HEIGHT, ERR_WEIGTH and ERR_IMPEDANCE;
        // waist and neck are not range-checked.
        if (sex != 0 && sex != 1) return fail(-5)
        if (age !in 18..99) return fail(-4)
        if (height !in 90..220) return fail(-3)
        if (weight !in 200..1500) return fail(-2)
        if (impedance !in 2000..15000) return fail(-6)
        // The flag travels into the result as impedanceEstimated.
        val estimateImpedance = impedance == ESTIMATE_IMPEDANCE_TRIGGER
        val effectiveImpedance = if (estimateImpedance) {
            // Only the estimate sees the capped age; a cap of 0 or less disables it, and core
            // still receives the real age.
            estimateImpedance(
                sex = sex,
                age = if (coefficients.estimateAgeCap > 0) minOf(age, coefficients.estimateAgeCap) else age,
                height = height,
                weight = weight,
                ref = coefficients.resistanceReference,
            )
        } else impedance

        // core receives the impedance still encoded and decodes it with the same weight.
        val data = core(sex, age, height, weight, effectiveImpedance, estimateImpedance, waistCm, neckCm, coefficients, bodyAgeReference)
        return TorreViaResult(0, errorText(0), data)
    }

    /** 方便直接传 [TorreViaInput]。 */
    @JvmStatic
    @JvmOverloads
    fun calculate(
        input: TorreViaInput,
        waistCm: Double? = null,
        neckCm: Double? = null,
        coefficients: Coefficients = coefficientsForEpochDay(currentEpochDay()),
        bodyAgeReference: BodyAgeReference = DEFAULT_BODY_AGE_REFERENCE,
    ): TorreViaResult = calculate(
        input.sex, input.age, input.height, input.weight, input.impedance,
        input.mode, input.vkeyCode, waistCm, neckCm, coefficients, bodyAgeReference,
    )

    /** 方便用 kg/Ω 单位的调用方。 */
    @JvmStatic
    @JvmOverloads
    fun calculateFromKgOhm(
        sex: Int = DEFAULT_SEX,
        age: Int = DEFAULT_AGE,
        heightCm: Double = DEFAULT_HEIGHT.toDouble(),
        weightKg: Double = DEFAULT_WEIGHT / 10.0,
        resistanceOhm: Double = DEFAULT_IMPEDANCE / 10.0,
        mode: Int = 0,
        vkeyCode: Int = DEFAULT_VKEY_CODE,
        waistCm: Double? = null,
        neckCm: Double? = null,
        coefficients: Coefficients = coefficientsForEpochDay(currentEpochDay()),
        bodyAgeReference: BodyAgeReference = DEFAULT_BODY_AGE_REFERENCE,
    ): TorreViaResult = calculate(
        sex, age, heightCm.toInt(), (weightKg * 10.0).roundToInt(),
        Math.round(resistanceOhm * 6.0 + 1000.0 + (weightKg * 10.0).roundToInt() * 0.4).toInt(),
        mode, vkeyCode, waistCm, neckCm, coefficients, bodyAgeReference,
    )

    /**
     * 综合评估。
     *
     * - 健康提示综合 BMI 段、BFP 三档、ASMI（骨骼肌指数）、内脏脂肪等级、腰围五维输出。
     * - BMI/BFP 阈值按性别与年龄插值。
     *
     * @param waistCm 腰围（cm）；不传时不判定中心性肥胖
     */
    @JvmStatic
    @JvmOverloads
    fun assess(
        data: TorreViaData,
        sex: Int = DEFAULT_SEX,
        age: Int = DEFAULT_AGE,
        waistCm: Double? = null,
        k: Coefficients = coefficientsForEpochDay(currentEpochDay()),
    ): Assessment {
        // elderly is the hard age ≥ 65 test and picks the BMI comparison rules and wording;
        // transition is the ramp that moves the thresholds themselves.
        val isMale = sex == 1
        val elderly = age >= ELDERLY_AGE
        val transition = elderlyWeight(age, k.elderlyTransitionHalfYears)

        // Example with halfYears 3 at age 66: transition is 4 / 6 ≈ 0.667, so the bounds are about
        // 20.17, 25.33 and 28.0.
        val underT = lerp(k.underweightBmi, k.elderlyLowBmi, transition)
        val overT = lerp(k.overweightBmi, k.elderlyHighBmi, transition)
        val obeseT = lerp(k.obeseBmi, k.elderlyObeseBmi, transition)

        // Elderly bounds are inclusive and younger ones exclusive: BMI exactly 24.0 at age 40
        // grades HIGH, while a BMI equal to the upper bound at 70 grades NORMAL.
        val bodyType = if (elderly) {
            when {
                data.bmi < underT -> Level.LOW
                data.bmi <= overT -> Level.NORMAL
                data.bmi <= obeseT -> Level.HIGH
                else -> Level.VERY_HIGH
            }
        } else {
            when {
                data.bmi < underT -> Level.LOW
                data.bmi < overT -> Level.NORMAL
                data.bmi < obeseT -> Level.HIGH
                else -> Level.VERY_HIGH
            }
        }

        // Uses the same ramped cutoffs as bodyScore and body age.
        val bfpHigh = k.bodyFatCutoffs.high(isMale, age, k.bodyFatCutoffTransitionHalfYears)
        val bfpLow = k.bodyFatCutoffs.low(isMale, age, k.bodyFatCutoffTransitionHalfYears)
        // A reading equal to the high cut grades HIGH; this grading yields only LOW, NORMAL or
        // HIGH.
        val bodyFat = when {
            data.bfp < bfpLow -> Level.LOW
            data.bfp < bfpHigh -> Level.NORMAL
            else -> Level.HIGH
        }

        // Compares the rounded asmi stored in data against the same cuts bodyScore uses.
        val lowAsmi = data.asmi < if (isMale) k.lowMuscleIndexMale else k.lowMuscleIndexFemale

        // The BMI limit ramps from 0 to elderlyMalnutritionBmi, so for ages well below 65 only low
        // muscle together with a LOW BMI grade flags risk; at 63 with halfYears 3 the limit is
        // about 3.17, and from 68 it is 19.
        val malnutrition = data.bmi < lerp(0.0, k.elderlyMalnutritionBmi, transition) ||
            (lowAsmi && bodyType == Level.LOW)

        // Null when no waist is given, so the summary then adds no waist text; a waist equal to
        // the cut counts as central obesity.
        val centralObesity = waistCm?.let {
            it >= if (isMale) k.centralObesityWaistMale else k.centralObesityWaistFemale
        }

        // 内脏脂肪面积（VFA）判定：超过 VISCERAL_FAT_AREA_CUTOFF 偏高，达到 VISCERAL_FAT_AREA_HIGH_CUTOFF 明显偏高
        val vfaHigh = data.vfa > VISCERAL_FAT_AREA_CUTOFF
        // Reads data.vfa in cm², not the tenths held in vfr; exactly 80 stays NORMAL.
        val vfaGrade = when {
            data.vfa <= VISCERAL_FAT_AREA_CUTOFF -> VisceralFatGrade.NORMAL
            data.vfa < VISCERAL_FAT_AREA_HIGH_CUTOFF -> VisceralFatGrade.HIGH
            else -> VisceralFatGrade.VERY_HIGH
        }
        // 肥胖型肌肉减少症：内脏脂肪面积高 + 骨骼肌指数低
        val sarcopenicObesity = vfaHigh && lowAsmi

        // Only the LOW wording depends on age.
        val bodyTypeText = when (bodyType) {
            Level.LOW -> if (elderly) "偏轻" else "偏瘦"
            Level.NORMAL -> "正常"
            Level.HIGH -> "超重"
            Level.VERY_HIGH -> "肥胖"
        }
        val bodyFatText = when (bodyFat) {
            Level.LOW -> "体脂偏低"
            Level.NORMAL -> "体脂正常"
            else -> "体脂偏高"
        }
        // Each optional fragment starts with a Chinese comma and is empty when its condition is
        // false, so the summary joins them directly.
        val asmiText = if (lowAsmi) "，骨骼肌指数低于 AWGS 切点，建议关注肌少症风险" else ""
        val centralText = if (centralObesity == true) "，腰围超标，属中心性肥胖" else ""
        val vfaText = when (vfaGrade) {
            VisceralFatGrade.NORMAL -> ""
            VisceralFatGrade.HIGH ->
                "，内脏脂肪 ${data.vfa} cm² 偏高（超过中国切点 80）"
            VisceralFatGrade.VERY_HIGH ->
                "，内脏脂肪 ${data.vfa} cm² 明显偏高（已达 100 cm² 高风险线）"
        }
        val sarcopenicText = if (sarcopenicObesity) "，脂肪堆积与肌肉流失并存（肌少型肥胖），建议优先干预" else ""
        val malnutritionText = if (malnutrition) "，存在营养不良风险，建议进一步评估" else ""
        // Fragments follow in the order muscle, waist, visceral, malnutrition, sarcopenic obesity,
        // with BMI and body fat shown as their rounded values.
        val summary = "BMI ${data.bmi} ${bodyTypeText}，体脂率 ${data.bfp}% " +
            "${bodyFatText}$asmiText${centralText}${vfaText}$malnutritionText$sarcopenicText"

        return Assessment(
            bmiLevel = bodyType,
            bodyFatLevel = bodyFat,
            lowMuscleMass = lowAsmi,
            malnutritionRisk = malnutrition,
            centralObesity = centralObesity,
            visceralObesity = vfaHigh,
            visceralGrade = vfaGrade,
            sarcopenicObesity = sarcopenicObesity,
            elderlyCriteria = elderly,
            summary = summary,
        )
    }

    /**
     * Every failure carries null data, so isSuccess is false for it.
     */
    private fun fail(code: Int): TorreViaResult = TorreViaResult(code, errorText(code), null)

    // 保留一位小数
    private fun round1(x: Double): Double = (x * 10.0).roundToLong() / 10.0

    /**
     * DOMAIN_CN makes core call bodyScore; any other value makes core take sbc from LegacyV235 and
     * leave scoreDetail null.
     */
    enum class BodyScoreMethod {
        DOMAIN_CN,
        LEGACY_V235
    }

    /**
     * core falls back from ANTHROPOMETRIC to BMI_BODYFAT unless both waist and neck were passed.
     */
    enum class VisceralFatMethod {
        BMI_BODYFAT,
        FAT_MASS,
        ANTHROPOMETRIC
    }

    private fun core(
        sex: Int,
        age: Int,
        heightCm: Int,
        weightHg: Int,
        impedanceOhm: Int,
        impedanceEstimated: Boolean,
        waistCm: Double?,
        neckCm: Double?,
        k: Coefficients,
        ref: BodyAgeReference,
    ): TorreViaData {
        val male = sex == 1
        val weightKg = weightHg / 10.0
        val h = heightCm.toDouble()
        val hm = h / 100.0
        val hm2 = hm * hm

        // decryptImpedance yields tenths of an ohm. Example with the default inputs: impedance
        // 5000 at weight 600 gives (5000 − 1000 − 240) / 0.6 → 6266, so 626.6 Ω.
        val rOhm = decryptImpedance(impedanceOhm, weightHg) / 10.0
        // A floor of 1 Ω keeps the division below finite and positive.
        val rSafe = if (rOhm < 1.0) 1.0 else rOhm
        // Height squared over resistance: 160² / 626.6 ≈ 40.9.
        val ri = h * h / rSafe

        val ffmCoef = if (male) k.ffmMale else k.ffmFemale
        // Example, woman: −9.53 + 0.69 × 40.9 + 0.17 × 60 + 0.02 × 626.6 ≈ 41.4 kg.
        val ffmRaw = ffmCoef[0] + ffmCoef[1] * ri + ffmCoef[2] * weightKg + ffmCoef[3] * rSafe
        // Only muscleFractionOfFfm of fat-free mass is scaled by the ageing factor. Example, woman
        // aged 60: factor = (1 − 0.66) / (1 − 0.165) ≈ 0.407, so the multiplier is 1 − 0.593 ×
        // 0.43 ≈ 0.745 and 41.4 kg becomes about 30.8 kg.
        val ffmEffective = k.muscleAging.factor(
            age,
            k.muscleAging.ffmReferenceAge,
            male,
        ).let { factor ->
            1.0 - (1.0 - factor) * k.muscleAging.muscleFractionOfFfm
        } * ffmRaw

        // Lean mass is held between 20 % and 95 % of weight before fat is derived, so the formula
        // fat rate always lies between 5 % and 80 %.
        val fatMassFormula = weightKg - clamp(ffmEffective, weightKg * 0.20, weightKg * 0.95)
        val fatRateFormula = fatMassFormula / weightKg * 100.0
        // Each sex has its own table, and the result is blended across age bands with
        // calibrationTransitionHalfYears.
        val calibration = calibrationAt(
            age = age,
            table = if (male) k.calibrationMale else k.calibrationFemale,
            halfYears = k.calibrationTransitionHalfYears,
        )
        // Example with default calibration: a formula rate of 30 % gives −4.82 + 41.61 − 30 =
        // 6.79, kept, so 36.79 %; at 40 % the raw 10.66 is cut to 8.0 for men or 7.2 for women.
        val correctedFatRate = fatRateFormula +
            clamp(
                calibration.intercept + calibration.slope * fatRateFormula - fatRateFormula,
                calibration.minCorrection,
                calibration.maxCorrection,
            )
        val bfPct = clamp(correctedFatRate, 3.0, 70.0)
        // Lean mass is recomputed from the corrected rate rather than taken from ffmEffective, so
        // water, bone, protein, muscle and the ASM and SMM limits all follow the calibrated body
        // fat.
        val fatKg = weightKg * bfPct / 100.0
        val leanKg = weightKg - fatKg

        // Hydration ramps from the young to the elderly fraction between hydrationYoungAge and
        // hydrationElderlyAge, which must differ: age 60 gives 0.732 + 0.013 × 0.5 = 0.7385.
        val tbwHydrationFraction = k.ffmHydrationYoung +
            (k.ffmHydrationElderly - k.ffmHydrationYoung) *
            ((age - k.hydrationYoungAge).toDouble() /
                (k.hydrationElderlyAge - k.hydrationYoungAge)).coerceIn(0.0, 1.0)
        // With the default true, water is simply that fraction of lean mass and the
        // tbwMale/tbwFemale regression is not read.
        val tbwKg = if (k.tbwFromHydration) {
            tbwHydrationFraction * leanKg
        } else {
            val tb = if (male) k.tbwMale else k.tbwFemale
            clamp(
                tb[0] + tb[1] * ri + tb[2] * weightKg,
                k.hydrationMin * leanKg,
                k.hydrationMax * leanKg,
            )
        }
        val tbwPct = tbwKg / weightKg * 100.0
        val boneMineralKg = k.boneMineralFractionOfFfm * leanKg
        val boneWetKg = boneMineralKg * k.boneWetWeightMultiplier
        // Protein is what remains of lean mass after water and the mineral share, floored at 0:
        // lean 26.5 kg at age 60 gives about 26.5 − 19.6 − 1.9 ≈ 5.0 kg.
        val proteinKg = (
            leanKg - tbwKg - k.proteinMineralFractionOfFfm * leanKg
            ).coerceAtLeast(0.0)

        // Muscle here is lean mass minus wet bone weight, floored at 0; this is the value reported
        // as slm.
        val muscleKg = (leanKg - boneWetKg).coerceAtLeast(0.0)
        val muscleRate = muscleKg / weightKg * 100.0
        val proteinRate = proteinKg / weightKg * 100.0

        val asm = k.asmEquation
        val asmAgeRef = k.muscleAging.asmReferenceAge
        val smmAgeMax = k.muscleAging.skeletalMusclePeakAge
        // The age term multiplies asmReferenceAge, a constant, so the person's age enters only
        // through the factor a few lines below.
        var asmRaw = if (male) {
            asm.interceptMale +
                asm.riMale * ri +
                asm.weightMale * weightKg +
                asm.ageMale * asmAgeRef
        } else {
            asm.interceptFemale +
                asm.riFemale * ri +
                asm.weightFemale * weightKg +
                asm.ageFemale * asmAgeRef
        }
        asmRaw += if (male) asm.biasCorrectionMale else asm.biasCorrectionFemale
        // Uses the skeletal-muscle peak age of 50 instead of peakAge. Example, woman aged 60
        // against reference 45: decline 0.33 against 0, factor 0.67.
        asmRaw *= k.muscleAging.factor(
            age = age,
            referenceAge = asmAgeRef,
            male = male,
            peak = smmAgeMax,
        )
        val asmRange = if (male) k.asmFractionOfFfmMale else k.asmFractionOfFfmFemale
        // Holds ASM inside a fixed share of lean mass: for a man with 55 kg lean, 18.7..30.8 kg.
        val asmKg = clamp(asmRaw, asmRange.start * leanKg, asmRange.endInclusive * leanKg)

        val smmConverter = k.smmFromAsm
        // Subtracts ageSlope per year past ageThreshold using the capped age: age 60 costs 0.4 kg,
        // and any age at or above the 85 cap costs 1.4 kg.
        val smmRaw = smmConverter.slope * asmKg +
            smmConverter.intercept -
            smmConverter.ageSlope *
            (k.muscleAging.cappedAge(age) - smmConverter.ageThreshold).coerceAtLeast(0)
        val smmRange = if (male) k.smmFractionOfFfmMale else k.smmFractionOfFfmFemale
        val smmKg = clamp(smmRaw, smmRange.start * leanKg, smmRange.endInclusive * leanKg)

        // Rounded and clamped before the blend. Example, woman of 60 kg, 160 cm, aged 60: 600 +
        // 1000 − 300 − 161 = 1139 kcal.
        val bmrMifflin = (10.0 * weightKg + 6.25 * h - 5.0 * age +
            (if (male) 5.0 else -161.0)).roundToInt().coerceIn(600, 4000)
        // From age 55 to 65 the estimate shifts from the Mifflin value to the lean-mass based one.
        val bmrAmjad = 1393.019 - 11.112 * age + 11.963 * leanKg
        // Example, the same woman with 26.5 kg lean mass: weight 0.5 and lean-based value ≈
        // 1043.8, so the blend is ≈ 1091.4 and bmr is 1091.
        val elderlyWeight = ((age - 55.0) / 10.0).coerceIn(0.0, 1.0)
        val bmrBlend = bmrAmjad * elderlyWeight + (1.0 - elderlyWeight) * bmrMifflin
        val bmrFinal = bmrBlend.roundToInt().coerceIn(600, 4000)

        // BMI from kg and metres, kept within 4..185.5 before scoring and rounding.
        val bmi = clamp(weightKg / hm2, 4.0, 185.5)
        // Standard weight at the standard BMI: 21.2 × 1.6² ≈ 54.3 kg, then held within 16..105.
        val sbw = clamp((if (male) k.standardBmiMale else k.standardBmiFemale) * hm2, 16.0, 105.0)

        val targetBf = if (male) k.targetBodyFatMale else k.targetBodyFatFemale
        // Target lean mass is the target FFMI scaled by ageing against targetFfmiReferenceAge and
        // multiplied by height squared; at age 30 with peak 40 the factor is 1, so a 1.6 m woman's
        // target is 15.4 × 2.56 ≈ 39.4 kg.
        val targetMassRaw =
            (if (male) k.targetFfmiMale else k.targetFfmiFemale) *
            (1.0 - (1.0 - k.muscleAging.factor(age, k.targetFfmiReferenceAge, male)) *
                k.muscleAging.muscleFractionOfFfm) * hm2
        // Fat that the target lean mass would carry at the target body fat, minus current fat:
        // 39.4 / 0.75 − 39.4 ≈ 13.1 kg, so 20 kg of fat gives about −6.9 kg.
        val deltaFatKg = clamp(targetMassRaw / (1.0 - targetBf / 100.0) - targetMassRaw - fatKg, -65.0, 45.0)

        val diffFfmi = targetMassRaw - leanKg
        val asmi = asmKg / hm2
        val sbmiThreshold = if (male) k.muscleReductionAsmiMale else k.muscleReductionAsmiFemale
        val allowReduction = k.allowMuscleReduction && asmi >= sbmiThreshold
        // Negative muscle change is zeroed unless allowMuscleReduction is set and asmi reaches the
        // threshold; with the default false it is always zeroed.
        var deltaMuscleKg = if (diffFfmi < 0.0 && !allowReduction) 0.0 else diffFfmi
        deltaMuscleKg = clamp(deltaMuscleKg, -77.0, 77.0)
        // Fat and muscle changes are clamped separately before their sum gets its own ±100 kg
        // limit.
        val totalAdjustment = clamp(deltaFatKg + deltaMuscleKg, -100.0, 100.0)

        val hasWaistNeck = waistCm != null && neckCm != null
        val vfaMethod = if (k.visceralFatMethod == VisceralFatMethod.ANTHROPOMETRIC &&
            !hasWaistNeck
        ) {
            VisceralFatMethod.BMI_BODYFAT
        } else {
            k.visceralFatMethod
        }
        val vfaRaw = when (vfaMethod) {
            VisceralFatMethod.ANTHROPOMETRIC -> {
                val vfe = k.visceralFatEquation
                if (male) {
                    // The !! only runs after the method check above has confirmed both waist and
                    // neck are present.
                    vfe.ageMale * age +
                        vfe.waistMale * waistCm!! +
                        vfe.neckMale * neckCm!! +
                        vfe.interceptMale
                } else {
                    vfe.ageFemale * age +
                        vfe.waistFemale * waistCm!! +
                        vfe.neckFemale * neckCm!! +
                        vfe.interceptFemale
                }
            }
            VisceralFatMethod.FAT_MASS -> {
                val cm = k.visceralFatModel
                val coefficient = if (male) cm.coefMale else cm.coefFemale
                // The age effect is floored at 0.5: 0.01 per year around age 45.
                val ageEffect = (1.0 + cm.ageSlope * (age - cm.referenceAge)).coerceAtLeast(0.5)
                fatKg * coefficient * ageEffect
            }
            VisceralFatMethod.BMI_BODYFAT -> {
                val bb = k.visceralFatBmiBfModel
                val aBmi = if (male) bb.anchorBmiMale else bb.anchorBmiFemale
                val aBf = if (male) bb.anchorBodyFatMale else bb.anchorBodyFatFemale
                // Linear around an anchor of 80 cm². Example, woman with BMI 23.4, body fat 30 %
                // and age 60: 80 − 11.7 − 9 + 0 = 59.3 cm².
                bb.anchorVfa +
                    bb.bmiSlope * (bmi - aBmi) +
                    bb.bodyFatSlope * (bfPct - aBf) +
                    bb.ageSlope * (age - bb.anchorAge)
            }
        }
        // Area is kept in 1..400 cm² and rounded before both scoring and output.
        val vfaCorrected = round1(clamp(vfaRaw, 1.0, 400.0))
        // The legacy path calls LegacyV235.compute with the impedance still encoded, which decodes
        // it itself.
        val bodyScoreDetail = if (k.bodyScoreMethod == BodyScoreMethod.DOMAIN_CN) {
            bodyScore(
                male = male,
                age = age,
                bmi = bmi,
                bfp = bfPct,
                asmi = asmi,
                vfa = vfaCorrected,
                k = k,
            )
        } else {
            null
        }
        // The raw score is rescaled onto the range from the output floor to 100.
        val sbc = bodyScoreDetail?.let {
            // Rescales to outputFloor..100: a raw 81.3 with floor 45 gives 45 + 55 × 0.813 ≈ 89.7,
            // reported as 90.
            val floor = k.bodyScoreModel.outputFloor
            (floor + (100.0 - floor) * it.rawTotal / 100.0).roundToInt().coerceIn(floor, 100)
        } ?: LegacyV235.compute(sex, age, heightCm, weightHg, impedanceOhm).sbc
        // The area in cm² divided by 10 and held in 1..59: 59.3 cm² becomes 5.93, and anything
        // under 10 cm² reports 1.0.
        val vfaCorrectedTenth = clamp(vfaCorrected / 10.0, 1.0, 59.0)
        val smmRate = smmKg / weightKg * 100.0
        val vfa = vfaCorrectedTenth
        // FFMI uses the calibrated lean mass, not the raw formula value.
        val ffmi = leanKg / hm2
        val smmi = smmKg / hm2

        // Receives rounded values and the same ramped body-fat cutoffs that scoring and assess
        // use.
        val ageBodyFat = bodyCompositionAge(
            sex = sex,
            age = age,
            bfp = round1(bfPct),
            smi = round1(smmi),
            lowBodyFatCut = k.bodyFatCutoffs.low(
                male = male,
                age = age,
                halfYears = k.bodyFatCutoffTransitionHalfYears,
            ),
            obeseBodyFatCut = k.bodyFatCutoffs.high(
                male = male,
                age = age,
                halfYears = k.bodyFatCutoffTransitionHalfYears,
            ),
            ref = ref,
        )

        // slm carries muscle mass, vfr the visceral value in tenths, and mc the muscle change.
        return TorreViaData(
            bfp = round1(bfPct),
            slm = round1(muscleKg),
            bmc = round1(boneWetKg),
            bwp = round1(tbwPct),
            pp = round1(proteinRate),
            smm = round1(smmKg),
            slmPercent = round1(muscleRate),
            smmPercent = round1(smmRate),
            vfr = round1(vfa),
            bmi = round1(bmi),
            sbw = round1(sbw),
            mc = round1(deltaMuscleKg),
            wc = round1(totalAdjustment),
            fc = round1(deltaFatKg),
            bmr = bmrFinal,
            ma = ageBodyFat,
            sbc = sbc,
            ffm = round1(leanKg),
            fatMass = round1(fatKg),
            tbw = round1(tbwKg),
            boneMineral = round1(boneMineralKg),
            protein = round1(proteinKg),
            ffmi = round1(ffmi),
            smi = round1(smmi),
            vfa = vfaCorrected,
            asm = round1(asmKg),
            asmi = round1(asmi),
            bmrMifflin = bmrMifflin,
            resistanceOhm = round1(rOhm),
            impedanceEstimated = impedanceEstimated,
            scoreDetail = bodyScoreDetail,
            population = k.populationName,
        )
    }

    /**
     * Any NaN fails both comparisons and comes back unchanged.
     */
    private fun clamp(x: Double, lo: Double, hi: Double): Double =
        if (x < lo) lo else if (x > hi) hi else x

    // Decodes the raw impedance value reported by the scale, which depends on the weight.
    @JvmStatic
    fun decryptImpedance(impedance: Int, weight: Int): Int =
        ((impedance - 1000.0 - weight * 0.4) / 0.6).toInt()

    // V2.3.5 旧版内脏脂肪等级与身体分数计算。
    private object LegacyV235 {
        // 12 行线性系数，按 sex 交替排列：{身高, 体重, 年龄, 阻抗, 常数}。
        private val COEF = arrayOf<IntArray>(
            intArrayOf(-3332, 7509, 196, 72, 227193),
            intArrayOf(-3315, 6216, 183, 85, 225540),
            intArrayOf(31860, 19340, -2060, -1320, -1645560),
            intArrayOf(28670, 38940, -4080, -1235, -1576650),
            intArrayOf(87700, 297300, 12800, -6030, 517500),
            intArrayOf(93900, 375800, -3200, -6925, 97000),
            intArrayOf(75432, 99474, -34382, -3090, -2882821),
            intArrayOf(75037, 131523, -43376, -3486, -3117751),
            intArrayOf(-1651, 2628, 649, 24, 123445),
            intArrayOf(-2675, 4200, 1462, 123, 139871),
            intArrayOf(-11165, 15784, 4615, 415, 832548),
            intArrayOf(-7471, 9161, 4184, 517, 542267),
        )

        // 第 row 条原始线性式：(a*H + b*W/10 + d*年龄 + e*阻抗/10 + c) / 10000。
        private fun rawLinear(row: Int, height: Int, weight: Int, imp10: Int, age: Int): Double {
            // Callers offset the row by sex (0 or 1): rows 0–1 give body fat, 2–3 muscle and 8–9
            // the visceral level; imp10 is in tenths of an ohm, as decryptImpedance returns it.
            val c = COEF[row]
            return (c[0] * height + c[1] * weight / 10.0 + c[2] * age + c[3] * imp10 / 10.0 + c[4]) / 10000.0
        }

        // 保留一位小数：按旧版整数运算对百分位进位。
        private fun round1Compat(x: Double): Double {
            // Truncates toward zero at hundredths, then rounds the last digit away from zero from
            // 5: 2.25 becomes 2.3 and −2.25 becomes −2.3.
            val scaled = trunc(x * 100.0)
            val base = (scaled / 10) * 10
            val rem = scaled - base
            val tenTimes = when {
                rem >= 5 -> base + 10
                rem < -4 -> base - 10
                else -> base
            }
            return tenTimes / 100.0
        }

        // 内脏脂肪等级(VFR)：取 1~59，小数部分按 0.5 档取。
        private fun calcVfr(height: Int, weight: Int, imp10: Int, sex: Int, age: Int): Double {
            // raw is ten times the level, truncated. Below 10 gives 1.0 and above 589 gives 59.0;
            // otherwise the tenth digit becomes .5 only when it exceeds 5, so 127 gives 12.5 while
            // 125 gives 12.0.
            val raw = trunc(rawLinear(sex + 8, height, weight, imp10, age) * 10.0)
            return when {
                raw < 10 -> 1.0
                raw > 589 -> 59.0
                else -> (raw / 10 * 10 + if (raw - raw / 10 * 10 > 5) 5 else 0) / 10.0
            }
        }

        fun compute(sex: Int, age: Int, height: Int, weight: Int, impedance: Int): Legacy {
            // Decodes with the same weight core uses, so both paths read the same resistance.
            val imp10 = TorreViaV235.decryptImpedance(impedance, weight)
            val w = weight.toDouble()
            // Weight stays in tenths of a kilogram, so the formula result divided by w and scaled
            // by 1000 is a percentage, held in 5..45.
            val bodyFat = clampD(rawLinear(sex, height, weight, imp10, age) / w * 1000.0, 5.0, 45.0)
            var slm = clampD(rawLinear(sex + 2, height, weight, imp10, age) / 10.0, 7.0, 141.5)
            // 肌肉量与 (体重 − 脂肪量) 之差超出 [1, 4] 时，按差值修正肌肉量。
            val diff = bodyFat * w / -1000.0 + w / 10.0 - slm
            // diff is lean mass (weight minus fat) minus muscle in kg; the adjustment pulls it
            // back into [1, 4]. Example at 60 kg and 30 % fat: lean 42, muscle 36 gives diff 6, so
            // muscle becomes 38; muscle 41.5 gives 0.5, so it becomes 41.
            if (diff >= 4.0) {
                slm = diff + slm - 4.0
            } else if (diff <= 1.0) {
                slm = diff + slm - 1.0
            }
            val slmClamped = clampD(slm, 7.0, 141.5)
            val vfr = clampD(calcVfr(height, weight, imp10, sex, age), 1.0, 59.0)
            val h = height.toDouble()
            // 标准体重按身高平方换算，结果保留一位小数。
            val standardWeight = clampD(trunc((if (sex != 0) 21.564 else 20.917) * h * h / 1000.0) / 10.0, 16.0, 105.0)
            val score = calcScore(vfr, slmClamped, standardWeight, height, weight, imp10, sex, age)
            // Only the visceral level and the score are kept, and core reads only sbc.
            return Legacy(round1Compat(vfr), score)
        }

        // 身体分数：BMI、体脂、肌肉与内脏脂肪各项得分加权，结果取 45~100。
        private fun calcScore(vfr: Double, slm: Double, sbw: Double, height: Int, weight: Int, imp10: Int, sex: Int,
                              age: Int): Int {
            val w = weight.toDouble()
            val h = height.toDouble()
            // With weight in tenths of a kilogram and height in cm this is ordinary BMI: 600 ×
            // 1000 / 160² ≈ 23.4.
            val bmi = w * 1000.0 / (h * h)
            // A quadratic in BMI, held in 55..96 below; BMI 23.4 gives about 71.4.
            var bmiScore = -5.686 * bmi * bmi + bmi * 241.7 - 2470.0
            // Recomputed from the raw formula, so the muscle adjustment in compute does not affect
            // it; held in 5..45.
            var fatRate = rawLinear(sex, height, weight, imp10, age) / w * 1000.0
            if (bmiScore < 55.0) {
                bmiScore = 55.0
            } else if (bmiScore > 96.0) {
                bmiScore = 96.0
            }
            if (fatRate > 45.0) {
                fatRate = 45.0
            } else if (fatRate < 5.0) {
                fatRate = 5.0
            }
            // Age nudges the rate upward by 0.03 per year before the sex-specific polynomial.
            val adjustedFat = fatRate + age * 0.03
            val fatScoreRaw = if (sex != 0) {
                0.0001085 * adjustedFat * adjustedFat * adjustedFat * adjustedFat -
                    0.003181 * adjustedFat * adjustedFat * adjustedFat -
                    0.2952 * adjustedFat * adjustedFat + adjustedFat * 10.85 + 0.4248
            } else {
                0.0002469 * adjustedFat * adjustedFat * adjustedFat * adjustedFat -
                    0.02788 * adjustedFat * adjustedFat * adjustedFat +
                    0.9597 * adjustedFat * adjustedFat - adjustedFat * 10.02 + 80.42
            }
            // Only a floor of 55 applies to the fat score; there is no upper clamp.
            val fatScore = if (fatScoreRaw < 55.0) 55.0 else fatScoreRaw
            // Levels of 15 and above drop straight to −50, the same floor the sum applies.
            val vfrScore = if (vfr < 15.0) {
                0.007212 * vfr * vfr * vfr * vfr * vfr - 0.2825 * vfr * vfr * vfr * vfr + 3.912 * vfr * vfr * vfr -
                    22.27 * vfr * vfr + vfr * 30.38 + 89.35
            } else {
                -50.0
            }
            // Muscle scores 90 plus the adjusted muscle mass minus a sex-specific share of
            // standard weight, capped at 100 when summed.
            val muscleScore = 90.0 + slm - (if (sex != 0) 0.77 else 0.735) * sbw
            // Weights are 0.4, 0.4, 0.1 and 0.08, and the sum is truncated toward zero before the
            // limits below.
            var score = trunc(bmiScore * 0.4 + fatScore * 0.4 + (if (muscleScore > 100.0) 100.0 else muscleScore) * 0.1 +
                (if (vfrScore < -50.0) -50.0 else vfrScore) * 0.08)
            // Together with the floor below this keeps every returned score in 45..100.
            if (score >= 101) {
                score = 100
            }
            if (score <= 45) {
                return 45
            }
            return score
        }

        // 旧版输出：内脏脂肪等级 vfr 与身体分数 sbc。
        data class Legacy(val vfr: Double, val sbc: Int)

        // 朝 0 截断。
        private fun trunc(x: Double): Int = x.toInt()

        // 夹到 [lo, hi]。
        private fun clampD(x: Double, lo: Double, hi: Double): Double =
            if (x < lo) lo else if (x > hi) hi else x
    }

    /**
     * The source text describes the knot; only age, median and sd enter the calculation.
     */
    data class ReferenceKnot(val age: Int, val median: Double, val sd: Double, val source: String)

    /**
     * Rows follow ageKnots (6 by default) and columns bmiKnots (10); every row of both tables must
     * have one value per BMI knot, and results are held in minResistanceOhm..maxResistanceOhm.
     */
    class ResistanceReference(
        val bmiKnots: DoubleArray = doubleArrayOf(16.0, 18.0, 20.0, 22.0, 24.0, 26.0, 28.0, 30.0, 32.0, 35.0),
        val ageKnots: IntArray = intArrayOf(40, 50, 60, 70, 80, 90),
        val resistanceMale: Array<DoubleArray> = arrayOf(
            doubleArrayOf(750.0, 683.0, 589.0, 532.0, 492.0, 462.0, 439.0, 422.0, 407.0, 393.0),
            doubleArrayOf(750.0, 670.0, 581.0, 527.0, 487.0, 458.0, 436.0, 420.0, 405.0, 391.0),
            doubleArrayOf(750.0, 657.0, 573.0, 520.0, 482.0, 455.0, 433.0, 416.0, 404.0, 389.0),
            doubleArrayOf(750.0, 644.0, 565.0, 514.0, 477.0, 451.0, 430.0, 414.0, 402.0, 390.0),
            doubleArrayOf(717.0, 595.0, 531.0, 486.0, 454.0, 428.0, 410.0, 395.0, 383.0, 381.0),
            doubleArrayOf(645.0, 553.0, 498.0, 459.0, 430.0, 407.0, 389.0, 377.0, 370.0, 370.0)
        ),
        val resistanceFemale: Array<DoubleArray> = arrayOf(
            doubleArrayOf(750.0, 750.0, 669.0, 591.0, 538.0, 502.0, 475.0, 454.0, 440.0, 434.0),
            doubleArrayOf(750.0, 750.0, 671.0, 593.0, 542.0, 507.0, 478.0, 460.0, 452.0, 447.0),
            doubleArrayOf(750.0, 750.0, 675.0, 598.0, 545.0, 509.0, 486.0, 473.0, 466.0, 462.0),
            doubleArrayOf(750.0, 750.0, 679.0, 600.0, 548.0, 516.0, 499.0, 486.0, 480.0, 479.0),
            doubleArrayOf(750.0, 750.0, 653.0, 581.0, 538.0, 512.0, 496.0, 487.0, 480.0, 484.0),
            doubleArrayOf(750.0, 735.0, 626.0, 565.0, 531.0, 509.0, 494.0, 487.0, 481.0, 487.0)
        ),
        val minResistanceOhm: Double = 250.0,
        val maxResistanceOhm: Double = 750.0,
        val name: String = "DeurenbergInverted-CN-2D"
    )

    /**
     * core computes SMM = slope × ASM + intercept − ageSlope × max(0, capped age − ageThreshold),
     * then holds it within the lean-mass share for the sex.
     */
    class SkeletalMuscleFromAsm(
        val slope: Double = 1.21,
        val intercept: Double = -0.98,
        val ageThreshold: Int = 50,
        val ageSlope: Double = 0.04,
        val name: String = "Zhang2013-PLOSOne-MRI-CN(起点50)"
    )

    /**
     * Used only by the FAT_MASS method: area = fat kg × coefficient × (1 + ageSlope × (age −
     * referenceAge)), with the age term floored at 0.5.
     */
    class VisceralFatModel(
        val coefMale: Double = 5.2,
        val coefFemale: Double = 4.9,
        val referenceAge: Int = 45,
        val ageSlope: Double = 0.01,
        val name: String = "FatMassAnchored-CN80"
    )

    /** 以 BMI、体脂率锚点估算内脏脂肪的参数。 */
    class VisceralFatBmiBfModel(
        val anchorVfa: Double = 80.0,
        val anchorBmiMale: Double = 25.0,
        val anchorBodyFatMale: Double = 25.0,
        val anchorBmiFemale: Double = 26.0,
        val anchorBodyFatFemale: Double = 36.0,
        val bmiSlope: Double = 4.5,
        val bodyFatSlope: Double = 1.5,
        val anchorAge: Int = 60,
        val ageSlope: Double = 0.5,
        val name: String = "BmiBodyFatAnchored-CN80"
    )

    /** 按年龄、腰围、颈围估算内脏脂肪的线性方程系数。 */
    class VisceralFatEquation(
        val ageMale: Double = 3.7,
        val waistMale: Double = 2.4,
        val neckMale: Double = 5.5,
        val interceptMale: Double = -443.6,
        val ageFemale: Double = 2.8,
        val waistFemale: Double = 1.7,
        val neckFemale: Double = 6.5,
        val interceptFemale: Double = -367.3,
        val name: String = "Zhang2022-MRI-仅超重肥胖"
    )

    /** 肌肉量随年龄衰减的双段线性模型：峰值后慢速衰减，accelerationAge 之后快速衰减。 */
    class MuscleAgingModel(
        val peakAge: Int = 40,
        val skeletalMusclePeakAge: Int = 50,
        val accelerationAge: Int = 70,              // 70 岁后进入快速老化段
        val slowRateMale: Double = 0.0430,
        val slowRateFemale: Double = 0.0330,
        val fastRateMale: Double = 0.0850,
        val fastRateFemale: Double = 0.0400,
        val muscleFractionOfFfm: Double = 0.43,     // 全身肌肉约占 FFM 43%
        val ffmReferenceAge: Int = 45,
        val smmReferenceAge: Int = 45,
        val asmReferenceAge: Int = 45,
        val agingAgeCap: Int = AGE_INJECTION_CAP,   // 默认沿用注入链路的年龄上限；<=0 表示不夹紧
        val name: String = "CrossSectional0.47-0.37-Accel70"
    ) {
        // A cap of 0 or less leaves the age unchanged.
        fun cappedAge(age: Int): Int = if (agingAgeCap > 0) min(age, agingAgeCap) else age

        /**
         * 从 peak 到 rawAge（按 agingAgeCap 夹紧）的累计衰减比例，男/女分列：
         * peak 至 accelerationAge 按慢速率累计，accelerationAge 之后按快速率累计。
         */
        @JvmOverloads
        fun cumulativeDecline(rawAge: Int, male: Boolean, peak: Int = peakAge): Double {
            // Declines are summed without limit, so they can exceed 1; factor absorbs that with
            // its clamp.
            val age = cappedAge(rawAge)
            if (age <= peak) return 0.0
            val slow = if (male) slowRateMale else slowRateFemale
            val fast = if (male) fastRateMale else fastRateFemale
            // Slow years run from peak to accelerationAge and fast years beyond it. Example, man
            // aged 75 with peak 40: 30 × 0.043 + 5 × 0.085 = 1.715.
            val slowYears = (min(age, accelerationAge) - peak).coerceAtLeast(0)
            val fastYears = (age - accelerationAge).coerceAtLeast(0)
            return slow * slowYears + fast * fastYears
        }

        /**
         * age 相对 referenceAge 的肌肉保留比值，限制在 [0.3, 1.5]；
         * 参考年龄的保留率 <= 0 时返回 1.0。
         */
        @JvmOverloads
        fun factor(age: Int, referenceAge: Int, male: Boolean, peak: Int = peakAge): Double {
            // A ratio of retained muscle at age to retained muscle at the reference age: a man
            // aged 30 against 45 gets 1 / 0.785 ≈ 1.27, while a man aged 60 gets 0.14 / 0.785 ≈
            // 0.18, raised to the 0.3 floor.
            val value = 1.0 - cumulativeDecline(age, male, peak)
            val ref = 1.0 - cumulativeDecline(referenceAge, male, peak)
            // A reference age whose decline reaches 1 or more would make the ratio meaningless, so
            // the factor is then neutral.
            if (ref <= 0.0) return 1.0
            return (value / ref).coerceIn(0.3, 1.5)
        }
    }
}
