/*
 * Converts indicator configuration responses into backend-keyed threshold items and builds a
 * ScaleReportThresholdConfig from them. fromApiItems passes each response through toBackendItems,
 * which filters it by gender and age, resolves one or more backend keys from its field name, and
 * scales each boundary to the unit of that key's slot. A response that fails a filter, or lacks a
 * field name, a resolvable key or a label, adds nothing.
 */
package com.brivelix.iot.scale.impl.report

import com.brivelix.iot.scale.impl.model.transmit.resp.IotIndicatorConfigResp

/**
 * 将指标接口的配置转为报告展示用后台 key（如 WEIGHT）。
 */
object ScaleReportThresholdMapper {
    /**
     * Looked up with the upper-cased field name, and both BWP and WATER map to the body water rate
     * key. The SLM and SMM entries are never reached, because resolveBackendKeys handles those
     * names first.
     */
    private val apiFieldToBackendKey = mapOf(
        "BFP" to ScaleReportMetricKey.BODY_FAT.backendKey,
        "BMI" to ScaleReportMetricKey.BMI.backendKey,
        "VFR" to ScaleReportMetricKey.VISCERAL_FAT.backendKey,
        "SLM" to ScaleReportMetricKey.MUSCLE_MASS.backendKey,
        "SMM" to ScaleReportMetricKey.SKELETAL_MUSCLE_MASS.backendKey,
        "BWP" to ScaleReportMetricKey.BODY_WATER_RATE.backendKey,
        "BMC" to ScaleReportMetricKey.BONE_MASS.backendKey,
        "PP" to ScaleReportMetricKey.PROTEIN.backendKey,
        "BMR" to ScaleReportMetricKey.BMR.backendKey,
        "WEIGHT" to ScaleReportMetricKey.WEIGHT.backendKey,
        "OBESITY" to ScaleReportMetricKey.OBESITY_DEGREE.backendKey,
        "MUSCLE" to ScaleReportMetricKey.MUSCLE_RATE.backendKey,
        "WATER" to ScaleReportMetricKey.BODY_WATER_RATE.backendKey,
    )

    /**
     * Output keeps the input order, and a single response may yield two items. The age, weight and
     * BMR standard arguments only affect filtering or scaling when they are supplied.
     */
    fun fromApiItems(
        items: List<IotIndicatorConfigResp>,
        genderMale: Boolean,
        age: Int? = null,
        weightKg: Double? = null,
        bmrStandard: Double? = null,
    ): ScaleReportThresholdConfig {
        val backendItems = items.flatMap { resp ->
            toBackendItems(resp, genderMale, age, weightKg, bmrStandard)
        }
        return ScaleReportThresholdConfig.fromBackendMap(backendItems)
    }

    private fun toBackendItems(
        resp: IotIndicatorConfigResp,
        genderMale: Boolean,
        age: Int?,
        weightKg: Double?,
        bmrStandard: Double?,
    ): List<BackendThresholdItem> {
        if (!matchesGender(resp.gender, genderMale)) return emptyList()
        if (!matchesAge(resp.ageMin, resp.ageMax, age)) return emptyList()
        val fieldName = resp.fieldName?.trim().orEmpty()
        if (fieldName.isEmpty()) return emptyList()
        val backendKeys = resolveBackendKeys(fieldName)
        if (backendKeys.isEmpty()) return emptyList()
        val label = resp.fieldLabel?.trim().orEmpty()
        if (label.isEmpty()) return emptyList()

        // Every key gets the same label but its own converted boundaries.
        return backendKeys.map { backendKey ->
            val min = convertBoundary(fieldName, backendKey, resp.minValue, weightKg, bmrStandard)
            var max = convertBoundary(fieldName, backendKey, resp.maxValue, weightKg, bmrStandard)
            // A converted max of exactly 0.0 becomes an open upper bound, while a min of 0.0 is
            // kept as is.
            if (max == 0.0) {
                max = null
            }
            BackendThresholdItem(backendKey, label, min, max)
        }
    }

    /**
     * Gender codes 1 and 2 restrict an item to one sex, and null or any other code keeps it for
     * both.
     */
    private fun matchesGender(gender: Int?, genderMale: Boolean): Boolean {
        return when (gender) {
            1 -> genderMale  // 男
            2 -> !genderMale // 女
            else -> true
        }
    }

    /**
     * Bounds are inclusive. For example, ageMin 18 and ageMax 30 keeps ages 18 and 30 and drops
     * 31, and a missing age keeps the item.
     */
    private fun matchesAge(ageMin: Int?, ageMax: Int?, age: Int?): Boolean {
        if (ageMin == null && ageMax == null) return true
        if (age == null) return true
        if (ageMin != null && age < ageMin) return false
        if (ageMax != null && age > ageMax) return false
        return true
    }

    private fun resolveBackendKey(fieldName: String): String? {
        val upper = fieldName.uppercase()
        apiFieldToBackendKey[upper]?.let { return it }
        // The fallback uses the trimmed name in its original case, so a name that already equals a
        // backend key is accepted.
        return ScaleReportMetricKey.fromBackendKey(fieldName)?.backendKey
    }

    /** SLM/SMM 同时写入 kg 与 ％ 两套展示槽。 */
    private fun resolveBackendKeys(fieldName: String): List<String> {
        return when (fieldName.uppercase()) {
            "SLM" -> listOf(
                ScaleReportMetricKey.MUSCLE_MASS.backendKey,
                ScaleReportMetricKey.MUSCLE_RATE.backendKey,
            )
            "SMM" -> listOf(
                ScaleReportMetricKey.SKELETAL_MUSCLE_MASS.backendKey,
                ScaleReportMetricKey.SKELETAL_MUSCLE_RATE.backendKey,
            )
            else -> listOfNotNull(resolveBackendKey(fieldName))
        }
    }

    private fun convertBoundary(
        fieldName: String,
        backendKey: String,
        value: Double?,
        weightKg: Double?,
        bmrStandard: Double?,
    ): Double? {
        if (value == null) return null
        val metricKey = ScaleReportMetricKey.fromBackendKey(backendKey)
        // For example, PP 0.2 becomes 20.0 while PP 25 stays 25. SLM 0.4 with weightKg 60 gives
        // 24.0 for the kg slot and 40.0 for the rate slot. BMR 0.9 with bmrStandard 1500 gives
        // 1350.0. Without a weight or standard, the value passes through unscaled.
        return when (fieldName.uppercase()) {
            "PP" -> if (value <= 1.0) value * 100.0 else value
            "SLM", "SMM" -> when (metricKey) {
                ScaleReportMetricKey.MUSCLE_RATE,
                ScaleReportMetricKey.SKELETAL_MUSCLE_RATE,
                -> value * 100.0
                else -> if (weightKg != null) value * weightKg else value
            }
            "BMR" -> if (bmrStandard != null) value * bmrStandard else value
            else -> value
        }
    }
}
