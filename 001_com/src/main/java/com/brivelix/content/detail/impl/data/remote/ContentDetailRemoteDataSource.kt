/*
 * Wraps each content-detail endpoint of ContentDetailApi in a suspend method, covering articles,
 * videos, courses, comments, counters, browsing history and playback progress. Most methods send
 * their request through retryApi, which retries network failures and a fixed set of HTTP status
 * codes with a growing pause between attempts. toggleLike, toggleCollect and createComment call
 * the api directly, so each of them is attempted only once and any failure goes straight to the
 * caller. Paged loaders pack their arguments into a map of strings before the call.
 */
package com.brivelix.content.detail.impl.data.remote

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.content.detail.impl.api.ContentDetailApi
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
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import retrofit2.HttpException

/**
 * 内容详情远程数据源。
 */
class ContentDetailRemoteDataSource(
    private val api: ContentDetailApi = ApiFactory.create(ContentDetailApi::class),
) {

    private companion object {
        private const val TAG = "ContentDetailRemote"
        /**
         * Counts total attempts, including the first one, not extra retries after it.
         */
        private const val MAX_RETRY_COUNT = 3
        /**
         * Base pause that retryApi multiplies by the attempt number, so pauses grow linearly: 300
         * ms after the first failure and 600 ms after the second.
         */
        private const val RETRY_DELAY_MILLIS = 300L
        private const val HTTP_TOO_MANY_REQUESTS = 429
        private const val HTTP_BAD_GATEWAY = 502
        private const val HTTP_SERVICE_UNAVAILABLE = 503
        private const val HTTP_GATEWAY_TIMEOUT = 504
        /**
         * Adding a code here makes every call in this class that goes through retryApi retry on it,
         * including the count calls.
         */
        private val RETRYABLE_HTTP_CODES = setOf(
            HTTP_TOO_MANY_REQUESTS,
            HTTP_BAD_GATEWAY,
            HTTP_SERVICE_UNAVAILABLE,
            HTTP_GATEWAY_TIMEOUT
        )
    }

    /**
     * 加载文章详情。
     */
    suspend fun getArticleDetail(articleId: Long): ApiResponse<ArticleDetailResp> =
        retryApi("article_detail") { api.getArticleDetail(articleId) }

    /**
     * 加载文章合集。
     */
    suspend fun getArticleCollectionPage(
        articleId: Long,
        pageNo: Int,
        pageSize: Int,
    ): ApiResponse<ContentDetailPagerResp<ArticleDetailResp>> =
        retryApi("article_collection_page") {
            // Every value is turned into a string because the api takes the query as a map of
            // strings. The article's id is sent under the key "id".
            api.getArticleCollectionPage(
                mapOf(
                    "id" to articleId.toString(),
                    "pageNo" to pageNo.toString(),
                    "pageSize" to pageSize.toString(),
                )
            )
        }

    /**
     * 加载文章推荐。
     */
    suspend fun getArticleRecommendPage(
        articleId: Long,
        pageNo: Int,
        pageSize: Int,
    ): ApiResponse<ContentDetailPagerResp<ArticleDetailResp>> =
        retryApi("article_recommend_page") {
            // The map has the same shape as the collection page, so one set of keys serves both
            // article lists.
            api.getArticleRecommendPage(
                mapOf(
                    "id" to articleId.toString(),
                    "pageNo" to pageNo.toString(),
                    "pageSize" to pageSize.toString(),
                )
            )
        }

    /**
     * 文章浏览量 +1。
     */
    suspend fun addArticleBrowseCount(articleId: Long): ApiResponse<Any?> =
        retryApi("article_add_browse_count") { api.addArticleBrowseCount(articleId) }

    /**
     * 加载视频详情。
     */
    suspend fun getVideoDetail(videoId: Long): ApiResponse<VideoDetailResp> =
        retryApi("video_detail") { api.getVideoDetail(videoId) }

    /**
     * 视频浏览量 +1。
     */
    suspend fun addVideoBrowseCount(videoId: Long): ApiResponse<Any?> =
        retryApi("video_add_browse_count") { api.addVideoBrowseCount(videoId) }

    /**
     * 加载课程详情。
     */
    suspend fun getCourseDetail(courseId: Long): ApiResponse<CourseDetailResp> =
        retryApi("course_detail") { api.getCourseDetail(courseId) }

    /**
     * 课程浏览量 +1。
     */
    suspend fun addCourseViewCount(courseId: Long): ApiResponse<Any?> =
        retryApi("course_add_view_count") { api.addCourseViewCount(courseId) }

    /**
     * 加载课程推荐。
     */
    suspend fun getCourseRecommendPage(
        courseId: Long,
        pageNo: Int,
        pageSize: Int,
    ): ApiResponse<ContentDetailPagerResp<CourseRecommendResp>> =
        retryApi("course_recommend_page") {
            // The course id is sent under "id", like the article pages.
            api.getCourseRecommendPage(
                mapOf(
                    "id" to courseId.toString(),
                    "pageNo" to pageNo.toString(),
                    "pageSize" to pageSize.toString(),
                )
            )
        }

    /**
     * 加载视频合集。
     */
    suspend fun getVideoCollectionPage(
        collectionId: Long,
        pageNo: Int,
        pageSize: Int,
    ): ApiResponse<ContentDetailPagerResp<VideoDetailResp>> =
        retryApi("video_collection_page") {
            // Unlike the other paged calls, the key here is "collectionId" rather than "id".
            api.getVideoCollectionPage(
                mapOf(
                    "collectionId" to collectionId.toString(),
                    "pageNo" to pageNo.toString(),
                    "pageSize" to pageSize.toString(),
                )
            )
        }

    /**
     * 切换点赞状态。
     */
    suspend fun toggleLike(request: ContentInteractionReq): ApiResponse<Any?> =
        api.toggleLike(request)

    /**
     * 切换收藏状态。
     */
    suspend fun toggleCollect(request: ContentInteractionReq): ApiResponse<Any?> =
        api.toggleCollect(request)

    /**
     * 分享次数 +1。
     */
    suspend fun addShareCount(contentId: Long, contentType: Int): ApiResponse<Any?> =
        retryApi("content_add_share_count") { api.addShareCount(contentId, contentType) }

    /**
     * 加载快捷评论。
     */
    suspend fun getQuickComments(contentType: Int): ApiResponse<List<QuickCommentResp>> =
        retryApi("quick_comment_list") { api.getQuickComments(contentType) }

    /**
     * 发布评论。
     */
    suspend fun createComment(request: ContentCommentCreateReq): ApiResponse<Any?> =
        api.createComment(request)

    /**
     * 加载评论列表。
     */
    suspend fun getCommentPage(
        contentId: Long,
        contentType: Int,
        pageNo: Int,
        pageSize: Int,
    ): ApiResponse<ContentDetailPagerResp<CommentResp>> =
        retryApi("content_comment_page") {
            // The content is identified by both contentId and contentType, so the same call serves
            // every content kind.
            api.getCommentPage(
                mapOf(
                    "contentId" to contentId.toString(),
                    "contentType" to contentType.toString(),
                    "pageNo" to pageNo.toString(),
                    "pageSize" to pageSize.toString(),
                )
            )
        }

    /**
     * 创建浏览历史。
     */
    suspend fun createBrowsingHistory(contentId: Long, contentType: Int): ApiResponse<Any?> =
        retryApi("browsing_history_create") {
            // contentType is passed first and the id is passed as a string, matching the order of
            // CreateBrowsingHistoryReq's constructor parameters.
            api.createBrowsingHistory(
                CreateBrowsingHistoryReq(
                    contentType,
                    contentId.toString()
                )
            )
        }

    /**
     * 上报视频进度。
     */
    suspend fun reportVideoProgress(request: VideoProgressReq): ApiResponse<Any?> =
        retryApi("video_progress") { api.reportVideoProgress(request) }

    /**
     * 上报课程视频进度。
     */
    suspend fun reportCourseVideoProgress(request: CourseVideoProgressReq): ApiResponse<Any?> =
        retryApi("course_video_progress") { api.reportCourseVideoProgress(request) }

    /**
     * 对可重试的失败执行最多 3 次尝试。
     */
    private suspend fun <T> retryApi(
        name: String,
        block: suspend () -> ApiResponse<T>,
    ): ApiResponse<T> {
        // Remembers the most recent failure so the final throw can rethrow it once every attempt
        // has failed on a retryable error.
        var lastError: Exception? = null
        // attempt runs 0, 1, 2 and is 0-based, which is why the log and the delay add 1 to it.
        repeat(MAX_RETRY_COUNT) { attempt ->
            try {
                // Because repeat is inline, this returns from retryApi itself, ending the loop on
                // the first success.
                return block()
            } catch (e: CancellationException) {
                // Cancellation is rethrown before the general catch so that a cancelled coroutine
                // is neither retried nor logged as an api failure.
                throw e
            } catch (e: Exception) {
                lastError = e
                // A non-retryable error is thrown at once, on any attempt, without logging or
                // delay.
                if (!shouldRetry(e)) throw e
                val level = QuillLevel.WARN
                // Writers are looked up first so that the message is only built when some writer
                // accepts WARN for this tag.
                val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
                if (writers.isNotEmpty()) {
                    // If building the message throws, that throwable is published in place of the
                    // message and message becomes null, so nothing else is logged for this
                    // attempt.
                    val message = try {
                        "Content detail api retry: name=$name, attempt=${attempt + 1}"
                    } catch (t: Throwable) {
                        Quill.publish(
                            writers,
                            level,
                            TAG,
                            Quill.preserveOriginalThrowable(t, null),
                            Quill.messageSupplierFailureMessage(null)
                        )
                        null
                    }
                    if (message != null) {
                        Quill.publish(writers, level, TAG, null, message)
                    }
                }
                // No pause follows the last attempt, because the loop ends right after it. For
                // example, failures on all three attempts wait 300 ms and then 600 ms before
                // rethrowing.
                if (attempt < MAX_RETRY_COUNT - 1) {
                    delay(RETRY_DELAY_MILLIS * (attempt + 1))
                }
            }
        }
        // After three retryable failures lastError holds the third exception, which reaches the
        // caller unchanged.
        throw lastError ?: IllegalStateException("Content detail api failed: $name")
    }

    /**
     * IOException covers transport failures. An HttpException is retried only when its status is
     * in RETRYABLE_HTTP_CODES, and any other exception type is never retried.
     */
    private fun shouldRetry(e: Throwable): Boolean =
        e is IOException || (e is HttpException && e.code() in RETRYABLE_HTTP_CODES)
}
