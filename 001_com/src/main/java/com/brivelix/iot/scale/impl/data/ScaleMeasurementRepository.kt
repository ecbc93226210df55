/*
 * Records body-scale measurements in a local outbox and uploads them to a remote gateway; it also
 * serves paged and latest history, deletes records, requests health advice and caches a guide URL.
 * completeMeasurementUpload builds a telemetry request and a business measurement request that
 * share one message id. It stores both as JSON in an outbox entity, then tries an immediate flush
 * if the network looks available. flushPendingMeasurements later replays stored entries under a
 * backoff schedule. The entity's telemetrySynced flag and retry fields are the shared state that
 * let an interrupted upload resume, and every outbox operation is preceded by
 * ensureLegacyMigrated.
 */
package com.brivelix.iot.scale.impl.data

import android.net.ConnectivityManager
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.storage.LocalStore
import com.brivelix.iot.api.IotDeviceCapability
import com.brivelix.iot.scale.impl.data.local.ScaleMeasurementLocalReportCache
import com.brivelix.iot.scale.impl.data.local.ScaleMeasurementOutbox
import com.brivelix.iot.scale.impl.data.local.ScaleMeasurementReportCache
import com.brivelix.iot.scale.impl.data.local.ScaleMeasurementRoomOutbox
import com.brivelix.iot.scale.impl.mapper.IotMeasurementIndicatorsMapper
import com.brivelix.iot.scale.impl.mapper.IotTelemetryMapper
import com.brivelix.iot.scale.impl.mapper.ScaleMeasurementRecordMapper
import com.brivelix.iot.scale.impl.model.domain.ScaleDevice
import com.brivelix.iot.scale.impl.model.domain.ScaleHealthAdvice
import com.brivelix.iot.scale.impl.model.domain.ScaleMeasurementPage
import com.brivelix.iot.scale.impl.model.domain.ScaleMeasurementRecord
import com.brivelix.iot.scale.impl.model.domain.ScaleMeasurementUploadParams
import com.brivelix.iot.scale.impl.model.domain.ScaleMeasurementUploadResult
import com.brivelix.iot.scale.impl.model.domain.WeightUnit
import com.brivelix.iot.scale.impl.model.entity.ScaleMeasurementOutboxEntity
import com.brivelix.iot.scale.impl.model.transmit.req.IotHealthAdviceEvaluateReq
import com.brivelix.iot.scale.impl.model.transmit.req.IotMeasurementCreateReq
import com.brivelix.iot.scale.impl.model.transmit.req.IotTelemetryReportReq
import com.brivelix.iot.scale.impl.report.ScaleMeasureReportInput
import com.brivelix.iot.scale.impl.report.ScaleMeasureReportUiModel
import com.brivelix.iot.scale.impl.report.ScaleReportMetricKey
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.google.gson.Gson
import kotlinx.coroutines.withTimeoutOrNull
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Each collaborator is a constructor parameter with a production default, and the lambda readers
 * are invoked at each use, so device, unit, height, user id, network state and time are read fresh
 * on every call.
 */
internal class ScaleMeasurementRepository(
    private val remoteGateway: ScaleMeasurementRemoteGateway = ScaleMeasurementRemoteGatewayImpl(),
    private val outbox: ScaleMeasurementOutbox = ScaleMeasurementRoomOutbox(),
    private val reportCache: ScaleMeasurementReportCache = ScaleMeasurementLocalReportCache(),
    private val deviceReader: suspend () -> ScaleDevice? = { readScaleDevice() },
    private val deviceCapabilityResolver: () -> IotDeviceCapability = { resolveDeviceCapability() },
    private val displayUnitReader: suspend () -> WeightUnit = { readDisplayUnit() },
    private val heightReader: suspend () -> Int = { readHeightCm() },
    private val guideUrlReader: suspend () -> String? = { readHealthAdviceGuideUrl() },
    private val guideUrlWriter: suspend (String) -> Unit = { url ->
        saveHealthAdviceGuideUrl(url)
    },
    private val userIdReader: () -> Long? = { resolveCurrentUserId() },
    private val mockDataSourceReader: () -> Boolean = { false },
    private val networkAvailableReader: () -> Boolean = { isNetworkAvailable() },
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val messageIdFactory: (Long?) -> String = { userId -> buildMeasurementMessageId(userId) },
    private val gson: Gson = Gson()
) {
    // Returns an uploaded result when the immediate flush succeeds, otherwise the locally pending
    // record flagged false; throws IllegalStateException when no device is bound or its server id
    // is blank.
    suspend fun completeMeasurementUpload(
        params: ScaleMeasurementUploadParams
    ): ScaleMeasurementUploadResult {
        // Migration runs before the first outbox write so older entries are in place before
        // upsert.
        outbox.ensureLegacyMigrated()
        val device = params.device ?: requireBoundDevice()
        val serverDeviceId = device.serverDeviceId?.takeIf { it.isNotBlank() }
            ?: error("Scale device server id is missing.")
        val unit = params.displayUnit ?: displayUnitReader()
        // A supplied id is normalized to the dashless form, so
        // "123e4567-e89b-12d3-a456-426614174000_42" becomes "123e4567e89b12d3a456426614174000_42";
        // a generated id is already dashless.
        val messageId = normalizeMeasurementMessageId(
            params.messageId?.takeIf { it.isNotBlank() }
                ?: messageIdFactory(userIdReader())
        )
        val measureTime = formatMeasureTime(params.collectedAtMs)
        // Weight-only compositions always send impedance 0; otherwise a negative raw value such as
        // -5 is clamped to 0 before both requests use it.
        val impedanceRaw = if (params.composition.weightOnly) {
            0
        } else {
            params.impedanceRaw.coerceAtLeast(0)
        }
        val indicators = IotMeasurementIndicatorsMapper.toIndicators(
            composition = params.composition,
            impedanceRaw = impedanceRaw
        )
        // Both requests carry the same messageId, which also keys the outbox entry.
        val measurementReq = IotMeasurementCreateReq(
            messageId = messageId,
            deviceId = serverDeviceId,
            measureTime = measureTime,
            indicators = indicators
        )
        val telemetryReq = IotTelemetryMapper.toReportRequest(
            device = device,
            messageId = messageId,
            composition = params.composition,
            impedanceRaw = impedanceRaw,
            collectedAtMs = params.collectedAtMs,
            displayUnit = unit,
            weightRaw = params.weightRaw,
            flags = params.flags,
            bleRssi = params.bleRssi,
            appVersion = params.appVersion,
            broadcastOnly = params.broadcastOnly
        )
        val now = clock()
        // Both sync flags start false, and retryCount 0 with lastAttemptAtMs 0 lets canRetryNow
        // accept the entry at once; a blank product id falls back to the same default used by
        // shouldSkipWeightDeltaCheckByConfig.
        val entity = ScaleMeasurementOutboxEntity(
            messageId = messageId,
            deviceId = serverDeviceId,
            deviceMac = device.mac,
            serverProductId = device.serverProductId.orEmpty().ifBlank { "body_fat_scale_v1" },
            measureTime = measureTime,
            collectedAtMs = params.collectedAtMs,
            measurementRequestJson = gson.toJson(measurementReq),
            telemetryRequestJson = gson.toJson(telemetryReq),
            indicatorsJson = indicators.toString(),
            telemetrySynced = false,
            businessSynced = false,
            retryCount = 0,
            lastAttemptAtMs = 0L,
            createdAtMs = now,
            updatedAtMs = now
        )
        // Persisted before any network call, so a failed or skipped upload remains in the outbox
        // for flushPendingMeasurements.
        outbox.upsert(entity)
        if (networkAvailableReader()) {
            // The immediate attempt ignores canRetryNow; on failure flushPendingMeasurement has
            // already bumped the retry count and control falls through to the pending record.
            flushPendingMeasurement(entity).onSuccess { return it }
        }
        val record = ScaleMeasurementRecordMapper.fromLocalPending(
            messageId = entity.messageId,
            deviceId = entity.deviceId,
            mac = entity.deviceMac,
            productId = entity.serverProductId,
            measureTime = entity.measureTime,
            indicatorsJson = entity.indicatorsJson,
            heightCm = heightReader()
        )
        return ScaleMeasurementUploadResult(record, false)
    }

    // Returns how many entries were uploaded; returns 0 without touching the network when the mock
    // source is active or no network is reported.
    suspend fun flushPendingMeasurements(): Int {
        outbox.ensureLegacyMigrated()
        if (mockDataSourceReader() || !networkAvailableReader()) return 0
        var flushed = 0
        // Entries are flushed one by one and each failure is captured in a Result, so one bad
        // entry does not stop the rest; entries still waiting out their backoff are skipped.
        outbox.listPending().forEach { entity ->
            if (canRetryNow(entity) && flushPendingMeasurement(entity).isSuccess) flushed += 1
        }
        return flushed
    }

    suspend fun hasPendingMeasurements(): Boolean {
        outbox.ensureLegacyMigrated()
        return outbox.count() > 0
    }

    // A missing or blank product id uses the default, and any failure to resolve or query the
    // capability yields true after logging a warning, but only when a writer is selected for that
    // level.
    suspend fun shouldSkipWeightDeltaCheckByConfig(device: ScaleDevice?): Boolean {
        val productId = device?.serverProductId?.takeIf { it.isNotBlank() } ?: "body_fat_scale_v1"
        return runCatching {
            deviceCapabilityResolver().isMultiUserEnabled(productId = productId)
        }.getOrElse {
            val level = QuillLevel.WARN
            val writers = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, TAG, it, "Load multi-user config failed.")
            }
            true
        }
    }

    suspend fun clearPendingForDevice(deviceId: String) {
        outbox.ensureLegacyMigrated()
        outbox.clearForDevice(deviceId)
    }

    // Throws IOException when the response code is non-zero; the current height is read on each
    // call and passed to the mapper.
    suspend fun loadMeasurementPage(
        pageNo: Int,
        pageSize: Int,
        startDate: String? = null,
        endDate: String? = null
    ): ScaleMeasurementPage {
        val response = remoteGateway.measurementPage(
            pageNo = pageNo,
            pageSize = pageSize,
            startDate = startDate,
            endDate = endDate
        )
        return ScaleMeasurementRecordMapper.fromPageResponse(
            response = response.requireSuccess(),
            heightCm = heightReader()
        )
    }

    suspend fun loadLatestMeasurement(deviceId: String): ScaleMeasurementRecord? {
        val response = remoteGateway.latestMeasurement(deviceId)
        return ScaleMeasurementRecordMapper.fromLatestResponse(
            response = response.requireSuccess(),
            heightCm = heightReader()
        )
    }

    // Only an explicit true in the response counts as deleted, and only then is the cached report
    // for that id cleared.
    suspend fun deleteMeasurement(measurementId: Long): Boolean {
        val response = remoteGateway.deleteMeasurement(measurementId)
        val deleted = response.requireSuccess() == true
        if (deleted) reportCache.clearIfMeasurement(measurementId)
        return deleted
    }

    // Non-positive ids and blank strings are sent as null, and numeric metrics are sent as their
    // string form.
    suspend fun evaluateHealthAdvice(record: ScaleMeasurementRecord): ScaleHealthAdvice? {
        val response = remoteGateway.evaluateHealthAdvice(
            IotHealthAdviceEvaluateReq(
                measurementId = record.id.takeIf { it > 0L },
                messageId = record.messageId?.takeIf { it.isNotBlank() },
                deviceId = record.deviceId?.takeIf { it.isNotBlank() },
                measureTime = record.measureTime?.takeIf { it.isNotBlank() },
                weight = record.weightKg,
                impedanceRaw = record.impedanceRaw,
                bmi = record.bmi?.toString(),
                bfp = record.bodyFatPercent?.toString(),
                vfr = record.visceralFatLevel?.toString()
            )
        )
        return ScaleMeasurementRecordMapper.healthAdviceFromResponse(response.requireSuccess())
    }

    suspend fun evaluateHealthAdvice(
        input: ScaleMeasureReportInput,
        report: ScaleMeasureReportUiModel
    ): ScaleHealthAdvice? {
        // Read before the request is built, even when the input already has a device id; it
        // supplies the id only when the input's is blank.
        val fallbackDeviceId = deviceReader()?.serverDeviceId.takeIfNotBlank()
        val response = remoteGateway.evaluateHealthAdvice(
            IotHealthAdviceEvaluateReq(
                measurementId = input.measurementId?.takeIf { it > 0L },
                messageId = input.messageId.takeIfNotBlank(),
                deviceId = input.deviceId.takeIfNotBlank() ?: fallbackDeviceId,
                measureTime = input.measureTime.takeIfNotBlank(),
                weight = input.weightKg,
                impedanceRaw = input.impedanceRaw.coerceAtLeast(0),
                bmi = report.labelTextFor(ScaleReportMetricKey.BMI),
                bfp = report.labelTextFor(ScaleReportMetricKey.BODY_FAT),
                vfr = report.labelTextFor(ScaleReportMetricKey.VISCERAL_FAT)
            )
        )
        return ScaleMeasurementRecordMapper.healthAdviceFromResponse(response.requireSuccess())
    }

    suspend fun cachedHealthAdviceGuideUrl(): String? = guideUrlReader()

    suspend fun refreshHealthAdviceGuideUrl(): String? {
        // The cached value is read first so it can be returned when the remote lookup yields
        // nothing.
        val cached = cachedHealthAdviceGuideUrl()
        // Remote failures and timeouts fall back to the cached url.
        val remote = withTimeoutOrNull(GUIDE_URL_TIMEOUT_MILLIS) {
            runCatching {
                remoteGateway.healthAdviceGuideUrl().requireSuccess()?.guideUrl.orEmpty()
            }.getOrDefault("")
        }.orEmpty()
        if (remote.isBlank()) return cached
        // Only a non-blank remote url is saved, so a failed refresh never overwrites the cached
        // one.
        guideUrlWriter(remote)
        return remote
    }

    // Uploads one entry in two steps, telemetry then business measurement, and returns failure
    // without changing the entry when offline.
    private suspend fun flushPendingMeasurement(
        original: ScaleMeasurementOutboxEntity
    ): Result<ScaleMeasurementUploadResult> {
        if (!networkAvailableReader()) return Result.failure(IOException("Network is unavailable."))
        // Kept mutable so the failure handler saves the latest state, including a telemetrySynced
        // flag set before a later step failed.
        var current = original
        return runCatching {
            if (!current.telemetrySynced && !current.telemetryRequestJson.isNullOrBlank()) {
                val telemetryReq = gson.fromJson(
                    current.telemetryRequestJson,
                    IotTelemetryReportReq::class.java
                )
                remoteGateway.reportTelemetry(telemetryReq).requireSuccess()
                current = current.copy(telemetrySynced = true, updatedAtMs = clock())
                // Persisted right away so a retry after a failed createMeasurement does not resend
                // telemetry.
                outbox.update(current)
            }
            val measurementReq = gson.fromJson(
                current.measurementRequestJson,
                IotMeasurementCreateReq::class.java
            )
            // When business data is already synced, created stays null and the mapper builds the
            // record from the stored fallback fields.
            val created = if (current.businessSynced) {
                null
            } else {
                remoteGateway.createMeasurement(measurementReq).requireSuccess()
            }
            val record = ScaleMeasurementRecordMapper.fromCreateResponse(
                response = created,
                fallbackMessageId = current.messageId,
                fallbackDeviceId = current.deviceId,
                fallbackMac = current.deviceMac,
                fallbackProductId = current.serverProductId,
                fallbackMeasureTime = current.measureTime,
                fallbackIndicators = measurementReq.indicators,
                heightCm = heightReader()
            )
            // The entry is removed before the record is cached; any exception from here on still
            // runs the failure handler.
            outbox.remove(current.messageId)
            reportCache.save(record)
            ScaleMeasurementUploadResult(record, true)
        }.onFailure {
            // Every failure, including a gateway error code turned into IOException, adds one to
            // retryCount and stamps the attempt time that canRetryNow measures from.
            outbox.update(
                current.copy(
                    retryCount = current.retryCount + 1,
                    lastAttemptAtMs = clock(),
                    updatedAtMs = clock()
                )
            )
        }
    }

    private suspend fun requireBoundDevice(): ScaleDevice {
        return deviceReader() ?: error("Scale device is not bound.")
    }

    // Retries back off by attempt count and stop once the limit is reached.
    private fun canRetryNow(entity: ScaleMeasurementOutboxEntity): Boolean {
        if (entity.retryCount <= 0) return true
        if (entity.retryCount >= MAX_UPLOAD_RETRY_COUNT) return false
        // Attempt n waits the delay at index n-1; for example retryCount 2 needs 5000 ms, so a
        // last attempt at 10_000 checked at 14_000 is refused, and retryCount 5 is never retried.
        val delay = UPLOAD_RETRY_DELAYS_MILLIS.getOrElse(entity.retryCount - 1) { UPLOAD_RETRY_DELAYS_MILLIS.last() }
        return clock() - entity.lastAttemptAtMs >= delay
    }

    // Code 0 means success and returns data, which may itself be null; any other code throws
    // IOException with the server message or a default text.
    private fun <T> ApiResponse<T>.requireSuccess(): T? {
        if (code != 0) {
            throw IOException(message?.takeIf { it.isNotBlank() } ?: "IoT request failed.")
        }
        return data
    }

    private fun ScaleMeasureReportUiModel.labelTextFor(metricKey: ScaleReportMetricKey): String? {
        // Uses the first metric with the key; a missing metric or blank label gives null.
        return metrics.firstOrNull { it.metricKey == metricKey }?.labelText.takeIfNotBlank()
    }

    // Returns the trimmed text, so "  7.5 " becomes "7.5" and whitespace-only input becomes null.
    private fun String?.takeIfNotBlank(): String? = this?.trim()?.takeIf { it.isNotBlank() }

    private companion object {
        const val TAG = "ScaleMeasurementRepository"
        const val GUIDE_URL_TIMEOUT_MILLIS = 3000L
        const val MAX_UPLOAD_RETRY_COUNT = 5
        /**
         * Backoff waits indexed by retryCount minus one, read only by canRetryNow.
         */
        val UPLOAD_RETRY_DELAYS_MILLIS = listOf(
            2_000L,
            5_000L,
            15_000L,
            60_000L,
            5L * 60L * 1000L
        )

        /**
         * One formatter per thread because SimpleDateFormat keeps mutable state; the fixed locale
         * keeps the text stable, while the time zone is the JVM default.
         */
        val measureTimeFormat: ThreadLocal<SimpleDateFormat> = ThreadLocal.withInitial {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        }
        /**
         * Matches only the canonical 8-4-4-4-12 hex UUID layout, in either letter case.
         */
        val UUID_MESSAGE_ID_PATTERN = Regex(
            "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$"
        )

        /**
         * Throws when the capability is not registered; shouldSkipWeightDeltaCheckByConfig catches
         * that and treats it as skip.
         */
        fun resolveDeviceCapability(): IotDeviceCapability {
            return Aster.resolve(IotDeviceCapability::class.java)
                ?: error("IoT device capability is unavailable.")
        }

        /**
         * Null when no auth capability is registered or it reports no user.
         */
        fun resolveCurrentUserId(): Long? {
            return Aster.resolve(AuthCapability::class.java)?.currentUserId()
        }

        fun formatMeasureTime(epochMillis: Long): String {
            return measureTimeFormat.get()
                ?.format(Date(epochMillis))
                ?: error("Scale measure time formatter is missing.")
        }

        fun buildMeasurementMessageId(userId: Long?): String {
            // A null, zero or negative user id becomes "0", so userId -3 gives an id ending in
            // "_0".
            val userSuffix = userId?.takeIf { it > 0L }?.toString() ?: "0"
            return normalizeMeasurementMessageId(
                "${UUID.randomUUID().toString().replace("-", "")}_$userSuffix"
            )
        }

        // Strips the dashes of a UUID message id, keeping an optional "_suffix".
        fun normalizeMeasurementMessageId(messageId: String): String {
            // Blank ids and ids without dashes are returned unchanged, so already-normalized ids
            // pass straight through.
            if (messageId.isBlank() || '-' !in messageId) return messageId
            // Only an underscore after the first character counts as a suffix separator, and the
            // last one is used.
            val suffixSeparator = messageId.lastIndexOf('_').takeIf { it > 0 }
            return if (suffixSeparator == null) {
                if (UUID_MESSAGE_ID_PATTERN.matches(messageId)) messageId.replace("-", "") else messageId
            } else {
                val prefix = messageId.substring(0, suffixSeparator)
                // A non-UUID prefix keeps the whole id unchanged, so "abc-def_1" stays as it is.
                if (!UUID_MESSAGE_ID_PATTERN.matches(prefix)) {
                    messageId
                } else {
                    "${prefix.replace("-", "")}_${messageId.substring(suffixSeparator + 1)}"
                }
            }
        }

        fun isNetworkAvailable(): Boolean {
            // With no context or no connectivity service the network is assumed available, so
            // uploads are still attempted.
            val context = LocalStore.contextOrNull() ?: return true
            val cm = context.getSystemService(ConnectivityManager::class.java) ?: return true
            val activeNetwork = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(activeNetwork) ?: return false
            // Requires only the internet capability, not a validated connection, so a network that
            // cannot reach the server still counts as available.
            return caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
    }
}
