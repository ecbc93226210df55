/*
 * Declares the Retrofit suspend calls behind the user's own area: profile and upload token, WeChat
 * binding and sync, SMS codes and account deactivation, live bookings, and paged browsing history
 * and favorites by content type. The central base-URL and central auth interceptors are attached
 * once at interface level, so every path here is written relative to that routing. Each call
 * returns an ApiResponse wrapper, and paged calls wrap UserMinePagerResp of their item type,
 * taking paging input either as a POST body or as a query map.
 */
package com.brivelix.user.impl.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.auth.api.network.interceptor.CentralAuthInterceptor
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import com.brivelix.user.impl.model.transmit.req.UserMineLiveBookPageReq
import com.brivelix.user.impl.model.transmit.req.UserMineLogoffReq
import com.brivelix.user.impl.model.transmit.req.UserMineSendSmsCodeReq
import com.brivelix.user.impl.model.transmit.req.UserMineUpdateLiveBookStatusReq
import com.brivelix.user.impl.model.transmit.req.UserMineUpdatePersonalInfoReq
import com.brivelix.user.impl.model.transmit.resp.UserMineArticleResp
import com.brivelix.user.impl.model.transmit.resp.UserMineBrowsingHistoryResp
import com.brivelix.user.impl.model.transmit.resp.UserMineCourseResp
import com.brivelix.user.impl.model.transmit.resp.UserMineDeactivateAssetResp
import com.brivelix.user.impl.model.transmit.resp.UserMineLiveBookResp
import com.brivelix.user.impl.model.transmit.resp.UserMineOssTokenResp
import com.brivelix.user.impl.model.transmit.resp.UserMinePagerResp
import com.brivelix.user.impl.model.transmit.resp.UserMineProfileResp
import com.brivelix.user.impl.model.transmit.resp.UserMineVideoResp
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * These interceptors apply to the whole interface, so a new method added here is routed centrally;
 * a call that needs tenant routing belongs in a tenant-annotated interface such as
 * UserMineFeedbackApi.
 */
@Interceptors(CentralBaseUrlInterceptor::class, CentralAuthInterceptor::class)
internal interface UserMineApi {

    /**
     * Takes no arguments, so nothing in the call itself names the user whose profile is returned.
     */
    @GET("/app-api/phoenix1/usercenter/tenant-user/get")
    suspend fun getUserInfo(
    ): ApiResponse<UserMineProfileResp>

    /**获取oss上传token*/
    @GET("/app-api/brivelixApp/common/getOssToken")
    suspend fun getOssToken(
    ): ApiResponse<UserMineOssTokenResp>

    /**
     * Shares the UserMineUpdatePersonalInfoReq body with syncWechatInfo, but returns Any?, so only
     * the wrapper's status is meaningful; syncWechatInfo returns a profile instead.
     */
    @POST("/app-api/phoenix1/usercenter/center-user/mobile-bind-wx")
    suspend fun bindWechat(
        @Body request: UserMineUpdatePersonalInfoReq
    ): ApiResponse<Any?>

    @POST("/app-api/phoenix1/usercenter/center-user/sync-wx-info")
    suspend fun syncWechatInfo(
        @Body request: UserMineUpdatePersonalInfoReq
    ): ApiResponse<UserMineProfileResp>

    /**
     * The path comes from a companion constant, so other code can refer to this exact path by
     * name.
     */
    @POST(SEND_SMS_CODE_PATH)
    suspend fun sendSmsCode(
        @Body request: UserMineSendSmsCodeReq
    ): ApiResponse<Any?>

    @POST(LOGOFF_PATH)
    suspend fun logoff(
        @Body request: UserMineLogoffReq
    ): ApiResponse<Any?>

    /**
     * Deactivation assets come back as a plain list, not a page.
     */
    @GET(LOGOFF_ASSET_PATH)
    suspend fun getLogoffAssets(
    ): ApiResponse<List<UserMineDeactivateAssetResp>>

    /**
     * Paging input travels in a POST body here, whereas the history and favorite pages below take
     * a query map.
     */
    @POST("/app-api/phoenix1/usercenter/center-user-live-book/page")
    suspend fun liveBookPage(
        @Body request: UserMineLiveBookPageReq
    ): ApiResponse<UserMinePagerResp<UserMineLiveBookResp>>

    @POST("/app-api/phoenix1/usercenter/center-user-live-book/status")
    suspend fun updateLiveBookStatus(
        @Body request: UserMineUpdateLiveBookStatusReq
    ): ApiResponse<Boolean>

    /**
     * Each map entry becomes one query parameter, and values are Strings, so page numbers and
     * sizes must be converted before the call.
     */
    @GET("/app-api/phoenix1/promotion/browsing-history/article-page")
    suspend fun articleBrowsingHistory(
        @QueryMap queries: Map<String, String>
    ): ApiResponse<UserMinePagerResp<UserMineArticleResp>>

    @GET("/app-api/phoenix1/promotion/browsing-history/course-page")
    suspend fun courseBrowsingHistory(
        @QueryMap queries: Map<String, String>
    ): ApiResponse<UserMinePagerResp<UserMineCourseResp>>

    @GET("/app-api/phoenix1/promotion/browsing-history/video-page")
    suspend fun videoBrowsingHistory(
        @QueryMap queries: Map<String, String>
    ): ApiResponse<UserMinePagerResp<UserMineVideoResp>>

    /**
     * The mixed history page uses its own item type, UserMineBrowsingHistoryResp, rather than one
     * of the per-type responses.
     */
    @GET("/app-api/phoenix1/promotion/browsing-history/all-page-v2")
    suspend fun allBrowsingHistory(
        @QueryMap queries: Map<String, String>
    ): ApiResponse<UserMinePagerResp<UserMineBrowsingHistoryResp>>

    @GET("/app-api/phoenix1/promotion/content-favorite/article-page")
    suspend fun articleFavoritePage(
        @QueryMap queries: Map<String, String>
    ): ApiResponse<UserMinePagerResp<UserMineArticleResp>>

    @GET("/app-api/phoenix1/promotion/content-favorite/video-page")
    suspend fun videoFavoritePage(
        @QueryMap queries: Map<String, String>
    ): ApiResponse<UserMinePagerResp<UserMineVideoResp>>

    @GET("/app-api/phoenix1/promotion/content-favorite/course-page")
    suspend fun courseFavoritePage(
        @QueryMap queries: Map<String, String>
    ): ApiResponse<UserMinePagerResp<UserMineCourseResp>>

    companion object {
        const val LOGOFF_PATH = "/app-api/phoenix1/usercenter/center-user/deactivate-v2"
        const val SEND_SMS_CODE_PATH = "/app-api/phoenix1/usercenter/center-user/send-sms-code"
        const val LOGOFF_ASSET_PATH = "/app-api/phoenix1/usercenter/center-user/get-deactivate-asset"
    }
}
