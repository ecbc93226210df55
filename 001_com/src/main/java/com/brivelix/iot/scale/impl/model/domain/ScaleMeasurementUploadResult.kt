/*
 * Pairs a scale measurement record with a flag saying whether it synced.
 */
package com.brivelix.iot.scale.impl.model.domain

internal data class ScaleMeasurementUploadResult(
    val record: ScaleMeasurementRecord,
    val synced: Boolean,
)
