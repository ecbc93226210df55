/*
 * Forwards each scale request to one of two API interfaces that ApiFactory builds on first use,
 * and returns the ApiResponse unchanged. Member, measurement, report, health-advice and
 * indicator-config calls go to centerApi, which is a thin pass-through. Telemetry reporting goes
 * to telemetryApi and is wrapped in secret-key handling by a security capability resolved from
 * Aster at each call. That capability is optional. When the server answers with the secret-key
 * error code, the key is cleared and rebuilt, and the request is sent once more.
 */
package com.brivelix.iot.scale.impl.data.remote

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.aster.runtime.Aster
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.iot.api.IotTelemetrySecurityCapability
import com.brivelix.iot.scale.impl.api.CenterIotScaleApi
import com.brivelix.iot.scale.impl.api.IotTelemetryApi
import com.brivelix.iot.scale.impl.model.transmit.req.IotHealthAdviceEvaluateReq
import com.brivelix.iot.scale.impl.model.transmit.req.IotMeasurementCreateReq
import com.brivelix.iot.scale.impl.model.transmit.req.IotMemberSaveReq
import com.brivelix.iot.scale.impl.model.transmit.req.IotTelemetryReportReq
import com.brivelix.iot.scale.impl.model.transmit.resp.IotHealthAdviceGuideUrlResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotHealthAdviceResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotIndicatorConfigResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotMeasurementCreateResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotMeasurementHistoryItemResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotMeasurementLatestResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotMemberDetailResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotPageResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotReportSummaryResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotReportTrendResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotTelemetryReportResp

internal class IotScaleRemoteDataSource {

    /**
     * Created on the first member, measurement, report, advice or config call, then reused for
     * every later call on this instance.
     */
    private val centerApi by lazy {
        ApiFactory.create(CenterIotScaleApi::class)
    }

    /**
     * Used only by reportTelemetry, so this interface is never built unless telemetry is sent.
     */
    private val telemetryApi by lazy {
        ApiFactory.create(IotTelemetryApi::class)
    }

    suspend fun createMember(
        request: IotMemberSaveReq,
    ): ApiResponse<Long> = centerApi.createMember(request)

    suspend fun updateMember(
        memberId: Long,
        request: IotMemberSaveReq,
    ): ApiResponse<Long> = centerApi.updateMember(memberId, request)

    suspend fun memberDetail(): ApiResponse<IotMemberDetailResp?> = centerApi.memberDetail()

    suspend fun createMeasurement(
        request: IotMeasurementCreateReq,
    ): ApiResponse<IotMeasurementCreateResp?> = centerApi.createMeasurement(request)

    suspend fun measurementPage(
        pageNo: Int,
        pageSize: Int,
        startDate: String? = null,
        endDate: String? = null,
    ): ApiResponse<IotPageResp<IotMeasurementHistoryItemResp>> = centerApi.measurementPage(
        pageNo = pageNo,
        pageSize = pageSize,
        startDate = startDate,
        endDate = endDate,
    )

    suspend fun latestMeasurement(deviceId: String?): ApiResponse<IotMeasurementLatestResp?> =
        centerApi.latestMeasurement(deviceId)

    suspend fun deleteMeasurement(measurementId: Long): ApiResponse<Boolean> =
        centerApi.deleteMeasurement(measurementId)

    suspend fun reportTrend(
        period: String,
        indicators: String,
    ): ApiResponse<IotReportTrendResp?> = centerApi.reportTrend(period, indicators)

    suspend fun reportSummary(): ApiResponse<IotReportSummaryResp?> = centerApi.reportSummary()

    suspend fun evaluateHealthAdvice(
        request: IotHealthAdviceEvaluateReq,
    ): ApiResponse<IotHealthAdviceResp?> = centerApi.evaluateHealthAdvice(request)

    suspend fun healthAdviceGuideUrl(): ApiResponse<IotHealthAdviceGuideUrlResp?> =
        centerApi.healthAdviceGuideUrl()

    /**
     * Callers that omit indicatorType send 7.
     */
    suspend fun indicatorConfig(indicatorType: Int = 7): ApiResponse<List<IotIndicatorConfigResp>> =
        centerApi.indicatorConfig(indicatorType)

    suspend fun reportTelemetry(
        request: IotTelemetryReportReq,
    ): ApiResponse<IotTelemetryReportResp> {
        // A null capability means the request is sent without key preparation, and it is never
        // retried.
        val securityCapability = resolveTelemetrySecurityCapability()
        // The key is ensured before the first attempt, so the normal path needs only one request.
        securityCapability?.ensureSecretKey()
        val response = telemetryApi.reportTelemetry(request)
        // A null code becomes null after the safe call, which never equals the constant, so such a
        // response is returned as is. For example, code 1300001000 with a capability present falls
        // through to the retry, while any other code returns here.
        if (response.code?.toLong() != IOT_SERVER_SECRET_KEY_NOT_INITIALIZED || securityCapability == null) {
            return response
        }
        // The server rejected the secret key: refresh it and retry once.
        securityCapability.clearSecretKey()
        // Called with true right after clearing the key. The second response is returned whatever
        // its code, so at most two requests are sent.
        securityCapability.ensureSecretKey(true)
        return telemetryApi.reportTelemetry(request)
    }

    /**
     * runCatching turns any exception thrown by Aster.resolve into null, so a missing binding
     * never fails the report.
     */
    private fun resolveTelemetrySecurityCapability(): IotTelemetrySecurityCapability? {
        return runCatching {
            Aster.resolve(IotTelemetrySecurityCapability::class.java)
        }.getOrNull()
    }

    private companion object {
        /**
         * Compared with response.code after widening it to Long.
         */
        const val IOT_SERVER_SECRET_KEY_NOT_INITIALIZED = 1_300_001_000L
    }
}
