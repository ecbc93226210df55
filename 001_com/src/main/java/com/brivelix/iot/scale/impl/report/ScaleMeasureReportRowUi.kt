/*
 * One row of a scale report list; labelText defaults from label but can be overridden, and
 * isSectionHeader marks group-title rows.
 */
package com.brivelix.iot.scale.impl.report

data class ScaleMeasureReportRowUi(
    val title: String,
    val valueText: String,
    val label: ScaleReportLabel?,
    /** 评价文案，默认取 label 的 displayText */
    val labelText: String? = label?.displayText,
    val normalRangeText: String? = null,
    val metricKey: ScaleReportMetricKey? = null,
    /** 为 true 时该行是分组标题 */
    val isSectionHeader: Boolean = false
)
