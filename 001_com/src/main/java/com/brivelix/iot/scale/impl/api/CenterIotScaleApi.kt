/*
 * Retrofit suspend endpoints for measurement upload and history, reports, health advice, indicator
 * config and the member profile. Each request passes through the two interceptor classes named in
 * @Interceptors, and every response comes wrapped in ApiResponse, whose data is nullable for most
 * single-object calls. Paths start with "/", so Retrofit resolves them from the root of the base
 * URL's host.
 */
package com.brivelix.iot.scale.impl.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.auth.api.network.interceptor.CentralAuthInterceptor
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import com.brivelix.iot.scale.impl.model.transmit.req.IotHealthAdviceEvaluateReq
import com.brivelix.iot.scale.impl.model.transmit.req.IotMeasurementCreateReq
import com.brivelix.iot.scale.impl.model.transmit.req.IotMemberSaveReq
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
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** 体测上报、历史分页、报告趋势、健康建议与成员档案接口 */
@Interceptors(CentralBaseUrlInterceptor::class, CentralAuthInterceptor::class)
interface CenterIotScaleApi {

    @POST("/app-api/ylsh/iot/measurements")
    suspend fun createMeasurement(@Body request: IotMeasurementCreateReq): ApiResponse<IotMeasurementCreateResp?>

    @POST("/app-api/ylsh/iot/health-advice/evaluate")
    suspend fun evaluateHealthAdvice(@Body request: IotHealthAdviceEvaluateReq): ApiResponse<IotHealthAdviceResp?>

    /**
     * Takes no parameters; the guide URL comes back in the response data.
     */
    @GET("/app-api/ylsh/iot/health-advice/guide-url")
    suspend fun healthAdviceGuideUrl(): ApiResponse<IotHealthAdviceGuideUrlResp?>

    /**
     * A null deviceId leaves the query parameter out entirely.
     */
    @GET("/app-api/ylsh/iot/measurements/latest")
    suspend fun latestMeasurement(@Query("deviceId") deviceId: String?): ApiResponse<IotMeasurementLatestResp?>

    /**
     * measurementId is placed into the path; the response data is a Boolean.
     */
    @DELETE("/app-api/ylsh/iot/measurements/{measurementId}")
    suspend fun deleteMeasurement(@Path("measurementId") measurementId: Long): ApiResponse<Boolean>

    /**
     * pageNo and pageSize are always sent; the date bounds are left out unless given.
     */
    @GET("/app-api/ylsh/iot/measurements/page")
    suspend fun measurementPage(
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int,
        @Query("startDate") startDate: String? = null,
        @Query("endDate") endDate: String? = null,
    ): ApiResponse<IotPageResp<IotMeasurementHistoryItemResp>>

    @GET("/app-api/ylsh/iot/reports/summary")
    suspend fun reportSummary(): ApiResponse<IotReportSummaryResp?>

    /**
     * period and indicators are sent as given strings; their format is not checked here.
     */
    @GET("/app-api/ylsh/iot/reports/trend")
    suspend fun reportTrend(
        @Query("period") period: String,
        @Query("indicators") indicators: String,
    ): ApiResponse<IotReportTrendResp?>

    /**
     * Sends indicatorType 7 unless the caller passes another value.
     */
    @GET("/app-api/health/indicators/config")
    suspend fun indicatorConfig(@Query("indicatorType") indicatorType: Int = 7): ApiResponse<List<IotIndicatorConfigResp>>

    @GET("/app-api/health/members/detail")
    suspend fun memberDetail(): ApiResponse<IotMemberDetailResp?>

    /**
     * Create and update share IotMemberSaveReq; both return a Long in the response data.
     */
    @POST("/app-api/health/members")
    suspend fun createMember(@Body request: IotMemberSaveReq): ApiResponse<Long>

    /**
     * memberId fills the {id} path segment.
     */
    @PUT("/app-api/health/members/{id}")
    suspend fun updateMember(@Path("id") memberId: Long, @Body request: IotMemberSaveReq): ApiResponse<Long>
}
