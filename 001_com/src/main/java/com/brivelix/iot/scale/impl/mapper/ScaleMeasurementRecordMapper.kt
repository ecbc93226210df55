/*
 * Turns server measurement responses and locally stored pending JSON into ScaleMeasurementRecord,
 * ScaleMeasurementPage and ScaleHealthAdvice values. Each public entry point replaces nulls with
 * defaults and then calls fromIndicators. fromIndicators reads every metric from a loosely typed
 * indicators JSON object. For each metric it tries several alias keys in order and keeps the first
 * usable value. Numbers may arrive as JSON numbers or as numeric strings, and unparseable or
 * non-finite values count as absent. BMI is computed from weight and the caller's height when the
 * indicators lack it.
 */
package com.brivelix.iot.scale.impl.mapper

import com.brivelix.iot.scale.impl.model.domain.ScaleHealthAdvice
import com.brivelix.iot.scale.impl.model.domain.ScaleMeasurementPage
import com.brivelix.iot.scale.impl.model.domain.ScaleMeasurementRecord
import com.brivelix.iot.scale.impl.model.transmit.resp.IotHealthAdviceResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotMeasurementCreateResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotMeasurementHistoryItemResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotMeasurementLatestResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotPageResp
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object ScaleMeasurementRecordMapper {

    /**
     * Server values take priority over the fallbacks. A blank messageId or measureTime from the
     * server is replaced by the fallback, and a missing response gives id 0. deviceId, mac and
     * productId always come from the fallbacks, never from the response.
     */
    fun fromCreateResponse(
        response: IotMeasurementCreateResp?,
        fallbackMessageId: String,
        fallbackDeviceId: String,
        fallbackMac: String?,
        fallbackProductId: String?,
        fallbackMeasureTime: String,
        fallbackIndicators: JsonObject,
        heightCm: Int
    ): ScaleMeasurementRecord {
        val indicators = response?.indicators ?: fallbackIndicators
        return fromIndicators(
            id = response?.measurementId ?: 0L,
            messageId = response?.messageId?.takeIf { it.isNotBlank() } ?: fallbackMessageId,
            deviceId = fallbackDeviceId,
            mac = fallbackMac,
            productId = fallbackProductId,
            measureTime = response?.measureTime?.takeIf { it.isNotBlank() } ?: fallbackMeasureTime,
            indicators = indicators,
            heightCm = heightCm
        )
    }

    /**
     * A null response, or a null list, gives total 0 and no records. Each history item is mapped
     * with the same height.
     */
    fun fromPageResponse(
        response: IotPageResp<IotMeasurementHistoryItemResp>?,
        heightCm: Int
    ): ScaleMeasurementPage {
        val items = response?.list.orEmpty()
        return ScaleMeasurementPage(
            total = response?.total ?: 0L,
            records = items.map { fromHistoryItem(it, heightCm) }
        )
    }

    fun fromLatestResponse(
        response: IotMeasurementLatestResp?,
        heightCm: Int
    ): ScaleMeasurementRecord? {
        // A response with no indicators maps to an empty object. The record then has weight 0.0,
        // so the BMI stays null, and every other metric is null, 0 or false.
        if (response == null) return null
        return fromIndicators(
            id = response.id ?: 0L,
            messageId = response.messageId.orEmpty(),
            deviceId = response.deviceId,
            mac = response.mac,
            productId = response.productId,
            measureTime = response.measureTime,
            indicators = response.indicators ?: JsonObject(),
            heightCm = heightCm
        )
    }

    /**
     * Stored indicator JSON is parsed leniently, so a corrupt entry still yields a record with
     * empty metrics instead of throwing.
     */
    fun fromLocalPending(
        messageId: String,
        deviceId: String,
        mac: String,
        productId: String,
        measureTime: String,
        indicatorsJson: String,
        heightCm: Int
    ): ScaleMeasurementRecord {
        return fromIndicators(
            id = 0L,
            messageId = messageId,
            deviceId = deviceId,
            mac = mac,
            productId = productId,
            measureTime = measureTime,
            indicators = parseJsonObject(indicatorsJson),
            heightCm = heightCm
        )
    }

    fun healthAdviceFromResponse(response: IotHealthAdviceResp?): ScaleHealthAdvice? {
        val item = response ?: return null
        // Advice is returned only when both title and content are non-blank. All other fields pass
        // through unchecked.
        val title = item.title?.takeIf { it.isNotBlank() } ?: return null
        val content = item.content?.takeIf { it.isNotBlank() } ?: return null
        return ScaleHealthAdvice(
            sceneCode = item.sceneCode,
            title = title,
            content = content,
            disclaimer = item.disclaimer,
            actionType = item.actionType,
            buttonText = item.buttonText,
            jumpUrl = item.jumpUrl,
            landingTitle = item.landingTitle,
            contentType = item.contentType
        )
    }

    fun parseJsonObject(json: String): JsonObject {
        // Malformed text, or valid JSON that is not an object (such as an array), yields an empty
        // JsonObject instead of an exception.
        return runCatching { JsonParser.parseString(json).asJsonObject }.getOrElse { JsonObject() }
    }

    private fun fromHistoryItem(
        item: IotMeasurementHistoryItemResp,
        heightCm: Int
    ): ScaleMeasurementRecord {
        return fromIndicators(
            id = item.id ?: 0L,
            messageId = item.messageId.orEmpty(),
            deviceId = item.deviceId,
            mac = item.mac,
            productId = item.productId,
            measureTime = item.measureTime,
            indicators = item.indicators ?: JsonObject(),
            heightCm = heightCm
        )
    }

    private fun fromIndicators(
        id: Long,
        messageId: String,
        deviceId: String?,
        mac: String?,
        productId: String?,
        measureTime: String?,
        indicators: JsonObject,
        heightCm: Int
    ): ScaleMeasurementRecord {
        // A missing or unparseable weight becomes 0.0, not null.
        val weightKg = indicatorDouble(indicators, "weight") ?: 0.0
        // A server-supplied bmi wins. Otherwise it is computed, for example 70 kg at 175 cm gives
        // 70 / (1.75 × 1.75) ≈ 22.86.
        val bmi = indicatorDouble(indicators, "bmi") ?: computeBmi(weightKg, heightCm)
        return ScaleMeasurementRecord(
            id = id,
            messageId = messageId,
            deviceId = deviceId,
            mac = mac,
            productId = productId,
            measureTime = measureTime,
            weightKg = weightKg,
            bodyFatPercent = indicatorDouble(indicators, "bodyFatRate", "bodyFat", "bfp", "BFP"),
            bmi = bmi,
            impedanceRaw = indicatorInt(indicators, "impedanceRaw", "impedance")?.coerceAtLeast(0) ?: 0,
            healthScore = indicatorDouble(indicators, "healthScore", "bodyScore", "bodyCompositionScore", "SBC", "sbc"),
            muscleKg = indicatorDouble(indicators, "slm", "SLM", "muscleMass"),
            skeletalMuscleKg = indicatorDouble(indicators, "skeletalMuscleMass", "SMM", "smm"),
            slmPercent = indicatorDouble(indicators, "slmPercent", "muscleRate"),
            smmPercent = indicatorDouble(indicators, "smmPercent", "skeletalMuscleRate"),
            bodyWaterPercent = indicatorDouble(indicators, "waterRate", "BWP", "bwp"),
            visceralFatLevel = indicatorDouble(indicators, "visceralFatLevel", "VFR", "vfr"),
            bmr = indicatorInt(indicators, "bmr", "BMR"),
            bodyAge = indicatorInt(indicators, "bodyAge", "MA", "ma", "bodyCompositionAge"),
            boneKg = indicatorDouble(indicators, "boneMass", "BMC", "bmc", "boneWetWeight"),
            proteinPercent = indicatorDouble(indicators, "proteinRate", "PP", "pp"),
            standardWeightKg = indicatorDouble(indicators, "standardWeight", "SBW", "sbw"),
            muscleControlKg = indicatorDouble(indicators, "muscleControl", "MC", "mc"),
            weightControlKg = indicatorDouble(indicators, "weightControl", "WC", "wc"),
            fatControlKg = indicatorDouble(indicators, "fatControl", "FC", "fc"),
            fatMassKg = indicatorDouble(indicators, "fatMass"),
            totalBodyWaterKg = indicatorDouble(indicators, "tbw", "totalBodyWater"),
            boneMineralKg = indicatorDouble(indicators, "boneMineral"),
            proteinKg = indicatorDouble(indicators, "protein"),
            ffmi = indicatorDouble(indicators, "ffmi"),
            smi = indicatorDouble(indicators, "smi"),
            visceralFatArea = indicatorDouble(indicators, "vfa"),
            asmKg = indicatorDouble(indicators, "asm"),
            asmi = indicatorDouble(indicators, "asmi"),
            bmrMifflin = indicatorInt(indicators, "bmrMifflin"),
            resistanceOhm = indicatorDouble(indicators, "resistanceOhm"),
            impedanceEstimated = indicatorBoolean(indicators, "impedanceEstimated") ?: false,
            algorithmVersion = indicatorString(indicators, "algorithmVersion", "version"),
            population = indicatorString(indicators, "population"),
            indicatorsJson = indicators.toString()
        )
    }

    private fun indicatorDouble(indicators: JsonObject, vararg keys: String): Double? {
        for (key in keys) {
            // Absent keys, JSON nulls and values that do not parse all fall through to the next
            // alias.
            val element = indicators.get(key) ?: continue
            if (element.isJsonNull) continue
            val value = asNumberOrStringDouble(element)
            if (value != null) {
                return value
            }
        }
        return null
    }

    private fun indicatorInt(indicators: JsonObject, vararg keys: String): Int? {
        // toInt truncates toward zero, so a bmr of 1530.9 becomes 1530.
        return indicatorDouble(indicators, *keys)?.toInt()
    }

    private fun indicatorBoolean(indicators: JsonObject, vararg keys: String): Boolean? {
        for (key in keys) {
            val element = indicators.get(key) ?: continue
            if (element.isJsonNull || !element.isJsonPrimitive) continue
            val primitive = element.asJsonPrimitive
            if (primitive.isBoolean) return primitive.asBoolean
            // Only the exact strings "true" and "false" are accepted, because
            // toBooleanStrictOrNull is case-sensitive. A number such as 1 falls through to the
            // next key.
            runCatching { primitive.asString.toBooleanStrictOrNull() }
                .getOrNull()
                ?.let { return it }
        }
        return null
    }

    private fun indicatorString(indicators: JsonObject, vararg keys: String): String? {
        for (key in keys) {
            val element = indicators.get(key) ?: continue
            if (element.isJsonNull || !element.isJsonPrimitive) continue
            // The value is trimmed, and a blank or whitespace-only string moves on to the next
            // alias.
            val value = runCatching { element.asString }.getOrNull()?.trim().orEmpty()
            if (value.isNotBlank()) return value
        }
        return null
    }

    private fun asNumberOrStringDouble(element: JsonElement): Double? {
        // Numeric primitives are read directly and anything else is parsed as a string. An
        // exception from asString is caught and gives null, and the finiteness filter also drops
        // values such as "NaN" or "Infinity".
        return runCatching {
            when {
                element.isJsonPrimitive && element.asJsonPrimitive.isNumber -> element.asDouble
                else -> element.asString.toDoubleOrNull()
            }
        }.getOrNull()?.takeIf { it.isFinite() }
    }

    private fun computeBmi(weightKg: Double, heightCm: Int): Double? {
        // A non-positive weight or height gives null, so the 0.0 default weight never produces a
        // BMI.
        if (weightKg <= 0 || heightCm <= 0) return null
        val meters = heightCm / 100.0
        return weightKg / (meters * meters)
    }
}
