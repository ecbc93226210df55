/*
 * Builds the telemetry report request sent for one scale reading, from the device, the computed
 * body composition and the raw sensor values. toReportRequest fills the request's top-level fields
 * and gets three JSON sections from private helpers: parsed measurements, the raw readings and
 * metadata. Each helper builds a new JsonObject on every call. Blank device identifiers are sent
 * as null, and non-finite doubles are left out rather than written. The object holds no state, so
 * calls can come in any order.
 */
package com.brivelix.iot.scale.impl.mapper

import com.brivelix.iot.scale.impl.model.domain.BodyCompositionResult
import com.brivelix.iot.scale.impl.model.domain.ScaleDevice
import com.brivelix.iot.scale.impl.model.domain.ScaleDeviceType
import com.brivelix.iot.scale.impl.model.domain.WeightUnit
import com.brivelix.iot.scale.impl.model.transmit.req.IotTelemetryReportReq
import com.brivelix.iot.scale.impl.protocol.WeightValueConverter
import com.google.gson.JsonObject

internal object IotTelemetryMapper {

    private const val TELEMETRY_TYPE = "TELEMETRY"
    private const val TELEMETRY_REPORT_SOURCE = "APP_GATEWAY"

    /**
     * broadcastOnly defaults to whether the device type is BROADCAST, but callers can override it.
     * It only affects the decimalPlaces metadata. A blank serverProductId is replaced with
     * "body_fat_scale_v1".
     */
    fun toReportRequest(
        device: ScaleDevice,
        messageId: String,
        composition: BodyCompositionResult,
        impedanceRaw: Int,
        collectedAtMs: Long,
        displayUnit: WeightUnit,
        weightRaw: Int? = null,
        flags: Int? = null,
        bleRssi: Int? = null,
        appVersion: String? = null,
        broadcastOnly: Boolean = device.type == ScaleDeviceType.BROADCAST
    ): IotTelemetryReportReq {
        // Blank deviceId and mac become null here, and raw is null unless the raw readings are
        // complete.
        return IotTelemetryReportReq(
            messageId = messageId,
            productId = device.serverProductId.ifBlank { "body_fat_scale_v1" },
            timestamp = collectedAtMs,
            type = TELEMETRY_TYPE,
            parsed = parsedJson(composition, impedanceRaw),
            deviceId = device.serverDeviceId.ifBlank { null },
            mac = device.mac.ifBlank { null },
            raw = rawJson(weightRaw, impedanceRaw, flags),
            metadata = metadataJson(
                composition = composition,
                displayUnit = displayUnit,
                flags = flags,
                bleRssi = bleRssi,
                appVersion = appVersion,
                broadcastOnly = broadcastOnly
            )
        )
    }

    private fun parsedJson(
        composition: BodyCompositionResult,
        impedanceRaw: Int
    ): JsonObject {
        return JsonObject().apply {
            addFiniteProperty("weight", composition.weightKg)
            // Impedance is written only when it is positive, under both "impedance" and
            // "impedanceRaw" with the same value. A reading with impedanceRaw 0 carries neither
            // key.
            if (impedanceRaw > 0) {
                addProperty("impedance", impedanceRaw)
                addProperty("impedanceRaw", impedanceRaw)
            }
            addNullableFiniteProperty("bmi", composition.bmi)
            // The same body fat value is written twice, as "bodyFatRate" and as "bfp".
            addNullableFiniteProperty("bodyFatRate", composition.bodyFatPercent)
            addNullableFiniteProperty("bfp", composition.bodyFatPercent)
            addNullableFiniteProperty("resistanceOhm", composition.resistanceOhm)
            addProperty("impedanceEstimated", composition.impedanceEstimated)
            addProperty("weightOnly", composition.weightOnly)
        }
    }

    private fun rawJson(
        weightRaw: Int?,
        impedanceRaw: Int,
        flags: Int?
    ): JsonObject? {
        // The raw section is dropped entirely unless weightRaw is known and impedance is positive.
        // For example, weightRaw 7350 with impedanceRaw 0 gives null.
        if (weightRaw == null || impedanceRaw <= 0) return null
        return JsonObject().apply {
            addProperty("weightRaw", weightRaw)
            addProperty("impedanceRaw", impedanceRaw)
            if (flags != null) {
                // Flags are sent as hex text formatted by WeightValueConverter, not as a number.
                addProperty("flags", WeightValueConverter.formatFlagsHex(flags))
            }
        }
    }

    private fun metadataJson(
        composition: BodyCompositionResult,
        displayUnit: WeightUnit,
        flags: Int?,
        bleRssi: Int?,
        appVersion: String?,
        broadcastOnly: Boolean
    ): JsonObject {
        return JsonObject().apply {
            addProperty("reportSource", TELEMETRY_REPORT_SOURCE)
            addProperty("unit", displayUnit.name)
            // isLocked is always reported as true.
            addProperty("isLocked", true)
            // A blank appVersion is omitted, like the other optional strings below.
            appVersion?.takeIf { it.isNotBlank() }?.let { addProperty("appVersion", it) }
            bleRssi?.let { addProperty("bleRssi", it) }
            composition.algorithmVersion?.takeIf { it.isNotBlank() }?.let {
                addProperty("algorithmVersion", it)
            }
            composition.population?.takeIf { it.isNotBlank() }?.let {
                addProperty("population", it)
            }
            // decimalPlaces is sent only when flags are known, because it is derived from the
            // flags together with broadcastOnly.
            if (flags != null) {
                addProperty(
                    "decimalPlaces",
                    WeightValueConverter.decimalPlacesFromFlags(
                        flags = flags,
                        broadcastOnly = broadcastOnly
                    )
                )
            }
        }
    }

    private fun JsonObject.addNullableFiniteProperty(key: String, value: Double?) {
        if (value != null) addFiniteProperty(key, value)
    }

    /**
     * NaN and infinite values are skipped silently, so a NaN weight produces no "weight" key at
     * all.
     */
    private fun JsonObject.addFiniteProperty(key: String, value: Double) {
        if (value.isFinite()) addProperty(key, value)
    }
}
