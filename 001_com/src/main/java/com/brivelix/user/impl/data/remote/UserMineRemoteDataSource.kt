/*
 * Wraps four Retrofit-style API interfaces (the user API, the feedback API, and the center and
 * tenant APIs) behind suspend methods that return each ApiResponse unchanged. Before calling,
 * several methods normalise their input: they trim strings, turn blank text into null, and convert
 * paging values into string query maps. Browsing history and feedback pages take caller paging.
 * Favorite pages always ask for the first page of 20 items, with a numeric content type code.
 * Logoff, store search and live-book paging instead send request objects. Every API defaults to an
 * ApiFactory instance, and the constructor lets other instances be passed in.
 */
package com.brivelix.user.impl.data.remote

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.user.impl.api.UserMineApi
import com.brivelix.user.impl.api.UserMineFeedbackApi
import com.brivelix.user.impl.api.UserMineTenantApi
import com.brivelix.user.impl.model.domain.UserMineContentTargetType
import com.brivelix.user.impl.model.transmit.req.UserMineBindStoreReq
import com.brivelix.user.impl.model.transmit.req.UserMineFeedbackEvaluateReq
import com.brivelix.user.impl.model.transmit.req.UserMineLiveBookPageReq
import com.brivelix.user.impl.model.transmit.req.UserMineLogoffReq
import com.brivelix.user.impl.model.transmit.req.UserMineSendSmsCodeReq
import com.brivelix.user.impl.model.transmit.req.UserMineStoreListReq
import com.brivelix.user.impl.model.transmit.req.UserMineSubmitFeedbackReq
import com.brivelix.user.impl.model.transmit.req.UserMineTenantAuthReq
import com.brivelix.user.impl.model.transmit.req.UserMineUpdateLiveBookStatusReq
import com.brivelix.user.impl.model.transmit.req.UserMineUpdatePersonalInfoReq
import com.brivelix.user.impl.model.transmit.resp.UserMineArticleResp
import com.brivelix.user.impl.model.transmit.resp.UserMineBrowsingHistoryResp
import com.brivelix.user.impl.model.transmit.resp.UserMineCourseResp
import com.brivelix.user.impl.model.transmit.resp.UserMineDeactivateAssetResp
import com.brivelix.user.impl.model.transmit.resp.UserMineFeedbackDetailResp
import com.brivelix.user.impl.model.transmit.resp.UserMineFeedbackRecordResp
import com.brivelix.user.impl.model.transmit.resp.UserMineLiveBookResp
import com.brivelix.user.impl.model.transmit.resp.UserMineOrderCountResp
import com.brivelix.user.impl.model.transmit.resp.UserMineOssTokenResp
import com.brivelix.user.impl.model.transmit.resp.UserMinePagerResp
import com.brivelix.user.impl.model.transmit.resp.UserMineProductResp
import com.brivelix.user.impl.model.transmit.resp.UserMineProfileResp
import com.brivelix.user.impl.model.transmit.resp.UserMineStoreInfoResp
import com.brivelix.user.impl.model.transmit.resp.UserMineStoreListResp
import com.brivelix.user.impl.model.transmit.resp.UserMineTenantInfoResp
import com.brivelix.user.impl.model.transmit.resp.UserMineVideoResp

/**
 * 用户中心“我的”远程数据源。
 */
internal class UserMineRemoteDataSource(
    private val api: UserMineApi = ApiFactory.create(UserMineApi::class),
    private val feedbackApi: UserMineFeedbackApi = ApiFactory.create(UserMineFeedbackApi::class),
    private val centerTenantApi: UserMineTenantApi.Center = ApiFactory.create(UserMineTenantApi.Center::class),
    private val tenantApi: UserMineTenantApi.Tenant = ApiFactory.create(UserMineTenantApi.Tenant::class),
) {

    /**
     * Uses the user API, while tenantUserInfo below asks the tenant API; both return the same
     * profile type.
     */
    suspend fun getUserInfo(): ApiResponse<UserMineProfileResp> {
        return api.getUserInfo()
    }

    suspend fun tenantUserInfo(): ApiResponse<UserMineProfileResp> {
        return tenantApi.getUserInfo()
    }

    /**
     * Sends the code in the same request type as bindWechat; the two calls differ only in their
     * endpoint and in what they return.
     */
    suspend fun syncWechatInfo(code: String): ApiResponse<UserMineProfileResp> {
        return api.syncWechatInfo(UserMineUpdatePersonalInfoReq(code = code))
    }

    suspend fun bindWechat(code: String): ApiResponse<Any?> {
        return api.bindWechat(UserMineUpdatePersonalInfoReq(code = code))
    }

    suspend fun getOssToken(): ApiResponse<UserMineOssTokenResp> {
        return api.getOssToken()
    }

    suspend fun getLogoffAssets(): ApiResponse<List<UserMineDeactivateAssetResp>> {
        return api.getLogoffAssets()
    }

    /**
     * With no arguments, both fields are sent as null and checkSmsCode is false.
     */
    suspend fun logoff(
        mobile: String? = null,
        code: String? = null,
    ): ApiResponse<Any?> {
        // A blank or whitespace-only mobile is sent as null instead of an empty string; for
        // example, "  " becomes null and " 138 " becomes "138".
        val normalizedMobile = mobile?.trim()?.takeIf { it.isNotBlank() }
        // checkSmsCode is true only when a non-blank code remains after trimming, for example " 1234
        // " becomes "1234" and true, while "  " becomes null and false.
        val normalizedCode = code?.trim()?.takeIf { it.isNotBlank() }
        return api.logoff(
            request = UserMineLogoffReq(
                mobile = normalizedMobile,
                code = normalizedCode,
                checkSmsCode = normalizedCode != null,
            ),
        )
    }

    /**
     * The mobile is trimmed but not checked for blankness, so an empty string is sent as is. The
     * scene is fixed to the logoff scene constant.
     */
    suspend fun sendLogoffSmsCode(mobile: String): ApiResponse<Any?> {
        return api.sendSmsCode(
            request = UserMineSendSmsCodeReq(
                scene = LOGOFF_SMS_SCENE,
                mobile = mobile.trim(),
            ),
        )
    }

    /**
     * Each of the four browsing-history methods uses the same pageNo/pageSize query map and
     * differs only in endpoint and item type.
     */
    suspend fun allBrowsingHistory(
        pageNo: Int,
        pageSize: Int,
    ): ApiResponse<UserMinePagerResp<UserMineBrowsingHistoryResp>> {
        return api.allBrowsingHistory(queries = pageQueries(pageNo, pageSize))
    }

    suspend fun courseBrowsingHistory(
        pageNo: Int,
        pageSize: Int,
    ): ApiResponse<UserMinePagerResp<UserMineCourseResp>> {
        return api.courseBrowsingHistory(queries = pageQueries(pageNo, pageSize))
    }

    suspend fun articleBrowsingHistory(
        pageNo: Int,
        pageSize: Int,
    ): ApiResponse<UserMinePagerResp<UserMineArticleResp>> {
        return api.articleBrowsingHistory(queries = pageQueries(pageNo, pageSize))
    }

    suspend fun videoBrowsingHistory(
        pageNo: Int,
        pageSize: Int,
    ): ApiResponse<UserMinePagerResp<UserMineVideoResp>> {
        return api.videoBrowsingHistory(queries = pageQueries(pageNo, pageSize))
    }

    /**
     * Uses the feedback API, with the same paging query map as browsing history.
     */
    suspend fun feedbackPage(
        pageNo: Int,
        pageSize: Int,
    ): ApiResponse<UserMinePagerResp<UserMineFeedbackRecordResp>> {
        return feedbackApi.feedbackPage(queries = pageQueries(pageNo, pageSize))
    }

    suspend fun feedbackDetail(id: Long): ApiResponse<UserMineFeedbackDetailResp> {
        return feedbackApi.feedbackDetail(id = id)
    }

    suspend fun evaluateFeedback(request: UserMineFeedbackEvaluateReq): ApiResponse<Any?> {
        return feedbackApi.evaluateFeedback(request = request)
    }

    suspend fun submitFeedback(request: UserMineSubmitFeedbackReq): ApiResponse<Any?> {
        return feedbackApi.submitFeedback(request = request)
    }

    /**
     * Takes no paging arguments: favoritePageQueries always fixes page 1 with 20 items, so only
     * the first 20 favorites of each type can be fetched.
     */
    suspend fun courseFavoritePage(): ApiResponse<UserMinePagerResp<UserMineCourseResp>> {
        return api.courseFavoritePage(queries = favoritePageQueries(UserMineContentTargetType.COURSE))
    }

    suspend fun articleFavoritePage(): ApiResponse<UserMinePagerResp<UserMineArticleResp>> {
        return api.articleFavoritePage(queries = favoritePageQueries(UserMineContentTargetType.ARTICLE))
    }

    suspend fun videoFavoritePage(): ApiResponse<UserMinePagerResp<UserMineVideoResp>> {
        return api.videoFavoritePage(queries = favoritePageQueries(UserMineContentTargetType.VIDEO))
    }

    /**
     * Unlike the query-map paging methods, this one passes pageNo, pageSize and status inside a
     * request object.
     */
    suspend fun liveBookPage(
        pageNo: Int,
        pageSize: Int,
        status: Int,
    ): ApiResponse<UserMinePagerResp<UserMineLiveBookResp>> {
        return api.liveBookPage(
            request = UserMineLiveBookPageReq(
                pageNo = pageNo,
                pageSize = pageSize,
                status = status,
            ),
        )
    }

    /**
     * userLiveBookId may be null and is passed through without a check.
     */
    suspend fun updateLiveBookStatus(
        userLiveBookId: String?,
        status: String,
    ): ApiResponse<Boolean> {
        return api.updateLiveBookStatus(
            request = UserMineUpdateLiveBookStatusReq(
                userLiveBookId = userLiveBookId,
                status = status,
            ),
        )
    }

    suspend fun authorizeTenant(
        tenantId: String,
        storeId: String,
    ): ApiResponse<Any?> {
        return centerTenantApi.authorizeTenant(
            request = UserMineTenantAuthReq(
                tenantId = tenantId,
                storeId = storeId,
            ),
        )
    }

    /**
     * The single tenantId goes into the tenantIds parameter, and the response is a list of tenant
     * info.
     */
    suspend fun scannedTenantInfo(
        tenantId: String,
    ): ApiResponse<List<UserMineTenantInfoResp>> {
        return centerTenantApi.tenantInfo(
            tenantIds = tenantId,
        )
    }

    /**
     * Binding a store goes through the tenant API, while authorizeTenant above uses the center
     * API.
     */
    suspend fun bindStore(
        storeId: String,
    ): ApiResponse<Any?> {
        return tenantApi.bindStore(request = UserMineBindStoreReq(storeId = storeId))
    }

    suspend fun userOrderCount(): ApiResponse<UserMineOrderCountResp> {
        return tenantApi.userOrderCount()
    }

    suspend fun userCouponCount(): ApiResponse<Int> {
        return tenantApi.userCouponCount()
    }

    suspend fun storeInfo(storeId: Long): ApiResponse<UserMineStoreInfoResp> {
        return tenantApi.storeInfo(id = storeId)
    }

    suspend fun storeList(
        keyword: String,
        pageNo: Int,
        pageSize: Int,
        latitude: Double? = null,
        longitude: Double? = null,
    ): ApiResponse<UserMinePagerResp<UserMineStoreListResp>> {
        // A blank keyword is sent as a null name, so "  " searches without a name filter while "
        // cafe " searches for "cafe". Latitude and longitude stay null unless given.
        val normalizedKeyword = keyword.trim().takeIf { it.isNotBlank() }
        return tenantApi.storeList(
            request = UserMineStoreListReq(
                pageNo = pageNo,
                pageSize = pageSize,
                name = normalizedKeyword,
                longitude = longitude,
                latitude = latitude,
            ),
        )
    }

    suspend fun productSupplementPage(
        pageNo: Int,
        pageSize: Int,
        userType: Int,
    ): ApiResponse<UserMinePagerResp<UserMineProductResp>> {
        // Adds userType to the paging map; for example, pageNo 2, pageSize 10 and userType 1 give
        // pageNo=2, pageSize=10, userType=1, all as strings.
        return tenantApi.productSupplementPage(
            queries = pageQueries(
                pageNo = pageNo,
                pageSize = pageSize,
            ) + mapOf(
                "userType" to userType.toString(),
            ),
        )
    }

    /**
     * Converts the values to strings without checking them, so zero or negative page values reach
     * the server unchanged.
     */
    private fun pageQueries(
        pageNo: Int,
        pageSize: Int,
    ): Map<String, String> {
        return mapOf(
            "pageNo" to pageNo.toString(),
            "pageSize" to pageSize.toString(),
        )
    }

    /**
     * For ARTICLE this gives pageNo=1, pageSize=20 and contentType=2.
     */
    private fun favoritePageQueries(
        type: UserMineContentTargetType,
    ): Map<String, String> {
        return mapOf(
            "pageNo" to FIRST_PAGE.toString(),
            "pageSize" to FAVORITE_PAGE_SIZE.toString(),
            "contentType" to type.toContentTypeCode().toString(),
        )
    }

    /**
     * The when expression has no else branch, so a new enum entry makes this fail to compile until
     * it is given a code.
     */
    private fun UserMineContentTargetType.toContentTypeCode(): Int {
        return when (this) {
            UserMineContentTargetType.COURSE -> TYPE_COURSE
            UserMineContentTargetType.ARTICLE -> TYPE_ARTICLE
            UserMineContentTargetType.VIDEO -> TYPE_VIDEO
        }
    }

    private companion object {
        const val FIRST_PAGE = 1
        const val FAVORITE_PAGE_SIZE = 20

        /**
         * These codes are sent as strings in the contentType query, course 1, article 2 and video
         * 3.
         */
        const val TYPE_COURSE = 1
        const val TYPE_ARTICLE = 2
        const val TYPE_VIDEO = 3
        const val LOGOFF_SMS_SCENE = "1"
    }
}
