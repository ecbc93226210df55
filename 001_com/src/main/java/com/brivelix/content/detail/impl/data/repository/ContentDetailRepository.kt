/*
 * Wraps the content-detail remote data source and turns each raw ApiResponse into a Kotlin Result
 * that the detail screens can consume. Every network call goes through executeRemoteRequest, which
 * catches transport exceptions (but rethrows cancellation) and returns Result.failure with a
 * default message. Each caller then folds that result: response code 0 means success, and any
 * other code becomes an IllegalStateException carrying the server message or the same default.
 * Detail loads map the payload into UI state or models through the mapper extensions, while
 * reporting and interaction calls reduce the response to Result<Unit> through toUnitResult.
 * Article, course and video are told apart only by the integer content type constants in the
 * companion object.
 */
package com.brivelix.content.detail.impl.data.repository

import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.content.detail.impl.data.remote.ContentDetailRemoteDataSource
import com.brivelix.content.detail.impl.mapper.toArticleCollectionItemUiModel
import com.brivelix.content.detail.impl.mapper.toArticleDetailUiState
import com.brivelix.content.detail.impl.mapper.toArticleRecommendUiModel
import com.brivelix.content.detail.impl.mapper.toArticleVideoItemUiModels
import com.brivelix.content.detail.impl.mapper.toCourseDetailUiState
import com.brivelix.content.detail.impl.mapper.toCourseRecommendUiModel
import com.brivelix.content.detail.impl.mapper.toVideoItemUiModel
import com.brivelix.content.detail.impl.model.state.ArticleDetailUiState
import com.brivelix.content.detail.impl.model.state.CourseDetailUiState
import com.brivelix.content.detail.impl.model.state.CourseRecommendUiModel
import com.brivelix.content.detail.impl.model.state.VideoItemUiModel
import com.brivelix.content.detail.impl.model.transmit.req.ContentCommentCreateReq
import com.brivelix.content.detail.impl.model.transmit.req.ContentInteractionReq
import com.brivelix.content.detail.impl.model.transmit.req.CourseVideoProgressReq
import com.brivelix.content.detail.impl.model.transmit.req.VideoProgressReq
import com.brivelix.content.detail.impl.model.transmit.resp.CommentResp
import com.brivelix.content.detail.impl.model.transmit.resp.QuickCommentResp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Stateless apart from the injected data source, so one instance can serve concurrent calls. The
 * default argument builds its own ContentDetailRemoteDataSource; tests or other callers can pass a
 * different one.
 */
class ContentDetailRepository(
    internal val remoteDataSource: ContentDetailRemoteDataSource = ContentDetailRemoteDataSource()
) {
    /** 加载文章详情。 */
    suspend fun loadArticle(articleId: Long): Result<ArticleDetailUiState> {
        // Checks three outcomes in order. A thrown request is already a failure with the default
        // message. Code 0 with null data fails with its own message. Any other code fails with the
        // server message, or the default if that message is null.
        return executeRemoteRequest("文章加载失败") { remoteDataSource.getArticleDetail(articleId) }
            .fold(
                onSuccess = { response ->
                    when (response.code) {
                        0 -> {
                            val data = response.data ?: return Result.failure(IllegalStateException("文章内容为空"))
                            Result.success(data.toArticleDetailUiState(articleId))
                        }
                        else -> Result.failure(IllegalStateException(response.message ?: "文章加载失败"))
                    }
                },
                onFailure = { throwable -> Result.failure(throwable) }
            )
    }

    /**
     * Runs the article, collection, recommendation and (when interactions are on) comment requests
     * concurrently; only the article decides success, the other sections stay empty on failure.
     */
    suspend fun loadArticleBundle(articleId: Long, includeCollection: Boolean): Result<ArticleDetailBundle> {
        return try {
            // coroutineScope binds any coroutines the helper starts with async to this call. The
            // call returns only after those children complete, and an exception escaping the scope
            // reaches the catch below.
            coroutineScope { ContentDetailRepositoryLoadArticleBundle2(includeCollection, articleId, this@ContentDetailRepository).invoke(this) }
        } catch (e: Exception) {
            // CancellationException is a subclass of Exception and so is caught here too.
            // toUserFacingException rethrows it instead of wrapping it, so cancelling the caller
            // still cancels the load.
            Result.failure(e.toUserFacingException("文章加载失败"))
        }
    }

    /**
     * Fetches one page of ARTICLE_COLLECTION_PAGE_SIZE (20) items for the given 1-based pageNo.
     * Entries whose mapper returns null are dropped, so a page can hold fewer than 20 items even
     * when more pages exist.
     */
    suspend fun loadMoreArticleCollection(articleId: Long, pageNo: Int): Result<ArticleCollectionPage> {
        return executeRemoteRequest("Article collection load failed") {
            remoteDataSource.getArticleCollectionPage(
                articleId = articleId,
                pageNo = pageNo,
                pageSize = ARTICLE_COLLECTION_PAGE_SIZE
            )
        }.fold(
            onSuccess = { response ->
                when (response.code) {
                    // total is taken from the server as-is, not from the filtered list. For
                    // example, total 45 with 3 unmappable entries on page 1 yields 17 items and
                    // total 45. Null data gives an empty list and total 0 rather than a failure.
                    0 -> Result.success(
                        ArticleCollectionPage(
                            items = response.data?.list.orEmpty().mapNotNull { resp -> resp.toArticleCollectionItemUiModel() },
                            total = response.data?.total ?: 0
                        )
                    )
                    else -> Result.failure(IllegalStateException(response.message ?: "Article collection load failed"))
                }
            },
            onFailure = { throwable -> Result.failure(throwable) }
        )
    }

    suspend fun loadSingleVideo(videoId: Long): Result<VideoItemUiModel> {
        return executeRemoteRequest("视频加载失败") { remoteDataSource.getVideoDetail(videoId) }
            .fold(
                onSuccess = { response ->
                    when (response.code) {
                        0 -> {
                            val data = response.data ?: return Result.failure(IllegalStateException("视频内容为空"))
                            // Two separate failure messages let the screen tell apart a missing
                            // payload and a payload the mapper rejects by returning null.
                            val video = data.toVideoItemUiModel()
                                ?: return Result.failure(IllegalStateException("视频地址为空"))
                            Result.success(video)
                        }
                        else -> Result.failure(IllegalStateException(response.message ?: "视频加载失败"))
                    }
                },
                onFailure = { throwable -> Result.failure(throwable) }
            )
    }

    suspend fun loadArticleVideo(articleId: Long): Result<ArticleVideoBundle> {
        // Calls the same detail endpoint as loadArticle, then keeps only articles that pass the
        // video checks below.
        return executeRemoteRequest("文章视频加载失败") { remoteDataSource.getArticleDetail(articleId) }
            .fold(
                onSuccess = { response ->
                    when (response.code) {
                        0 -> {
                            val article = response.data ?: return Result.failure(IllegalStateException("文章视频内容为空"))
                            // The checks run in a fixed order: null data, then a non-video
                            // article, then an article with no playable videos. Each case returns
                            // early with its own message.
                            if (!article.isVideoType()) {
                                return Result.failure(IllegalStateException("文章不是视频类型"))
                            }
                            val videos = article.toArticleVideoItemUiModels(articleId)
                            if (videos.isEmpty()) {
                                return Result.failure(IllegalStateException("文章暂无可播放视频"))
                            }
                            Result.success(
                                ArticleVideoBundle(
                                    articleId = article.id ?: articleId,
                                    title = article.title.orEmpty().ifBlank { "文章视频" },
                                    collectionTitle = article.collectionTitle,
                                    autoPlay = article.isAutoPlay(),
                                    videos = videos
                                )
                            )
                        }
                        else -> Result.failure(IllegalStateException(response.message ?: "文章视频加载失败"))
                    }
                },
                onFailure = { throwable -> Result.failure(throwable) }
            )
    }

    /** 加载课程详情。 */
    suspend fun loadCourse(courseId: Long): Result<CourseDetailUiState> {
        return executeRemoteRequest("课程加载失败") { remoteDataSource.getCourseDetail(courseId) }
            .fold(
                onSuccess = { response ->
                    when (response.code) {
                        0 -> {
                            val data = response.data ?: return Result.failure(IllegalStateException("课程内容为空"))
                            Result.success(data.toCourseDetailUiState(courseId))
                        }
                        else -> Result.failure(IllegalStateException(response.message ?: "课程加载失败"))
                    }
                },
                onFailure = { throwable -> Result.failure(throwable) }
            )
    }

    /** 加载课程推荐。 */
    suspend fun loadCourseRecommendations(courseId: Long): Result<List<CourseRecommendUiModel>> {
        return executeRemoteRequest("Course recommendation load failed") {
            remoteDataSource.getCourseRecommendPage(
                courseId = courseId,
                pageNo = FIRST_PAGE,
                pageSize = COURSE_RECOMMEND_PAGE_SIZE
            )
        }.fold(
            onSuccess = { response ->
                when (response.code) {
                    // Filtering with mapNotNull before take(COURSE_RECOMMEND_DISPLAY_SIZE) means
                    // invalid entries do not use up display slots. If the first 3 of 20 fetched
                    // entries map to null, the 4th and 5th are shown. An empty or null list still
                    // succeeds with an empty list.
                    0 -> Result.success(
                        response.data?.list.orEmpty()
                            .mapNotNull { resp -> resp.toCourseRecommendUiModel() }
                            .take(COURSE_RECOMMEND_DISPLAY_SIZE)
                    )
                    else -> Result.failure(IllegalStateException(response.message ?: "Course recommendation load failed"))
                }
            },
            onFailure = { throwable -> Result.failure(throwable) }
        )
    }

    /** 加载合集视频。 */
    suspend fun loadCollection(collectionId: Long): Result<List<VideoItemUiModel>> {
        return executeRemoteRequest("合集加载失败") {
            remoteDataSource.getVideoCollectionPage(
                collectionId = collectionId,
                pageNo = FIRST_PAGE,
                pageSize = COLLECTION_PAGE_SIZE
            )
        }.fold(
            onSuccess = { response ->
                when (response.code) {
                    0 -> {
                        // Only the first COLLECTION_PAGE_SIZE (50) videos are requested, and no
                        // later page is fetched.
                        val videos = response.data?.list.orEmpty().mapNotNull { resp -> resp.toVideoItemUiModel() }
                        // Unlike recommendations, an empty result here is a failure, because a
                        // collection with nothing playable cannot open the player.
                        if (videos.isEmpty()) {
                            Result.failure(IllegalStateException("合集暂无可播放视频"))
                        } else {
                            Result.success(videos)
                        }
                    }
                    else -> Result.failure(IllegalStateException(response.message ?: "合集加载失败"))
                }
            },
            onFailure = { throwable -> Result.failure(throwable) }
        )
    }

    /** 上报文章详情页浏览记录。 */
    suspend fun createArticleBrowsingHistory(articleId: Long): Result<Unit> {
        // Shares createBrowsingHistory with the course and video variants and differs only in the
        // content type code. A non-positive id fails before any request is made.
        return createBrowsingHistory(contentId = articleId, contentType = CONTENT_TYPE_ARTICLE)
    }

    /** 上报文章浏览量。 */
    suspend fun addArticleBrowseCount(articleId: Long): Result<Unit> {
        // Counter reports carry only the id. Success means response code 0, and any returned data
        // is ignored by toUnitResult.
        return executeRemoteRequest("Article browse count sync failed") {
            remoteDataSource.addArticleBrowseCount(articleId)
        }.fold(
            onSuccess = { response -> response.toUnitResult("Article browse count sync failed") },
            onFailure = { throwable -> Result.failure(throwable) }
        )
    }

    /** 上报视频浏览量。 */
    suspend fun addVideoBrowseCount(videoId: Long): Result<Unit> {
        return executeRemoteRequest("Video browse count sync failed") {
            remoteDataSource.addVideoBrowseCount(videoId)
        }.fold(
            onSuccess = { response -> response.toUnitResult("Video browse count sync failed") },
            onFailure = { throwable -> Result.failure(throwable) }
        )
    }

    /** 上报课程浏览量。 */
    suspend fun addCourseViewCount(courseId: Long): Result<Unit> {
        return executeRemoteRequest("Course view count sync failed") {
            remoteDataSource.addCourseViewCount(courseId)
        }.fold(
            onSuccess = { response -> response.toUnitResult("Course view count sync failed") },
            onFailure = { throwable -> Result.failure(throwable) }
        )
    }

    /** 上报课程详情页浏览记录。 */
    suspend fun createCourseBrowsingHistory(courseId: Long): Result<Unit> {
        return createBrowsingHistory(contentId = courseId, contentType = CONTENT_TYPE_COURSE)
    }

    /** 上报视频详情页浏览记录。 */
    suspend fun createVideoBrowsingHistory(videoId: Long): Result<Unit> {
        return createBrowsingHistory(contentId = videoId, contentType = CONTENT_TYPE_VIDEO)
    }

    /** 同步文章点赞状态。 */
    suspend fun toggleArticleLike(articleId: Long): Result<Unit> {
        return toggleContentLike(contentId = articleId, contentType = CONTENT_TYPE_ARTICLE, defaultMessage = "Article like sync failed")
    }

    /** 同步文章收藏状态。 */
    suspend fun toggleArticleFavorite(articleId: Long): Result<Unit> {
        return toggleContentFavorite(contentId = articleId, contentType = CONTENT_TYPE_ARTICLE, defaultMessage = "Article favorite sync failed")
    }

    /** 上报文章分享。 */
    suspend fun addArticleShareCount(articleId: Long): Result<Unit> {
        return executeRemoteRequest("Article share count sync failed") {
            // Unlike the browse-count endpoints, the share endpoint takes the content type
            // explicitly.
            remoteDataSource.addShareCount(articleId, CONTENT_TYPE_ARTICLE)
        }.fold(
            onSuccess = { response -> response.toUnitResult("Article share count sync failed") },
            onFailure = { throwable -> Result.failure(throwable) }
        )
    }

    /** 加载文章弹幕快捷选项。 */
    suspend fun loadArticleQuickComments(): Result<List<QuickCommentResp>> {
        return loadQuickComments(CONTENT_TYPE_ARTICLE)
    }

    /** 加载文章底部评论预览。 */
    suspend fun loadArticleComments(articleId: Long): Result<Pair<List<CommentResp>, Int>> {
        return loadComments(articleId, CONTENT_TYPE_ARTICLE, "Article comments load failed")
    }

    /** 发布文章弹幕评论。 */
    suspend fun createArticleComment(articleId: Long, quickCommentId: Long): Result<Unit> {
        return createComment(articleId, CONTENT_TYPE_ARTICLE, quickCommentId, "Article comment sync failed")
    }

    /** 同步课程点赞状态。 */
    suspend fun toggleCourseLike(courseId: Long): Result<Unit> {
        return toggleContentLike(contentId = courseId, contentType = CONTENT_TYPE_COURSE, defaultMessage = "Course like sync failed")
    }

    /** 同步课程收藏状态。 */
    suspend fun toggleCourseFavorite(courseId: Long): Result<Unit> {
        return toggleContentFavorite(contentId = courseId, contentType = CONTENT_TYPE_COURSE, defaultMessage = "Course favorite sync failed")
    }

    /** 加载课程弹幕快捷选项。 */
    suspend fun loadCourseQuickComments(): Result<List<QuickCommentResp>> {
        return loadQuickComments(CONTENT_TYPE_COURSE)
    }

    /** 加载课程底部评论预览。 */
    suspend fun loadCourseComments(courseId: Long): Result<Pair<List<CommentResp>, Int>> {
        return loadComments(courseId, CONTENT_TYPE_COURSE, "Course comments load failed")
    }

    /** 发布课程弹幕评论。 */
    suspend fun createCourseComment(courseId: Long, quickCommentId: Long): Result<Unit> {
        return createComment(courseId, CONTENT_TYPE_COURSE, quickCommentId, "Course comment sync failed")
    }

    /** 同步视频点赞状态。 */
    suspend fun toggleVideoLike(videoId: Long): Result<Unit> {
        return toggleContentLike(contentId = videoId, contentType = CONTENT_TYPE_VIDEO, defaultMessage = "Video like sync failed")
    }

    /** 同步视频收藏状态。 */
    suspend fun toggleVideoFavorite(videoId: Long): Result<Unit> {
        return toggleContentFavorite(contentId = videoId, contentType = CONTENT_TYPE_VIDEO, defaultMessage = "Video favorite sync failed")
    }

    /** 加载视频弹幕快捷评论选项。 */
    suspend fun loadVideoQuickComments(): Result<List<QuickCommentResp>> {
        return loadQuickComments(CONTENT_TYPE_VIDEO)
    }

    /** 加载内容弹幕评论。 */
    suspend fun loadContentComments(
        contentId: Long,
        contentType: Int = CONTENT_TYPE_VIDEO,
        pageSize: Int = LIVE_COMMENT_PAGE_SIZE
    ): Result<Pair<List<CommentResp>, Int>> {
        // Defaults to the larger page size of 60, where the article and course previews use 10.
        return loadComments(
            contentId = contentId,
            contentType = contentType,
            defaultMessage = "Content comments load failed",
            pageSize = pageSize
        )
    }

    /** 发布视频弹幕评论。 */
    suspend fun createVideoComment(videoId: Long, quickCommentId: Long): Result<Unit> {
        return createComment(videoId, CONTENT_TYPE_VIDEO, quickCommentId, "Video comment sync failed")
    }

    /** 同步视频播放进度。 */
    suspend fun reportVideoProgress(videoId: Long, progressMs: Long, collectionId: Long?): Result<Unit> {
        // Rejects zero and negative ids locally and returns a failure without touching the
        // network.
        if (videoId <= 0L) return Result.failure(IllegalArgumentException("Video id is invalid."))
        return executeRemoteRequest("Video progress sync failed") {
            remoteDataSource.reportVideoProgress(
                VideoProgressReq(
                    videoId = videoId,
                    progress = progressMs.toProgressSeconds(),
                    collectionId = collectionId
                )
            )
        }.fold(
            onSuccess = { response -> response.toUnitResult("Video progress sync failed") },
            onFailure = { throwable -> Result.failure(throwable) }
        )
    }

    suspend fun reportCourseVideoProgress(videoId: Long, progressMs: Long): Result<Unit> {
        // Same local id guard as reportVideoProgress. The course request carries no collection id.
        if (videoId <= 0L) return Result.failure(IllegalArgumentException("Course video id is invalid."))
        return executeRemoteRequest("Course video progress sync failed") {
            remoteDataSource.reportCourseVideoProgress(
                CourseVideoProgressReq(
                    videoId = videoId,
                    progress = progressMs.toProgressSeconds()
                )
            )
        }.fold(
            onSuccess = { response -> response.toUnitResult("Course video progress sync failed") },
            onFailure = { throwable -> Result.failure(throwable) }
        )
    }

    /** 同步内容点赞状态。 */
    suspend fun toggleContentLike(
        contentId: Long,
        contentType: Int,
        defaultMessage: String = "Content like sync failed"
    ): Result<Unit> {
        return executeRemoteRequest(defaultMessage) {
            // The request holds only the content id and type, not the desired liked state. The
            // server decides the new state, and this method reports only whether the call
            // succeeded.
            remoteDataSource.toggleLike(ContentInteractionReq(contentId = contentId, contentType = contentType))
        }.fold(
            onSuccess = { response -> response.toUnitResult(defaultMessage) },
            onFailure = { throwable -> Result.failure(throwable) }
        )
    }

    /** 同步内容收藏状态。 */
    suspend fun toggleContentFavorite(
        contentId: Long,
        contentType: Int,
        defaultMessage: String = "Content favorite sync failed"
    ): Result<Unit> {
        return executeRemoteRequest(defaultMessage) {
            // Like toggleContentLike, this sends no target state and returns Result<Unit>, so
            // callers that show a favorite flag must track it themselves.
            remoteDataSource.toggleCollect(ContentInteractionReq(contentId = contentId, contentType = contentType))
        }.fold(
            onSuccess = { response -> response.toUnitResult(defaultMessage) },
            onFailure = { throwable -> Result.failure(throwable) }
        )
    }

    suspend fun loadQuickComments(contentType: Int): Result<List<QuickCommentResp>> {
        return executeRemoteRequest("Quick comments load failed") {
            remoteDataSource.getQuickComments(contentType)
        }.fold(
            onSuccess = { response ->
                when (response.code) {
                    // A null data list on code 0 becomes an empty list, so callers never have to
                    // handle a null option list.
                    0 -> Result.success(response.data.orEmpty())
                    else -> Result.failure(IllegalStateException(response.message ?: "Quick comments load failed"))
                }
            },
            onFailure = { throwable -> Result.failure(throwable) }
        )
    }

    /**
     * Always requests FIRST_PAGE, so only a single preview page is loaded. The article and course
     * previews use COMMENT_PAGE_SIZE (10), while loadContentComments passes its own size.
     */
    private suspend fun loadComments(
        contentId: Long,
        contentType: Int,
        defaultMessage: String,
        pageSize: Int = COMMENT_PAGE_SIZE
    ): Result<Pair<List<CommentResp>, Int>> {
        return executeRemoteRequest(defaultMessage) {
            remoteDataSource.getCommentPage(contentId, contentType, FIRST_PAGE, pageSize)
        }.fold(
            onSuccess = { response ->
                when (response.code) {
                    // The pair is (comments, server total). The total can exceed the list size;
                    // for example, 10 comments returned with a total of 37 lets the screen show a
                    // count larger than the preview.
                    0 -> Result.success(Pair(response.data?.list.orEmpty(), response.data?.total ?: 0))
                    else -> Result.failure(IllegalStateException(response.message ?: defaultMessage))
                }
            },
            onFailure = { throwable -> Result.failure(throwable) }
        )
    }

    /** 发布内容弹幕评论。 */
    suspend fun createContentComment(
        contentId: Long,
        contentType: Int,
        quickCommentId: Long,
        defaultMessage: String = "Content comment sync failed"
    ): Result<Unit> {
        // All three typed comment methods reach this call through createComment. quickCommentId
        // selects one of the options returned by loadQuickComments.
        return executeRemoteRequest(defaultMessage) {
            remoteDataSource.createComment(
                ContentCommentCreateReq(
                    contentId = contentId,
                    contentType = contentType,
                    quickCommentId = quickCommentId
                )
            )
        }.fold(
            onSuccess = { response -> response.toUnitResult(defaultMessage) },
            onFailure = { throwable -> Result.failure(throwable) }
        )
    }

    /**
     * Private adapter that always passes an explicit defaultMessage, so each content type reports
     * its own failure text.
     */
    private suspend fun createComment(
        contentId: Long,
        contentType: Int,
        quickCommentId: Long,
        defaultMessage: String
    ): Result<Unit> {
        return createContentComment(contentId, contentType, quickCommentId, defaultMessage)
    }

    private suspend fun createBrowsingHistory(contentId: Long, contentType: Int): Result<Unit> {
        // Rejects zero and negative content ids before any request is made.
        if (contentId <= 0L) return Result.failure(IllegalArgumentException("Content id is invalid."))
        return executeRemoteRequest("Browsing history sync failed") {
            remoteDataSource.createBrowsingHistory(contentId, contentType)
        }.fold(
            onSuccess = { response -> response.toUnitResult("Browsing history sync failed") },
            onFailure = { throwable -> Result.failure(throwable) }
        )
    }

    /** Runs the request; cancellation is rethrown, other exceptions become a failure with [defaultMessage]. */
    private suspend fun <T> executeRemoteRequest(
        defaultMessage: String,
        block: suspend () -> ApiResponse<T>
    ): Result<ApiResponse<T>> {
        // block is invoked inside the try, so both exceptions thrown while building the request
        // and those thrown while awaiting it are converted.
        return try {
            Result.success(block())
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation working. Turning it into Result.failure
            // would let a cancelled caller continue as if the request had simply failed.
            throw e
        } catch (e: Exception) {
            // The original exception is kept as the cause, but the message shown is always
            // defaultMessage, never the transport error text.
            Result.failure(IllegalStateException(defaultMessage, e))
        }
    }

    private fun ApiResponse<Any?>.toUnitResult(defaultMessage: String): Result<Unit> {
        // Applies the same code-0 rule as the detail loads but discards the payload. A non-zero
        // code with a null message falls back to defaultMessage.
        return when (code) {
            0 -> Result.success(Unit)
            else -> Result.failure(IllegalStateException(message ?: defaultMessage))
        }
    }

    /**
     * Exposes the private Throwable extension as an internal member, so other code in the module
     * can apply the same wrapping and cancellation rule.
     */
    internal fun toUserFacingException(throwable: Throwable, defaultMessage: String): Throwable =
        throwable.toUserFacingException(defaultMessage)

    private fun Throwable.toUserFacingException(defaultMessage: String): Throwable {
        // Cancellation is thrown again rather than wrapped, matching executeRemoteRequest.
        if (this is CancellationException) throw this
        return IllegalStateException(defaultMessage, this)
    }

    /**
     * Negative input is clamped to 0, and the division then truncates toward zero. For example,
     * 12_999 ms becomes 12 s, and -500 ms becomes 0 s.
     */
    private fun Long.toProgressSeconds(): Long = coerceAtLeast(0L) / MILLIS_PER_SECOND

    private companion object {
        /**
         * Integer type codes sent to the server in interaction, comment, share, quick-comment and
         * browsing-history requests.
         */
        const val CONTENT_TYPE_COURSE = 1
        const val CONTENT_TYPE_ARTICLE = 2
        const val CONTENT_TYPE_VIDEO = 3

        /**
         * Page numbers sent to the server start at 1.
         */
        const val FIRST_PAGE = 1
        const val ARTICLE_COLLECTION_PAGE_SIZE = 20
        const val ARTICLE_RECOMMEND_PAGE_SIZE = 20
        const val ARTICLE_RECOMMEND_DISPLAY_SIZE = 2
        const val ARTICLE_COMMENT_PREVIEW_SIZE = 10
        const val COURSE_RECOMMEND_PAGE_SIZE = 20
        const val COURSE_RECOMMEND_DISPLAY_SIZE = 2
        /**
         * Size of the comment preview page used by the article and course comment loads.
         */
        const val COMMENT_PAGE_SIZE = 10
        /**
         * Default page size for loadContentComments, six times the preview size.
         */
        const val LIVE_COMMENT_PAGE_SIZE = 60
        const val COLLECTION_PAGE_SIZE = 50
        const val MILLIS_PER_SECOND = 1000L
    }
}
