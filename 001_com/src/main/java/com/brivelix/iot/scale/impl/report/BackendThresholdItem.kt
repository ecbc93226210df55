/*
 * Holds a metric key and label with optional lower and upper bounds.
 */
package com.brivelix.iot.scale.impl.report

data class BackendThresholdItem(
    val metricKey: String,
    val label: String,
    val min: Double?,
    val max: Double?,
)
