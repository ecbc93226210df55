/*
 * Defines storage for scale measurements waiting to be sent. Entries are keyed by message id and
 * can be cleared per device, and pending ones are read in bounded batches.
 */
package com.brivelix.iot.scale.impl.data.local

import com.brivelix.iot.scale.impl.model.entity.ScaleMeasurementOutboxEntity

interface ScaleMeasurementOutbox {
    suspend fun upsert(entity: ScaleMeasurementOutboxEntity)

    suspend fun listPending(limit: Int = DEFAULT_PENDING_LIMIT): List<ScaleMeasurementOutboxEntity>

    suspend fun update(entity: ScaleMeasurementOutboxEntity)

    suspend fun remove(messageId: String)

    suspend fun clearForDevice(deviceId: String)

    suspend fun count(): Int

    suspend fun ensureLegacyMigrated()

    companion object {
        const val MAX_PENDING_ITEMS: Int = 100
        // A listPending call without arguments asks for up to MAX_PENDING_ITEMS, which is 100.
        const val DEFAULT_PENDING_LIMIT: Int = MAX_PENDING_ITEMS
    }
}
