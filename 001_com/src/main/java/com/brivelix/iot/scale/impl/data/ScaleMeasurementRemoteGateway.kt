/*
 * Declares the suspending remote calls for creating, paging, fetching and deleting measurements,
 * reporting telemetry and getting health advice. Each call returns its payload wrapped in
 * ApiResponse. ScaleMeasurementRemoteGatewayImpl fulfils the interface by forwarding to
 * IotScaleRemoteDataSource.
 */
package com.brivelix.iot.scale.impl.data

import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.iot.scale.impl.model.transmit.req.IotHealthAdviceEvaluateReq
import com.brivelix.iot.scale.impl.model.transmit.req.IotMeasurementCreateReq
import com.brivelix.iot.scale.impl.model.transmit.req.IotTelemetryReportReq
import com.brivelix.iot.scale.impl.model.transmit.resp.IotHealthAdviceGuideUrlResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotHealthAdviceResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotMeasurementCreateResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotMeasurementHistoryItemResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotMeasurementLatestResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotPageResp
import com.brivelix.iot.scale.impl.model.transmit.resp.IotTelemetryReportResp

/**
 * 秤测量远端 API 抽象。
 */
internal interface ScaleMeasurementRemoteGateway {
    /**
     * The wrapped type is nullable, so a returned response may carry no created measurement.
     */
    suspend fun createMeasurement(request: IotMeasurementCreateReq): ApiResponse<IotMeasurementCreateResp?>

    /**
     * Unlike createMeasurement, the wrapped telemetry type here is non-null.
     */
    suspend fun reportTelemetry(request: IotTelemetryReportReq): ApiResponse<IotTelemetryReportResp>

    /**
     * startDate and endDate are both nullable, and the result is one IotPageResp page of history
     * items.
     */
    suspend fun measurementPage(
        pageNo: Int,
        pageSize: Int,
        startDate: String?,
        endDate: String?
    ): ApiResponse<IotPageResp<IotMeasurementHistoryItemResp>>

    /**
     * Both deviceId and the wrapped latest measurement are nullable, so callers must handle a
     * response without a measurement.
     */
    suspend fun latestMeasurement(deviceId: String?): ApiResponse<IotMeasurementLatestResp?>

    suspend fun deleteMeasurement(measurementId: Long): ApiResponse<Boolean>

    /**
     * The wrapped advice type is nullable, as it is for healthAdviceGuideUrl below.
     */
    suspend fun evaluateHealthAdvice(request: IotHealthAdviceEvaluateReq): ApiResponse<IotHealthAdviceResp?>

    suspend fun healthAdviceGuideUrl(): ApiResponse<IotHealthAdviceGuideUrlResp?>
}
