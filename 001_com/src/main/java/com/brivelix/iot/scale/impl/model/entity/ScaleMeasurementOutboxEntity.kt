package com.brivelix.iot.scale.impl.model.entity

/**
 * Telemetry and business sync are tracked by separate flags, so one can be true while the other is
 * false; telemetryRequestJson may be null, measurementRequestJson never.
 */
internal data class ScaleMeasurementOutboxEntity(
    val messageId: String,
    val deviceId: String,
    val deviceMac: String,
    val serverProductId: String,
    val measureTime: String,
    val collectedAtMs: Long,
    val measurementRequestJson: String,
    val telemetryRequestJson: String?,
    val indicatorsJson: String,
    val telemetrySynced: Boolean,
    val businessSynced: Boolean,
    val retryCount: Int,
    val lastAttemptAtMs: Long,
    val createdAtMs: Long,
    val updatedAtMs: Long,
)
