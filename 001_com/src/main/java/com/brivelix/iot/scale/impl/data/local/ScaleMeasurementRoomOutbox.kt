/*
 * Keeps scale measurements that are waiting to upload in a DAO-backed outbox, and once per
 * instance imports entries from an older JSON blob stored under an MMKV key. Every write goes
 * through upsertAndTrim, which keeps an existing row's createdAtMs and then asks the DAO to drop
 * rows beyond a limit of 100. Migration reads the blob and turns each valid item into an entity
 * carrying prebuilt measurement and telemetry request JSON. It writes those entities one at a time
 * and clears the blob only afterwards. The DAO, legacy storage, display unit and clock all come
 * from constructor lambdas, and the defaults read the registered DAO, MMKV, the settings store and
 * the system clock.
 */
package com.brivelix.iot.scale.impl.data.local

import com.brivelix.common.storage.LocalStore
import com.brivelix.habitat.runtime.HabitatFactory
import com.brivelix.iot.scale.impl.dao.ScaleMeasurementOutboxDao
import com.brivelix.iot.scale.impl.mapper.IotMeasurementIndicatorsMapper
import com.brivelix.iot.scale.impl.mapper.IotTelemetryMapper
import com.brivelix.iot.scale.impl.model.domain.BodyCompositionResult
import com.brivelix.iot.scale.impl.model.domain.ScaleDevice
import com.brivelix.iot.scale.impl.model.domain.ScaleDeviceType
import com.brivelix.iot.scale.impl.model.domain.WeightUnit
import com.brivelix.iot.scale.impl.model.entity.ScaleMeasurementOutboxEntity
import com.brivelix.iot.scale.impl.model.transmit.req.IotMeasurementCreateReq
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

/**
 * Each collaborator is a lambda that is called on every use, so the DAO is looked up again on each
 * operation rather than held by the instance.
 */
class ScaleMeasurementRoomOutbox(
    private val daoProvider: () -> ScaleMeasurementOutboxDao? = {
        HabitatFactory.get(ScaleMeasurementOutboxDao::class)
    },
    private val legacyJsonReader: () -> String? = { readLegacyOutboxJson() },
    private val legacyClearer: () -> Unit = { clearLegacyOutboxJson() },
    private val displayUnitReader: suspend () -> WeightUnit = {
        ScaleSettingsLocalStore.getDisplayUnit()
    },
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val gson: Gson = Gson()
) : ScaleMeasurementOutbox {

    // The flag is read first in ensureLegacyMigrated, and each completed path sets it; Volatile
    // makes a write from one thread visible to coroutines running on another.
    @Volatile
    private var legacyMigrationChecked = false

    // Runs at most once per instance. Every exit path below except cancellation sets legacyMigrationChecked, including
    // read or parse failures, so a broken legacy blob is not retried until the next instance.
    override suspend fun ensureLegacyMigrated() {
        if (legacyMigrationChecked) return

        // The reader is a plain function, and a null or whitespace result becomes an empty string.
        // When no context is available, the default reader returns null, so that case also lands
        // in the blank branch and marks migration as done.
        val legacyJson = runCatching { legacyJsonReader().orEmpty().trim() }
            .onFailure { e ->
                logWarn(e, "Read legacy measurement outbox failed.")
            }
            .getOrElse {
                legacyMigrationChecked = true
                return
            }
        if (legacyJson.isBlank()) {
            legacyMigrationChecked = true
            return
        }

        val legacyEntities = runCatching {
            // displayUnitReader suspends, so this block can catch CancellationException. It is
            // rethrown below rather than logged and swallowed. Malformed JSON thrown by JsonParser
            // takes the same logged failure path.
            legacyEntities(legacyJson, displayUnitReader())
        }.onFailure { e ->
            if (e is CancellationException) throw e
            logWarn(e, "Parse legacy measurement outbox failed.")
        }.getOrElse {
            legacyMigrationChecked = true
            return
        }

        // Each entity is written and trimmed in turn. A DAO exception here propagates out of the
        // method, which leaves the blob uncleared and the flag unset, so a later call reads the
        // blob again.
        legacyEntities.forEach { entity ->
            upsertAndTrim(entity)
        }
        // Clearing runs only after every entity was written. If clearing fails, the flag is still
        // set, so this instance does not import the blob again.
        runCatching { legacyClearer() }
            .onFailure { e ->
                logWarn(e, "Clear legacy measurement outbox failed.")
            }
        legacyMigrationChecked = true
    }

    // upsert and update share one path, so either call inserts a new messageId and replaces an
    // existing one.
    override suspend fun upsert(entity: ScaleMeasurementOutboxEntity) {
        upsertAndTrim(entity)
    }

    override suspend fun update(entity: ScaleMeasurementOutboxEntity) {
        upsertAndTrim(entity)
    }

    override suspend fun listPending(limit: Int): List<ScaleMeasurementOutboxEntity> {
        return dao().listPending(limit)
    }

    override suspend fun remove(messageId: String) {
        // A blank id returns before dao() is called, so the call deletes nothing and does not fail
        // even when no DAO is registered.
        val normalizedMessageId = messageId.takeIf { it.isNotBlank() } ?: return
        dao().deleteByMessageId(normalizedMessageId)
    }

    override suspend fun clearForDevice(deviceId: String) {
        val normalizedDeviceId = deviceId.takeIf { it.isNotBlank() } ?: return
        dao().clearForDevice(normalizedDeviceId)
    }

    override suspend fun count(): Int = dao().count()

    private fun dao(): ScaleMeasurementOutboxDao {
        // Throws IllegalStateException when the provider yields null; every DAO-backed method
        // except the blank-id early returns depends on this.
        return daoProvider() ?: error("Scale measurement outbox DAO is not registered.")
    }

    private suspend fun upsertAndTrim(entity: ScaleMeasurementOutboxEntity) {
        val targetDao = dao()
        val existing = targetDao.findByMessageId(entity.messageId)
        // Keeping the stored createdAtMs means an update, such as a raised retryCount, keeps the
        // row's original creation time. A new messageId keeps the caller's value.
        val correctedEntity = existing?.let { current ->
            entity.copy(createdAtMs = current.createdAtMs)
        } ?: entity
        targetDao.upsert(correctedEntity)
        // Trimming follows every single write, including each migrated legacy item, so the table
        // is checked against the cap after each insert.
        trimOverflow(targetDao)
    }

    private suspend fun trimOverflow(dao: ScaleMeasurementOutboxDao) {
        // The DAO returns the ids over a limit of 100, and the delete is skipped when it returns
        // none.
        val overflowIds = dao.oldestMessageIdsOverLimit(100)
        if (overflowIds.isNotEmpty()) {
            dao.deleteByMessageIds(overflowIds)
        }
    }

    private fun legacyEntities(
        legacyJson: String,
        displayUnit: WeightUnit
    ): List<ScaleMeasurementOutboxEntity> {
        // A root that is not an object, or an items field that is missing or not an array, gives
        // an empty list. The caller then clears the blob without importing anything.
        val root = JsonParser.parseString(legacyJson).jsonObjectOrNull() ?: return emptyList()
        val items = root.get("items") ?: return emptyList()
        if (!items.isJsonArray) return emptyList()
        // mapIndexedNotNull passes the original array position, so skipped items still use up an
        // index. If only items 0 and 2 are valid, they get offsets 0 and 2.
        return items.asJsonArray.mapIndexedNotNull { index, element ->
            legacyEntity(element.jsonObjectOrNull(), index, displayUnit)
        }
    }

    private fun legacyEntity(
        item: JsonObject?,
        index: Int,
        displayUnit: WeightUnit
    ): ScaleMeasurementOutboxEntity? {
        item ?: return null
        // An item is dropped when composition is absent or lacks a usable weightKg, or when
        // messageId or deviceId is missing or blank.
        val composition = item.jsonObjectOrNull("composition")
            ?.let(::legacyComposition)
            ?: return null
        val messageId = item.stringProperty("messageId")
            ?.let(::normalizeLegacyMessageId)
            ?.takeIf { it.isNotBlank() }
            ?: return null
        val deviceId = item.stringProperty("deviceId")?.takeIf { it.isNotBlank() } ?: return null
        val deviceMac = item.stringProperty("deviceMac").orEmpty()
        val serverProductId = item.stringProperty("serverProductId")
            ?.takeIf { it.isNotBlank() }
            ?: "body_fat_scale_v1"
        // A missing collection time falls back to the clock. measureTime is formatted from that
        // same value, so both fields describe one instant.
        val collectedAtMs = item.longProperty("collectedAtMs") ?: clock()
        val measureTime = formatMeasureTime(collectedAtMs)
        val impedanceRaw = item.intProperty("impedanceRaw") ?: 0
        // Weight-only readings report impedance 0. Otherwise negative raw values clamp to 0, so
        // -12 becomes 0 and 480 stays 480. The same value feeds both the indicators and the
        // telemetry request.
        val telemetryImpedance = if (composition.weightOnly) 0 else impedanceRaw.coerceAtLeast(0)
        val indicators = IotMeasurementIndicatorsMapper.toIndicators(
            composition = composition,
            impedanceRaw = telemetryImpedance
        )
        val createReq = IotMeasurementCreateReq(
            messageId = messageId,
            deviceId = deviceId,
            measureTime = measureTime,
            indicators = indicators
        )
        val broadcastOnly = item.booleanProperty("broadcastOnly") ?: false
        val telemetrySynced = item.booleanProperty("telemetrySynced") ?: false
        // Items already marked telemetrySynced get no telemetry payload. Other items get a report
        // request rebuilt from the stored fields, with the device type chosen by broadcastOnly.
        val telemetryPayloadJson = if (telemetrySynced) {
            null
        } else {
            gson.toJson(
                IotTelemetryMapper.toReportRequest(
                    device = ScaleDevice(
                        mac = deviceMac,
                        name = "",
                        type = if (broadcastOnly) ScaleDeviceType.BROADCAST else ScaleDeviceType.CONNECTED,
                        serverDeviceId = deviceId,
                        serverProductId = serverProductId
                    ),
                    messageId = messageId,
                    composition = composition,
                    impedanceRaw = telemetryImpedance,
                    collectedAtMs = collectedAtMs,
                    displayUnit = displayUnit,
                    weightRaw = item.intProperty("weightRaw"),
                    flags = item.intProperty("flags"),
                    bleRssi = item.intProperty("bleRssi"),
                    broadcastOnly = broadcastOnly
                )
            )
        }
        // Negative or missing retry counts and attempt times become 0.
        val retryCount = item.intProperty("retryCount")?.coerceAtLeast(0) ?: 0
        val lastAttemptAtMs = item.longProperty("lastAttemptAtMs")?.coerceAtLeast(0L) ?: 0L
        // Offset by the item index so legacy entries keep their original order.
        val createdAtMs = collectedAtMs + index
        // Example: collectedAtMs 1000 at index 2 with lastAttemptAtMs 900 gives createdAtMs 1002,
        // and updatedAtMs takes the larger value, 1002.
        return ScaleMeasurementOutboxEntity(
            messageId = messageId,
            deviceId = deviceId,
            deviceMac = deviceMac,
            serverProductId = serverProductId,
            measureTime = measureTime,
            collectedAtMs = collectedAtMs,
            measurementRequestJson = gson.toJson(createReq),
            telemetryRequestJson = telemetryPayloadJson,
            indicatorsJson = indicators.toString(),
            telemetrySynced = telemetrySynced,
            businessSynced = item.booleanProperty("businessSynced") ?: false,
            retryCount = retryCount,
            lastAttemptAtMs = lastAttemptAtMs,
            createdAtMs = createdAtMs,
            updatedAtMs = maxOf(createdAtMs, lastAttemptAtMs)
        )
    }

    // The return null inside the argument list exits the whole function, so a missing or
    // non-finite weightKg yields no composition. Every other field is optional. Several legacy
    // keys differ from the property names, such as muscleKg for softLeanMassKg and healthScore for
    // bodyCompositionScore.
    private fun legacyComposition(json: JsonObject): BodyCompositionResult? {
        return BodyCompositionResult(
            weightKg = json.doubleProperty("weightKg") ?: return null,
            bodyFatPercent = json.doubleProperty("bodyFatPercent"),
            bmi = json.doubleProperty("bmi"),
            softLeanMassKg = json.doubleProperty("muscleKg"),
            softLeanMassPercent = json.doubleProperty("slmPercent"),
            boneWetWeightKg = json.doubleProperty("boneKg"),
            bodyWaterPercent = json.doubleProperty("bodyWaterPercent"),
            proteinPercent = json.doubleProperty("proteinPercent"),
            skeletalMuscleKg = json.doubleProperty("skeletalMuscleKg"),
            skeletalMusclePercent = json.doubleProperty("smmPercent"),
            visceralFatLevel = json.doubleProperty("visceralFatLevel"),
            standardWeightKg = json.doubleProperty("standardWeightKg"),
            muscleControlKg = json.doubleProperty("muscleControlKg"),
            weightControlKg = json.doubleProperty("weightControlKg"),
            fatControlKg = json.doubleProperty("fatControlKg"),
            bmr = json.intProperty("bmr"),
            bodyCompositionAge = json.intProperty("bodyAge"),
            bodyCompositionScore = json.intProperty("healthScore"),
            fatMassKg = json.doubleProperty("fatMassKg"),
            totalBodyWaterKg = json.doubleProperty("totalBodyWaterKg"),
            boneMineralKg = json.doubleProperty("boneMineralKg"),
            proteinKg = json.doubleProperty("proteinKg"),
            ffmi = json.doubleProperty("ffmi"),
            smi = json.doubleProperty("smi"),
            visceralFatArea = json.doubleProperty("visceralFatArea"),
            appendicularSkeletalMuscleKg = json.doubleProperty("asmKg"),
            asmi = json.doubleProperty("asmi"),
            bmrMifflin = json.intProperty("bmrMifflin"),
            resistanceOhm = json.doubleProperty("resistanceOhm"),
            impedanceEstimated = json.booleanProperty("impedanceEstimated") ?: false,
            algorithmVersion = json.stringProperty("algorithmVersion"),
            population = json.stringProperty("population"),
            weightOnly = json.booleanProperty("weightOnly") ?: false,
            hint = json.stringProperty("hint")
        )
    }

    private fun JsonElement?.jsonObjectOrNull(): JsonObject? {
        // The nullable receiver lets the result of get(name) be passed in directly, so a missing
        // key and a non-object value both give null.
        return if (this != null && isJsonObject) asJsonObject else null
    }

    private fun JsonObject.jsonObjectOrNull(name: String): JsonObject? {
        return get(name).jsonObjectOrNull()
    }

    private fun JsonObject.stringProperty(name: String): String? {
        val value = get(name)
        if (value == null || value.isJsonNull) return null
        // Values that Gson cannot read as a string, such as a JSON object, throw inside
        // runCatching and become null.
        return runCatching { value.asString }.getOrNull()
    }

    private fun JsonObject.intProperty(name: String): Int? {
        val value = get(name)
        if (value == null || value.isJsonNull) return null
        // If asInt throws, for example on the string "72.5", the value is read as a double and
        // truncated to 72. If both reads fail, the result is null.
        return runCatching { value.asInt }
            .recoverCatching { value.asDouble.toInt() }
            .getOrNull()
    }

    private fun JsonObject.longProperty(name: String): Long? {
        val value = get(name)
        if (value == null || value.isJsonNull) return null
        // Longs use the same fallback, so a string like "1.5E3" becomes 1500 through the double
        // read.
        return runCatching { value.asLong }
            .recoverCatching { value.asDouble.toLong() }
            .getOrNull()
    }

    private fun JsonObject.doubleProperty(name: String): Double? {
        val value = get(name)
        if (value == null || value.isJsonNull) return null
        // NaN and infinite values are rejected as null, so a non-finite weightKg drops the whole
        // item.
        return runCatching { value.asDouble }
            .getOrNull()
            ?.takeIf { it.isFinite() }
    }

    private fun JsonObject.booleanProperty(name: String): Boolean? {
        val value = get(name)
        if (value == null || value.isJsonNull) return null
        // A value Gson cannot convert to a boolean gives null, and the callers then default it to
        // false.
        return runCatching { value.asBoolean }.getOrNull()
    }

    private companion object {
        private const val TAG = "ScaleMeasurementOutbox"
        private const val LEGACY_OUTBOX_KEY = "iot_measurement_outbox_v1"
        private const val LEGACY_CRYPT_KEY = "<legacy-mmkv-crypt-key>"
        /**
         * SimpleDateFormat is not thread-safe, so each thread gets its own instance. It formats in
         * the device's default time zone.
         */
        private val measureTimeFormat = ThreadLocal.withInitial {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        }
        private val UUID_MESSAGE_ID_PATTERN =
            Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")

        private fun logWarn(throwable: Throwable, message: String) {
            // The message is published only when some writer accepts WARN for this tag.
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, throwable, message)
            }
        }

        private fun readLegacyOutboxJson(): String? {
            return legacyMmkv()
                ?.decodeString(LEGACY_OUTBOX_KEY, null)
        }

        private fun clearLegacyOutboxJson() {
            legacyMmkv()?.removeValueForKey(LEGACY_OUTBOX_KEY)
        }

        private fun legacyMmkv(): MMKV? {
            // Without a context there is no store to open, so reading yields null and clearing
            // does nothing.
            val context = LocalStore.contextOrNull() ?: return null
            return runCatching {
                // initialize runs before defaultMMKV on every open. Any failure is logged and
                // returns null instead of throwing.
                MMKV.initialize(context)
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, LEGACY_CRYPT_KEY)
            }.onFailure { e ->
                logWarn(e, "Open legacy measurement outbox failed.")
            }.getOrNull()
        }

        private fun formatMeasureTime(epochMillis: Long): String {
            // withInitial creates the formatter lazily the first time each thread calls get.
            val formatter = measureTimeFormat.get()
                ?: error("Scale measure time formatter is missing.")
            return formatter.format(Date(epochMillis))
        }

        // Strips the dashes from UUID message ids, keeping any "_suffix" after the UUID.
        private fun normalizeLegacyMessageId(messageId: String): String {
            // Ids without a dash cannot be UUIDs and are returned unchanged.
            if (messageId.isBlank() || !messageId.contains('-')) return messageId
            val suffixIndex = messageId.lastIndexOf('_')
            // An index of -1 (no underscore) or 0 (leading underscore) means the whole id must
            // match the UUID pattern. For example, "aaaaaaaa-bbbb-cccc-dddd-eeeeeeeeeeee" becomes
            // its 32 hex characters.
            return if (suffixIndex <= 0) {
                if (messageId.matches(UUID_MESSAGE_ID_PATTERN)) {
                    messageId.replace("-", "")
                } else {
                    messageId
                }
            } else {
                val uuidPart = messageId.substring(0, suffixIndex)
                // lastIndexOf makes only the final segment the suffix.
                // "aaaaaaaa-bbbb-cccc-dddd-eeeeeeeeeeee_3" becomes the 32 hex characters plus
                // "_3", while an id whose part before the final underscore is not a UUID stays as
                // it is.
                if (uuidPart.matches(UUID_MESSAGE_ID_PATTERN)) {
                    "${uuidPart.replace("-", "")}_${messageId.substring(suffixIndex + 1)}"
                } else {
                    messageId
                }
            }
        }
    }
}
