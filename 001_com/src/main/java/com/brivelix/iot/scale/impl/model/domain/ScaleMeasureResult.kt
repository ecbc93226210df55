/*
 * Snapshot of one scale reading: weight in kilograms with the display unit, lock and
 * measuring-state flags, raw values, source and timestamp.
 */
package com.brivelix.iot.scale.impl.model.domain

data class ScaleMeasureResult(
    val frameType: Int,
    val weightKg: Double,
    val displayUnit: WeightUnit,
    val isLocked: Boolean,
    val isHeartRateMeasuring: Boolean,
    val isImpedanceMeasuring: Boolean,
    val timestampUtc: Long,
    val rawWeight: Int,
    val impedanceRaw: Int = 0,
    val flags: Int,
    val source: String,
)
