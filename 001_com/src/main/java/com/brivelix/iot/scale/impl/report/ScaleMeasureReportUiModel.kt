/*
 * Carries the formatted summary of one scale report (weight, body fat, BMI, health score, weight
 * bar) plus the detail rows listed below it.
 */
package com.brivelix.iot.scale.impl.report

/**
 * Each label-text default reads its label parameter, so a null label leaves that text null unless
 * passed explicitly.
 */
data class ScaleMeasureReportUiModel(
    val weightKgText: String,
    val bodyFatValueText: String,
    val bodyFatLabel: ScaleReportLabel?,
    /** 体脂评价文案，默认取 bodyFatLabel 的 displayText */
    val bodyFatLabelText: String? = bodyFatLabel?.displayText,
    val bodyFatNormalRangeText: String?,
    val bmiValueText: String,
    val bmiLabel: ScaleReportLabel?,
    /** BMI 评价文案，默认取 bmiLabel 的 displayText */
    val bmiLabelText: String? = bmiLabel?.displayText,
    val bmiNormalRangeText: String?,
    val healthScoreText: String,
    val weightBar: ScaleReportWeightBarUi,
    val metrics: List<ScaleMeasureReportRowUi>
)
