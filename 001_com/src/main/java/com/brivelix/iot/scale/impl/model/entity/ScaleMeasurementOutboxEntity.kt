/*
 * Stores each scale measurement as a Room row in an outbox table, with request payloads and
 * indicators kept as JSON strings and separate flags for telemetry and business sync.
 */
package com.brivelix.iot.scale.impl.model.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Both indices are non-unique, so a device can have many rows; they support filtering by device_id
 * and sorting by created_at_ms.
 */
@Entity(
    tableName = "iot_scale_measurement_outbox",
    indices = [Index(value = ["device_id"]), Index(value = ["created_at_ms"])],
)
/**
 * Two rows can never share a messageId, the primary key; telemetryRequestJson is the only payload
 * that may be null.
 */
data class ScaleMeasurementOutboxEntity(
    @PrimaryKey @ColumnInfo(name = "message_id") val messageId: String,
    @ColumnInfo(name = "device_id") val deviceId: String,
    @ColumnInfo(name = "device_mac") val deviceMac: String,
    @ColumnInfo(name = "server_product_id") val serverProductId: String,
    @ColumnInfo(name = "measure_time") val measureTime: String,
    @ColumnInfo(name = "collected_at_ms") val collectedAtMs: Long,
    @ColumnInfo(name = "measurement_request_json") val measurementRequestJson: String,
    @ColumnInfo(name = "telemetry_request_json") val telemetryRequestJson: String?,
    @ColumnInfo(name = "indicators_json") val indicatorsJson: String,
    @ColumnInfo(name = "telemetry_synced") val telemetrySynced: Boolean,
    @ColumnInfo(name = "business_synced") val businessSynced: Boolean,
    @ColumnInfo(name = "retry_count") val retryCount: Int,
    @ColumnInfo(name = "last_attempt_at_ms") val lastAttemptAtMs: Long,
    @ColumnInfo(name = "created_at_ms") val createdAtMs: Long,
    @ColumnInfo(name = "updated_at_ms") val updatedAtMs: Long,
)
