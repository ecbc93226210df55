/*
 * Builds the UI model for one scale measurement report from a measurement input and a threshold
 * config. `build` first fills in missing values (BMI, standard weight, fat mass, body water, bone,
 * protein, BMR) from weight, height or fixed defaults. It then turns each metric into a row paired
 * with a deviation score, through `buildConfiguredRow` and `row`, labelling the row with the
 * configured range that matches its value. `groupRows` splits the rows into an attention section,
 * ordered by score, and a normal section, each with a header row. Body-composition rows and the
 * body-fat summary appear only when the input carries a body-fat percent; the object keeps no
 * mutable state.
 */
package com.brivelix.iot.scale.impl.report

import java.util.Locale
import kotlin.math.roundToInt

object ScaleMeasureReportBuilder {

    /**
     * A row whose label is in this set goes to the attention section and is the only kind that can
     * get a nonzero deviation score; any other label, including null, counts as normal.
     */
    private val attentionLabels = setOf(
        ScaleReportLabel.HIGH,
        ScaleReportLabel.LOW,
        ScaleReportLabel.INSUFFICIENT,
        ScaleReportLabel.THIN,
        ScaleReportLabel.OVERWEIGHT,
        ScaleReportLabel.OBESE,
        ScaleReportLabel.ALERT,
        ScaleReportLabel.POOR
    )

    /**
     * `normalRangeText` takes the first configured range whose label is in this set as the source
     * of a metric's normal-range text.
     */
    private val normalRangeLabels = setOf(
        ScaleReportLabel.STANDARD,
        ScaleReportLabel.COMPLIANT
    )

    /**
     * Where the config gives no ranges for a key, `matchedRange` yields null, so that row has no
     * label, no normal-range text and a score of 0, and lands in the normal section.
     */
    fun build(
        input: ScaleMeasureReportInput,
        config: ScaleReportThresholdConfig = ScaleReportThresholdConfig.empty()
    ): ScaleMeasureReportUiModel {
        val weightKg = input.weightKg
        val heightCm = input.heightCm
        val bmi = input.bmi ?: ScaleReportLabelEvaluator.bmi(weightKg, heightCm)
        // Defaults to 0.0 when absent, but every row that shows body fat is gated on
        // `input.bodyFatPercent` being non-null, so this default only feeds derived values such as
        // fat mass.
        val bodyFat = input.bodyFatPercent ?: 0.0
        val standardWeightKg = input.standardWeightKg ?: ScaleReportLabelEvaluator.standardWeightKg(heightCm)
        val obesityPercent = ScaleReportLabelEvaluator.obesityDegreePercent(weightKg, standardWeightKg)
        // Derived from the percent when no mass is given, e.g. 70 kg at 20% gives 14 kg of fat and
        // 56 kg of lean body mass.
        val fatMassKg = input.fatMassKg ?: (weightKg * bodyFat / 100.0)
        val leanBodyMassKg = weightKg - fatMassKg
        // A mass that is not positive and finite, or exceeds body weight, is dropped, so its
        // percent can only come from the input; 50 kg of 70 kg gives a rate of about 71.4%.
        val muscleKg = input.muscleKg?.takeIf { isValidMass(it, weightKg) }
        val slmPercent = input.slmPercent ?: muscleKg?.let { ratePercent(weightKg, it) }
        val skeletalMuscleKg = input.skeletalMuscleKg?.takeIf { isValidMass(it, weightKg) }
        val smmPercent = input.smmPercent ?: skeletalMuscleKg?.let { ratePercent(weightKg, it) }
        // Missing water percent falls back to 55.0, so 70 kg yields 38.5 kg of water unless a
        // total is supplied.
        val bodyWaterPercent = input.bodyWaterPercent ?: 55.0
        val bodyWaterKg = input.totalBodyWaterKg ?: (weightKg * bodyWaterPercent / 100.0)
        // Fallback bone mass is proportional to weight: 70 kg gives 3.15 kg.
        val boneKg = input.boneKg ?: (0.045 * weightKg)
        // Precedence is the given percent, then the algorithm's protein mass, then the plain
        // protein mass, then 16.0; for example 11.2 kg of 70 kg gives 16.0%.
        val proteinPercent = input.proteinPercent
            ?: input.proteinKgFromAlgorithm?.let { it / weightKg * 100.0 }
            ?: input.proteinKg?.let { it / weightKg * 100.0 }
            ?: 16.0
        // `roundToInt` rounds halves upward, so a level of 9.5 shows as 10, and the row is
        // labelled by the rounded value.
        val visceralFat = (input.visceralFatLevel ?: 9.0).roundToInt()
        val bmr = input.bmr?.toDouble() ?: ScaleReportThresholdDefaults.estimateBmrStandard(
            genderMale = input.genderMale,
            age = input.age,
            heightCm = heightCm,
            weightKg = weightKg
        )
        // Falls back to the user's age when no body age was measured.
        val bodyAge = input.bodyAge ?: input.age
        // Positive means above standard weight: 70 kg against a 63.5 kg standard gives 6.5, shown
        // as "+6.5 kg".
        val weightControlKg = input.weightControlKg ?: (weightKg - standardWeightKg)
        // Body type is labelled from the BMI ranges, not from its own key.
        val bodyTypeRange = matchedRange(config, ScaleReportMetricKey.BMI, bmi)
        val bodyTypeLabel = bodyTypeRange?.label
        val bodyType = ScaleReportLabelEvaluator.bodyTypeDisplayName(bodyTypeLabel)

        // The body type row's score is computed under BODY_TYPE, which `deviationScore` always
        // scores 0. The weight row keeps its own label but its score is replaced by one computed
        // from BMI.
        val headRows = listOf(
            row(ScaleReportMetricKey.BODY_TYPE, "体型", bodyType, bodyTypeLabel, null, bmi, bodyTypeRange?.sourceLabel),
            buildConfiguredRow(
                config,
                ScaleReportMetricKey.OBESITY_DEGREE,
                "肥胖度",
                formatSignedPercent(obesityPercent),
                numericValue = obesityPercent
            ),
            buildConfiguredRow(
                config,
                ScaleReportMetricKey.WEIGHT,
                "体重",
                "${formatOneDecimal(weightKg)} kg",
                numericValue = weightKg
            ).let { it.first to deviationScore(it.first.label, bmi, ScaleReportMetricKey.BMI) },
            buildConfiguredRow(config, ScaleReportMetricKey.BMI, "BMI", formatOneDecimal(bmi), numericValue = bmi)
        )

        // Without a body-fat percent the report shows only the four head rows.
        val extraRows = if (input.bodyFatPercent != null) {
            buildList {
                add(
                    buildConfiguredRow(
                        config,
                        ScaleReportMetricKey.BODY_FAT,
                        "体脂率",
                        formatOneDecimalPercent(bodyFat),
                        numericValue = bodyFat
                    )
                )
                add(
                    buildConfiguredRow(
                        config,
                        ScaleReportMetricKey.FAT_MASS,
                        "脂肪重量",
                        "${formatOneDecimal(fatMassKg)} kg",
                        numericValue = fatMassKg
                    ).let {
                        // The fat-mass row keeps its own label but is scored as a body-fat percent
                        // of weight, so 21 kg of 70 kg scores like 30%: (30 − 28) / 28 ≈ 0.071.
                        it.first to deviationScore(it.first.label, fatMassKg / weightKg * 100.0, ScaleReportMetricKey.BODY_FAT)
                    }
                )
                // Muscle rows are added only when a rate or a valid mass exists; their relative
                // order is fixed regardless of values.
                smmPercent?.let {
                    add(
                        buildConfiguredRow(
                            config,
                            ScaleReportMetricKey.SKELETAL_MUSCLE_RATE,
                            "骨骼肌率",
                            formatOneDecimalPercent(it),
                            numericValue = it
                        )
                    )
                }
                skeletalMuscleKg?.let {
                    add(
                        buildConfiguredRow(
                            config,
                            ScaleReportMetricKey.SKELETAL_MUSCLE_MASS,
                            "骨骼肌重量",
                            "${formatOneDecimal(it)} kg",
                            numericValue = it
                        )
                    )
                }
                slmPercent?.let {
                    add(
                        buildConfiguredRow(
                            config,
                            ScaleReportMetricKey.MUSCLE_RATE,
                            "去骨瘦体重占比",
                            formatOneDecimalPercent(it),
                            numericValue = it
                        )
                    )
                }
                muscleKg?.let {
                    add(
                        buildConfiguredRow(
                            config,
                            ScaleReportMetricKey.MUSCLE_MASS,
                            "去骨瘦体重",
                            "${formatOneDecimal(it)} kg",
                            numericValue = it
                        )
                    )
                }
                add(
                    buildConfiguredRow(
                        config,
                        ScaleReportMetricKey.VISCERAL_FAT,
                        "内脏脂肪",
                        visceralFat.toString(),
                        numericValue = visceralFat.toDouble()
                    )
                )
                add(
                    buildConfiguredRow(
                        config,
                        ScaleReportMetricKey.BODY_WATER_RATE,
                        "水分",
                        formatOneDecimalPercent(bodyWaterPercent),
                        numericValue = bodyWaterPercent
                    )
                )
                add(
                    buildConfiguredRow(
                        config,
                        ScaleReportMetricKey.BODY_WATER_MASS,
                        "水含量",
                        "${formatOneDecimal(bodyWaterKg)} kg",
                        numericValue = bodyWaterKg
                    )
                )
                add(
                    buildConfiguredRow(
                        config,
                        ScaleReportMetricKey.BMR,
                        "基础代谢",
                        "${formatBmrNumber(bmr.toDouble())} 千卡",
                        numericValue = bmr.toDouble()
                    )
                )
                add(
                    buildConfiguredRow(
                        config,
                        ScaleReportMetricKey.BONE_MASS,
                        "骨量/整骨湿重",
                        "${formatOneDecimal(boneKg)} kg",
                        numericValue = boneKg
                    )
                )
                add(
                    buildConfiguredRow(
                        config,
                        ScaleReportMetricKey.PROTEIN,
                        "蛋白质",
                        formatOneDecimalPercent(proteinPercent),
                        numericValue = proteinPercent
                    )
                )
                // These rows go through `row` without a label, so they always fall into the normal
                // section with a score of 0.
                add(
                    row(
                        ScaleReportMetricKey.LEAN_BODY_MASS,
                        "去脂体重",
                        "${formatOneDecimal(leanBodyMassKg)} kg",
                        numericValue = leanBodyMassKg
                    )
                )
                add(row(ScaleReportMetricKey.BODY_AGE, "体成分年龄", "$bodyAge 岁", numericValue = bodyAge.toDouble()))
                add(
                    row(
                        ScaleReportMetricKey.STANDARD_WEIGHT,
                        "标准体重",
                        "${formatOneDecimal(standardWeightKg)} kg",
                        numericValue = standardWeightKg
                    )
                )
                add(
                    row(
                        ScaleReportMetricKey.WEIGHT_CONTROL,
                        "体重控制",
                        formatWeightControl(weightControlKg),
                        numericValue = weightControlKg
                    )
                )
            }
        } else {
            emptyList()
        }
        // This order is the order the normal section keeps.
        val rowsWithScore = headRows + extraRows
        // Re-matches the body-fat ranges separately from the body-fat row so the summary fields
        // can carry the label and its source text.
        val bodyFatRange = if (input.bodyFatPercent != null) {
            matchedRange(config, ScaleReportMetricKey.BODY_FAT, bodyFat)
        } else {
            null
        }
        val bmiRange = matchedRange(config, ScaleReportMetricKey.BMI, bmi)
        // Missing body fat or health score shows as "--"; the BMI fields are always filled.
        return ScaleMeasureReportUiModel(
            weightKgText = formatOneDecimal(weightKg),
            bodyFatValueText = if (input.bodyFatPercent != null) formatOneDecimal(bodyFat) else "--",
            bodyFatLabel = bodyFatRange?.label,
            bodyFatLabelText = bodyFatRange?.sourceLabel,
            bodyFatNormalRangeText = if (input.bodyFatPercent != null) {
                normalRangeText(ScaleReportMetricKey.BODY_FAT, config)
            } else {
                null
            }?.let { "正常范围：$it" },
            bmiValueText = formatOneDecimal(bmi),
            bmiLabel = bmiRange?.label,
            bmiLabelText = bmiRange?.sourceLabel,
            bmiNormalRangeText = normalRangeText(ScaleReportMetricKey.BMI, config)?.let { "正常范围：$it" },
            healthScoreText = input.healthScore?.let { String.format(Locale.getDefault(), "%.1f", it) } ?: "--",
            weightBar = ScaleReportWeightBarUi(
                pointerFraction = ScaleReportLabelEvaluator.weightToBarFraction(weightKg, heightCm)
            ),
            metrics = groupRows(rowsWithScore)
        )
    }

    /**
     * Looks up the matching range once, using it for both the label and the label text. It always
     * attaches the metric's normal-range text, which is null when no normal-labelled range with
     * both bounds exists.
     */
    private fun buildConfiguredRow(
        config: ScaleReportThresholdConfig,
        metricKey: ScaleReportMetricKey,
        title: String,
        value: String,
        numericValue: Double
    ): Pair<ScaleMeasureReportRowUi, Double> {
        val matchedRange = matchedRange(config, metricKey, numericValue)
        return row(
            metricKey = metricKey,
            title = title,
            value = value,
            label = matchedRange?.label,
            normalRangeText = normalRangeText(metricKey, config)?.let { "正常范围：$it" },
            numericValue = numericValue,
            labelText = matchedRange?.sourceLabel
        )
    }

    /**
     * Returns null when the config has no ranges for the key; otherwise the choice of range is
     * left to `ScaleReportLabelEvaluator.matchingRange`.
     */
    private fun matchedRange(
        config: ScaleReportThresholdConfig,
        key: ScaleReportMetricKey,
        value: Double
    ): ScaleReportThresholdRange? {
        val ranges = config.rangesFor(key) ?: return null
        return ScaleReportLabelEvaluator.matchingRange(value, ranges)
    }

    /**
     * `labelText` defaults to the label's display text only when omitted; `buildConfiguredRow`
     * passes the range's source label explicitly, so a null there stays null.
     */
    private fun row(
        metricKey: ScaleReportMetricKey,
        title: String,
        value: String,
        label: ScaleReportLabel? = null,
        normalRangeText: String? = null,
        numericValue: Double,
        labelText: String? = label?.displayText
    ): Pair<ScaleMeasureReportRowUi, Double> {
        val resolved = ScaleMeasureReportRowUi(
            title = title,
            valueText = value,
            label = label,
            labelText = labelText,
            normalRangeText = normalRangeText,
            metricKey = metricKey
        )
        // The score uses the row's own label and key; `build` overrides it for the weight and
        // fat-mass rows.
        return resolved to deviationScore(resolved.label, numericValue, resolved.metricKey)
    }

    /**
     * Returns null for a non-positive or non-finite weight, a missing mass or one outside (0,
     * weight], so callers can treat null as no rate to show.
     */
    private fun ratePercent(weightKg: Double, massKg: Double?): Double? {
        if (!weightKg.isPositiveFinite() || massKg == null || !isValidMass(massKg, weightKg)) return null
        return (massKg / weightKg * 100.0)
            .takeIf { it.isPositiveFinite() }
    }

    /**
     * A mass equal to body weight still counts as valid.
     */
    private fun isValidMass(massKg: Double, weightKg: Double): Boolean =
        massKg.isPositiveFinite() && massKg <= weightKg

    private fun Double.isPositiveFinite(): Boolean = isFinite() && this > 0.0

    // Rows with an attention label come first, sorted by deviation score; the rest follow in original order.
    private fun groupRows(
        rowsWithScore: List<Pair<ScaleMeasureReportRowUi, Double>>
    ): List<ScaleMeasureReportRowUi> {
        // `sortedByDescending` is stable, so attention rows with equal scores keep their build
        // order.
        val attention = rowsWithScore
            .filter { it.first.label in attentionLabels }
            .sortedByDescending { it.second }
            .map { it.first }
        val normal = rowsWithScore
            .filterNot { it.first.label in attentionLabels }
            .map { it.first }
        val rows = mutableListOf<ScaleMeasureReportRowUi>()
        if (attention.isNotEmpty()) {
            // A header is emitted only for a non-empty section, and its count excludes the header
            // itself.
            rows += sectionHeader(title = "需要关注的指标（${attention.size}项）")
            rows += attention
        }
        if (normal.isNotEmpty()) {
            rows += sectionHeader(title = "正常指标（${normal.size}项）")
            rows += normal
        }
        return rows
    }

    /**
     * Header rows have an empty value and no label, which keeps them apart from metric rows.
     */
    private fun sectionHeader(title: String): ScaleMeasureReportRowUi =
        ScaleMeasureReportRowUi(
            title = title,
            valueText = "",
            label = null,
            isSectionHeader = true
        )

    // Relative distance outside the fixed reference band; only scored for flagged rows.
    private fun deviationScore(
        label: ScaleReportLabel?,
        value: Double,
        metricKey: ScaleReportMetricKey?
    ): Double =
        if (label !in attentionLabels) 0.0 else {
            // Scoring uses fixed bands rather than the configured ranges. build() scores the WEIGHT
            // row by its BMI and the FAT_MASS row by its percent of body weight.
            // BMI 27.6 → (27.6 − 24) / 24 = 0.15; BMI 16.65 → 0.1.
            when (metricKey) {
                ScaleReportMetricKey.BMI,
                ScaleReportMetricKey.WEIGHT -> {
                    when {
                        // Below the band the distance is divided by the lower bound, above it by
                        // the upper bound, so equal absolute gaps score differently.
                        value < 18.5 -> kotlin.math.abs(18.5 - value) / 18.5
                        value > 24.0 -> kotlin.math.abs(value - 24.0) / 24.0
                        else -> 0.0
                    }
                }

                ScaleReportMetricKey.BODY_FAT,
                ScaleReportMetricKey.FAT_MASS -> {
                    when {
                        // Body fat of 8% scores (10 − 8) / 10 = 0.2, while 35% scores (35 − 28) /
                        // 28 = 0.25.
                        value < 10.0 -> kotlin.math.abs(10.0 - value) / 10.0
                        value > 28.0 -> kotlin.math.abs(value - 28.0) / 28.0
                        else -> 0.0
                    }
                }

                else -> 0.0
            }
        }

    /**
     * Null when the key has no ranges, none of them carries a STANDARD or COMPLIANT label, or that
     * range lacks a bound.
     */
    private fun normalRangeText(
        key: ScaleReportMetricKey,
        config: ScaleReportThresholdConfig
    ): String? {
        val range = config.rangesFor(key)
            ?.firstOrNull { it.label in normalRangeLabels }
            ?: return null
        return formatRangeText(key, range.minInclusive, range.maxExclusive)
    }

    private fun formatRangeText(
        key: ScaleReportMetricKey,
        minInclusive: Double?,
        maxExclusive: Double?
    ): String? {
        // Open-ended ranges produce no text, since both bounds are needed.
        val min = minInclusive ?: return null
        val max = maxExclusive ?: return null
        val unit = when (key) {
            ScaleReportMetricKey.BODY_FAT,
            ScaleReportMetricKey.BODY_WATER_RATE,
            ScaleReportMetricKey.MUSCLE_RATE,
            ScaleReportMetricKey.SKELETAL_MUSCLE_RATE,
            ScaleReportMetricKey.PROTEIN -> "%"
            ScaleReportMetricKey.FAT_MASS,
            ScaleReportMetricKey.MUSCLE_MASS,
            ScaleReportMetricKey.SKELETAL_MUSCLE_MASS,
            ScaleReportMetricKey.BODY_WATER_MASS,
            ScaleReportMetricKey.BONE_MASS -> "kg"
            // The unit string carries its own leading space, unlike "%" and "kg"; visceral fat,
            // BMI and all other keys get no unit.
            ScaleReportMetricKey.BMR -> " 千卡"
            else -> ""
        }
        // E.g. a BODY_FAT range of 10.0 to 20.5 renders as "10-20.5%", and a BMI range of 18.5 to
        // 24.0 as "18.5-24.0".
        return "${formatRangeNumber(key, min)}-${formatRangeNumber(key, max)}$unit"
    }

    private fun formatRangeNumber(
        key: ScaleReportMetricKey,
        value: Double
    ): String = when (key) {
        ScaleReportMetricKey.BODY_FAT,
        ScaleReportMetricKey.BODY_WATER_RATE,
        ScaleReportMetricKey.MUSCLE_RATE,
        ScaleReportMetricKey.SKELETAL_MUSCLE_RATE,
        ScaleReportMetricKey.PROTEIN -> {
            // Whole-number bounds drop their decimal for percent keys, so 10.0 shows as "10" while
            // 10.5 stays "10.5".
            if (value % 1.0 == 0.0) {
                value.roundToInt().toString()
            } else {
                formatOneDecimal(value)
            }
        }
        // Uses the same whole-number test as the BMR row value.
        ScaleReportMetricKey.BMR -> formatBmrNumber(value)
        ScaleReportMetricKey.VISCERAL_FAT -> {
            if (value % 1.0 == 0.0) {
                value.roundToInt().toString()
            } else {
                formatOneDecimal(value)
            }
        }
        else -> formatOneDecimal(value)
    }

    /**
     * 1520.0 shows as "1520", while 1520.4 keeps one decimal as "1520.4".
     */
    private fun formatBmrNumber(value: Double): String =
        if (value % 1.0 == 0.0) value.roundToInt().toString() else formatOneDecimal(value)

    /**
     * Uses the default locale, so the decimal separator may be a comma on some devices.
     */
    private fun formatOneDecimal(value: Double): String =
        String.format(Locale.getDefault(), "%.1f", value)

    private fun formatOneDecimalPercent(value: Double): String =
        String.format(Locale.getDefault(), "%.1f%%", value)

    /**
     * Only positive values get "+"; negatives carry their own minus from the format and zero is
     * unsigned, e.g. 12.34 gives "+12.3%".
     */
    private fun formatSignedPercent(value: Double): String =
        String.format(Locale.getDefault(), "%s%.1f%%", if (value > 0) "+" else "", value)

    /**
     * Same sign rule as `formatSignedPercent`, with a kg unit instead of percent.
     */
    private fun formatWeightControl(value: Double): String =
        String.format(Locale.getDefault(), "%s%.1f kg", if (value > 0) "+" else "", value)
}
