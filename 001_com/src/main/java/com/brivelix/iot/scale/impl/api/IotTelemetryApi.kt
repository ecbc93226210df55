/*
 * Retrofit endpoint for posting telemetry reports; requests pass through
 * IotTelemetryBaseUrlInterceptor and IotTelemetrySignInterceptor, as named in @Interceptors.
 */
package com.brivelix.iot.scale.impl.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.iot.api.network.interceptor.IotTelemetryBaseUrlInterceptor
import com.brivelix.iot.api.network.interceptor.IotTelemetrySignInterceptor
import com.brivelix.iot.scale.impl.model.transmit.req.IotTelemetryReportReq
import com.brivelix.iot.scale.impl.model.transmit.resp.IotTelemetryReportResp
import retrofit2.http.Body
import retrofit2.http.POST

/** 遥测上报接口（请求由签名拦截器签名） */
@Interceptors(IotTelemetryBaseUrlInterceptor::class, IotTelemetrySignInterceptor::class)
interface IotTelemetryApi {

    /**
     * Unlike the central API, the response data type is non-nullable here and the path sits under
     * /api/v1.
     */
    @POST("/api/v1/iot/telemetry/report")
    suspend fun reportTelemetry(@Body request: IotTelemetryReportReq): ApiResponse<IotTelemetryReportResp>
}
