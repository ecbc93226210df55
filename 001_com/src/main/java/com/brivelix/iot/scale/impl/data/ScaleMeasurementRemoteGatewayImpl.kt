/*
 * Implements ScaleMeasurementRemoteGateway by handing each call unchanged to one
 * IotScaleRemoteDataSource and returning its ApiResponse as is. No mapping, caching or error
 * handling happens here, so any failure or null payload reaches the caller exactly as the data
 * source produced it. The data source defaults to a new instance for each gateway, and another
 * instance can be passed in through the constructor.
 */
package com.brivelix.iot.scale.impl.data

import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.iot.scale.impl.data.remote.IotScaleRemoteDataSource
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
 * 秤测量远端 API 的默认实现。
 *
 * 当前只负责把请求转发给数据源。
 */
internal class ScaleMeasurementRemoteGatewayImpl(
    private val remoteDataSource: IotScaleRemoteDataSource = IotScaleRemoteDataSource()
) : ScaleMeasurementRemoteGateway {
    /**
     * Passes the request through and returns a response whose payload may be null.
     */
    override suspend fun createMeasurement(
        request: IotMeasurementCreateReq
    ): ApiResponse<IotMeasurementCreateResp?> {
        return remoteDataSource.createMeasurement(request)
    }

    override suspend fun reportTelemetry(
        request: IotTelemetryReportReq
    ): ApiResponse<IotTelemetryReportResp> {
        return remoteDataSource.reportTelemetry(request)
    }

    /**
     * The arguments go through by position, so the data source's parameters must keep the order
     * pageNo, pageSize, startDate, endDate, or the values will land in the wrong parameters.
     */
    override suspend fun measurementPage(
        pageNo: Int,
        pageSize: Int,
        startDate: String?,
        endDate: String?
    ): ApiResponse<IotPageResp<IotMeasurementHistoryItemResp>> {
        return remoteDataSource.measurementPage(
            pageNo,
            pageSize,
            startDate,
            endDate
        )
    }

    /**
     * A null deviceId is forwarded as null rather than replaced with a default.
     */
    override suspend fun latestMeasurement(
        deviceId: String?
    ): ApiResponse<IotMeasurementLatestResp?> {
        return remoteDataSource.latestMeasurement(deviceId)
    }

    /**
     * The Boolean response is returned without being checked.
     */
    override suspend fun deleteMeasurement(measurementId: Long): ApiResponse<Boolean> {
        return remoteDataSource.deleteMeasurement(measurementId)
    }

    override suspend fun evaluateHealthAdvice(
        request: IotHealthAdviceEvaluateReq
    ): ApiResponse<IotHealthAdviceResp?> {
        return remoteDataSource.evaluateHealthAdvice(request)
    }

    /**
     * Fetches the guide URL remotely only; storing it locally is left to saveHealthAdviceGuideUrl.
     */
    override suspend fun healthAdviceGuideUrl(): ApiResponse<IotHealthAdviceGuideUrlResp?> {
        return remoteDataSource.healthAdviceGuideUrl()
    }
}
