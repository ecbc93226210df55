/*
 * Declares the feedback endpoints: a paged record list, one record's detail, creating feedback and
 * rating it. Unlike UserMineApi, this interface is annotated with the tenant base-URL and tenant
 * auth interceptors, so these paths resolve against the tenant side.
 */
package com.brivelix.user.impl.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.auth.api.network.interceptor.TenantAuthInterceptor
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.routing.TenantBaseUrlInterceptor
import com.brivelix.user.impl.model.transmit.req.UserMineFeedbackEvaluateReq
import com.brivelix.user.impl.model.transmit.req.UserMineSubmitFeedbackReq
import com.brivelix.user.impl.model.transmit.resp.UserMineFeedbackDetailResp
import com.brivelix.user.impl.model.transmit.resp.UserMineFeedbackRecordResp
import com.brivelix.user.impl.model.transmit.resp.UserMinePagerResp
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

@Interceptors(TenantBaseUrlInterceptor::class, TenantAuthInterceptor::class)
internal interface UserMineFeedbackApi {
    @GET("/app-api/member/feedback/page")
    suspend fun feedbackPage(
        @QueryMap queries: Map<String, String>
    ): ApiResponse<UserMinePagerResp<UserMineFeedbackRecordResp>>

    /**
     * The record id is sent as the query parameter id; it is a Long, not a Long?, so a caller must
     * have an id before calling.
     */
    @GET("/app-api/member/feedback/get")
    suspend fun feedbackDetail(
        @Query("id") id: Long
    ): ApiResponse<UserMineFeedbackDetailResp>

    @POST("/app-api/member/feedback/create")
    suspend fun submitFeedback(
        @Body request: UserMineSubmitFeedbackReq
    ): ApiResponse<Any?>

    /**
     * Returns Any?, so callers can rely only on the wrapper's status, not on a payload.
     */
    @POST("/app-api/member/feedback/evaluate")
    suspend fun evaluateFeedback(
        @Body request: UserMineFeedbackEvaluateReq
    ): ApiResponse<Any?>
}
