/*
 * Defines the report cache; readLatest returns null and clear does nothing unless overridden, so
 * only save and clearIfMeasurement must be implemented.
 */
package com.brivelix.iot.scale.impl.data.local

import com.brivelix.iot.scale.impl.model.domain.ScaleMeasurementRecord

interface ScaleMeasurementReportCache {
    suspend fun save(record: ScaleMeasurementRecord)

    suspend fun readLatest(): ScaleMeasurementRecord? {
        return null
    }

    suspend fun clear() = Unit

    suspend fun clearIfMeasurement(measurementId: Long)
}
