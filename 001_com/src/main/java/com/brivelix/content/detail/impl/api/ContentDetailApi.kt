/*
 * Declares the Retrofit suspend endpoints for content detail. They fetch video, course and article
 * details and paged collection or recommendation lists, toggle likes and favorites, bump view and
 * share counters, and record browsing history and playback progress. Other endpoints load quick
 * comments and page or post comments. Every call returns an ApiResponse wrapper, and calls that
 * record an action type its data as Any?, so callers get no typed payload back. The @Interceptors
 * annotation names a base URL interceptor and an auth interceptor for the whole interface. Paths
 * start with a slash, so Retrofit resolves them against the base URL's host rather than its path.
 * Paged calls take a free-form string query map, so parameter names and page numbering come from
 * the caller and are not checked here.
 */
package com.brivelix.content.detail.impl.api

import com.brivelix.architecture.network.annotation.Interceptors
import com.brivelix.auth.api.network.interceptor.CentralAuthInterceptor
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import com.brivelix.content.detail.impl.model.transmit.req.ContentCommentCreateReq
import com.brivelix.content.detail.impl.model.transmit.req.ContentInteractionReq
import com.brivelix.content.detail.impl.model.transmit.req.CourseVideoProgressReq
import com.brivelix.content.detail.impl.model.transmit.req.CreateBrowsingHistoryReq
import com.brivelix.content.detail.impl.model.transmit.req.VideoProgressReq
import com.brivelix.content.detail.impl.model.transmit.resp.ArticleDetailResp
import com.brivelix.content.detail.impl.model.transmit.resp.CommentResp
import com.brivelix.content.detail.impl.model.transmit.resp.ContentDetailPagerResp
import com.brivelix.content.detail.impl.model.transmit.resp.CourseDetailResp
import com.brivelix.content.detail.impl.model.transmit.resp.CourseRecommendResp
import com.brivelix.content.detail.impl.model.transmit.resp.QuickCommentResp
import com.brivelix.content.detail.impl.model.transmit.resp.VideoDetailResp

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 内容详情服务端接口定义。
 */
@Interceptors(CentralBaseUrlInterceptor::class, CentralAuthInterceptor::class)
interface ContentDetailApi {

    // ========== 视频 ==========

    @GET("/app-api/phoenix1/promotion/video/get")
    suspend fun getVideoDetail(@Query("id") id: Long): ApiResponse<VideoDetailResp>

    /**
     * 视频分集分页列表。
     */
    @GET("/app-api/phoenix1/promotion/video/collection-page")
    suspend fun getVideoCollectionPage(
        @QueryMap queries: Map<String, String>
    ): ApiResponse<ContentDetailPagerResp<VideoDetailResp>>

    // ========== 课程 ==========

    @GET("/app-api/phoenix1/promotion/course/get")
    suspend fun getCourseDetail(@Query("id") id: Long): ApiResponse<CourseDetailResp>

    /**
     * 课程推荐分页列表。
     */
    @GET("/app-api/phoenix1/promotion/course/recommend-page")
    suspend fun getCourseRecommendPage(
        @QueryMap queries: Map<String, String>
    ): ApiResponse<ContentDetailPagerResp<CourseRecommendResp>>

    // ========== 文章 ==========

    @GET("/app-api/phoenix1/promotion/article/get")
    suspend fun getArticleDetail(@Query("id") id: Long): ApiResponse<ArticleDetailResp>

    /**
     * 文章推荐分页列表。
     */
    @GET("/app-api/phoenix1/promotion/article/recommend-page")
    suspend fun getArticleRecommendPage(
        @QueryMap queries: Map<String, String>
    ): ApiResponse<ContentDetailPagerResp<ArticleDetailResp>>

    /** 文章合辑分页列表。 */
    @GET("/app-api/phoenix1/promotion/article/collection-page")
    suspend fun getArticleCollectionPage(
        @QueryMap queries: Map<String, String>
    ): ApiResponse<ContentDetailPagerResp<ArticleDetailResp>>

    // ========== 内容交互 ==========

    @POST("/app-api/phoenix1/promotion/content-action/doLike")
    suspend fun toggleLike(@Body request: ContentInteractionReq): ApiResponse<Any?>

    /**
     * Takes the same ContentInteractionReq body type as toggleLike but posts to the favorite
     * route, so the request body alone does not say which action is meant.
     */
    @POST("/app-api/phoenix1/promotion/content-action/favorite")
    suspend fun toggleCollect(@Body request: ContentInteractionReq): ApiResponse<Any?>

    /**
     * Bumps a video's browse count through a GET with the query parameter id, not a POST.
     */
    @GET("/app-api/phoenix1/promotion/video/add-browse-count")
    suspend fun addVideoBrowseCount(@Query("id") id: Long): ApiResponse<Any?>

    /**
     * This counter uses the query name courseId, unlike the video and article counters, which use
     * id. Renaming the Kotlin parameter is harmless, but the annotation string must stay as it is.
     */
    @GET("/app-api/phoenix1/promotion/course/count")
    suspend fun addCourseViewCount(@Query("courseId") courseId: Long): ApiResponse<Any?>

    /**
     * Article browse counter, with the same id query shape as the video one.
     */
    @GET("/app-api/phoenix1/promotion/article/add-browse-count")
    suspend fun addArticleBrowseCount(@Query("id") id: Long): ApiResponse<Any?>

    /**
     * Both values travel in the URL query even though this is a POST with no body. contentType is
     * an Int here, not one of the string codes in ContentDetailContentType, so callers must pass a
     * numeric code.
     */
    @POST("/app-api/phoenix1/promotion/content-counter/increment-share")
    suspend fun addShareCount(
        @Query("contentId") contentId: Long,
        @Query("contentType") contentType: Int
    ): ApiResponse<Any?>

    // ========== 浏览历史 ==========

    @POST("/app-api/phoenix1/promotion/browsing-history/create")
    suspend fun createBrowsingHistory(@Body request: CreateBrowsingHistoryReq): ApiResponse<Any?>

    /**
     * Course playback progress goes to its own route with its own request type, separate from
     * reportVideoProgress.
     */
    @POST("/app-api/phoenix1/promotion/course-video-his/progress")
    suspend fun reportCourseVideoProgress(@Body request: CourseVideoProgressReq): ApiResponse<Any?>

    /**
     * Progress for plain videos, posted as a VideoProgressReq body.
     */
    @POST("/app-api/phoenix1/promotion/video-his/progress")
    suspend fun reportVideoProgress(@Body request: VideoProgressReq): ApiResponse<Any?>

    // ========== 快捷评论 ==========

    @GET("/app-api/phoenix1/promotion/quick-comment/list")
    suspend fun getQuickComments(@Query("contentType") contentType: Int): ApiResponse<List<QuickCommentResp>>

    // ========== 评论 ==========

    /**
     * 分页查询内容评论列表。
     * 服务端路由：GET /app-api/phoenix1/promotion/content-comment/page
     */
    @GET("/app-api/phoenix1/promotion/content-comment/page")
    suspend fun getCommentPage(
        @QueryMap queries: Map<String, String>
    ): ApiResponse<ContentDetailPagerResp<CommentResp>>

    /**
     * 发表内容评论/回复。
     * 服务端路由：POST /app-api/phoenix1/promotion/content-comment/create
     */
    @POST("/app-api/phoenix1/promotion/content-comment/create")
    suspend fun createComment(@Body request: ContentCommentCreateReq): ApiResponse<Any?>
}
