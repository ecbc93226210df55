/*
 * Caches the latest measurement record as JSON, with its id stored under a separate key, in one
 * local store space. The stored id lets a caller drop the cached report only when it belongs to a
 * given measurement, and leaves any newer report in place.
 */
package com.brivelix.iot.scale.impl.data.local

import com.brivelix.common.storage.LocalStore
import com.brivelix.common.storage.LocalStoreSpace
import com.brivelix.iot.scale.impl.model.domain.ScaleMeasurementRecord
import com.google.gson.Gson

class ScaleMeasurementLocalReportCache(
    private val gson: Gson = Gson()
) : ScaleMeasurementReportCache {

    override suspend fun save(record: ScaleMeasurementRecord) {
        // The id and the JSON are written in one chained call on the same space, so the two keys
        // describe the same record.
        store.writeLong("measurement_id", record.id)
            .writeString("record_json", gson.toJson(record))
    }

    override suspend fun readLatest(): ScaleMeasurementRecord? {
        val json = store.readString("record_json")
        if (json.isNullOrBlank()) return null
        // Malformed or incompatible JSON gives null instead of throwing.
        val result = runCatching { gson.fromJson(json, ScaleMeasurementRecord::class.java) }
        return result.getOrNull()
    }

    override suspend fun clear() {
        store.writeLong("measurement_id", null)
            .writeString("record_json", null)
    }

    override suspend fun clearIfMeasurement(measurementId: Long) {
        // A missing id reads as 0L, so with no stored id only clearIfMeasurement(0) goes on to
        // clear.
        val current = store.readLong("measurement_id", 0L)
        if (current != measurementId) return
        clear()
    }

    /**
     * The space is looked up on every access rather than held in a field.
     */
    private val store: LocalStoreSpace
        get() = LocalStore.space(SPACE_NAME)

    private companion object {
        const val SPACE_NAME: String = "iot.scale.report"
    }
}
