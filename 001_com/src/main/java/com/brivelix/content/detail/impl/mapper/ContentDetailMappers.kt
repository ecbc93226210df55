/*
 * Maps network response models for articles, videos, courses, comments and course recommendations
 * into UI models and states. Missing text is filled in from other response fields or fixed labels,
 * and missing counters or flags default to zero or false. The private helpers at the end turn raw
 * Long timestamps, durations and play counts into display text or milliseconds. Any timestamp
 * below SECOND_TIMESTAMP_UPPER_BOUND is read as seconds and multiplied by 1000 before use.
 */
package com.brivelix.content.detail.impl.mapper

import com.brivelix.content.detail.impl.model.state.ArticleCollectionItemUiModel
import com.brivelix.content.detail.impl.model.state.ArticleCommentUiModel
import com.brivelix.content.detail.impl.model.state.ArticleDetailUiState
import com.brivelix.content.detail.impl.model.state.CourseCommentUiModel
import com.brivelix.content.detail.impl.model.state.CourseDetailUiState
import com.brivelix.content.detail.impl.model.state.CourseEpisodeUiModel
import com.brivelix.content.detail.impl.model.state.CourseRecommendUiModel
import com.brivelix.content.detail.impl.model.state.VideoItemUiModel
import com.brivelix.content.detail.impl.model.transmit.resp.ArticleDetailResp
import com.brivelix.content.detail.impl.model.transmit.resp.ArticleVideoListResp
import com.brivelix.content.detail.impl.model.transmit.resp.CommentResp
import com.brivelix.content.detail.impl.model.transmit.resp.CourseDetailResp
import com.brivelix.content.detail.impl.model.transmit.resp.CourseRecommendResp
import com.brivelix.content.detail.impl.model.transmit.resp.CourseVideoResp
import com.brivelix.content.detail.impl.model.transmit.resp.VideoDetailResp

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max

// Timestamps below this value are treated as seconds rather than milliseconds.
private const val SECOND_TIMESTAMP_UPPER_BOUND = 1_0000_000_0000L
private const val MINUTES_PER_HOUR = 60L
/**
 * Equals 1440, the minute count at which comment times switch from relative text to a date.
 */
private const val MINUTES_PER_DAY = 24 * MINUTES_PER_HOUR
private const val MILLIS_PER_MINUTE = 60_000L
private const val COUNT_TEN_THOUSAND = 10_000L

/**
 * SimpleDateFormat is not thread-safe, so each thread gets its own instance; formatting uses the
 * JVM default time zone.
 */
private val DATE_FORMATTER: ThreadLocal<SimpleDateFormat> = ThreadLocal.withInitial {
    SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
}
private val DATE_TIME_FORMATTER: ThreadLocal<SimpleDateFormat> = ThreadLocal.withInitial {
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
}

/**
 * The id falls back to the caller's id. Content falls back to the introduction, and if both are
 * blank the placeholder HTML paragraph is used.
 */
internal fun ArticleDetailResp.toArticleDetailUiState(fallbackId: Long): ArticleDetailUiState {
    val resolvedTitle = title.ifNullOrBlank("文章详情")
    val resolvedContent = content.ifNullOrBlank(introduction)
    return ArticleDetailUiState(
        id ?: fallbackId,
        false,
        title = resolvedTitle,
        source = author.orEmpty(),
        publishTime = createTime.toArticleTimeText(),
        content = resolvedContent.ifBlank { "<p>暂无正文内容</p>" },
        coverUrl = picUrl.orEmpty(),
        authorAvatarUrl = authorHeaderImg.orEmpty(),
        introduction = introduction.orEmpty(),
        topics = topics.orEmpty(),
        liked = isLiked ?: false,
        favorited = isFavorited ?: false,
        likeCount = likeCount ?: 0,
        favoriteCount = collectCount ?: 0,
        commentCount = commentCount ?: 0
    )
}

/**
 * A response without an id yields null instead of an item, so callers can drop it.
 */
internal fun ArticleDetailResp.toArticleCollectionItemUiModel(): ArticleCollectionItemUiModel? {
    val articleId = id ?: return null
    return ArticleCollectionItemUiModel(
        id = articleId,
        title = title.orEmpty(),
        coverUrl = picUrl.orEmpty(),
        publishTime = createTime.toArticleTimeText(),
        collectionTitle = collectionTitle.orEmpty()
    )
}

/** A recommended article is shown with the same card model as a collection item. */
internal fun ArticleDetailResp.toArticleRecommendUiModel(): ArticleCollectionItemUiModel? =
    toArticleCollectionItemUiModel()

/**
 * createTimeMs is 0 when createTime is null, and the text is then empty, because toCommentTimeText
 * treats values of 0 or less as missing.
 */
internal fun CommentResp.toArticleCommentUiModel(
    fallbackNickname: String = "用户"
): ArticleCommentUiModel {
    return ArticleCommentUiModel(
        userNickname = userNickname.ifNullOrBlank(fallbackNickname),
        avatarUrl = avatar.orEmpty(),
        content = content.orEmpty(),
        createTimeText = createTime.toCommentTimeText(),
        createTimeMs = createTime.toEpochMillis()
    )
}

/**
 * fallbackTimeText replaces the relative time only when it comes out blank, which happens when
 * createTime is null or not positive.
 */
internal fun CommentResp.toCourseCommentUiModel(
    fallbackNickname: String = "用户",
    fallbackTimeText: String = ""
): CourseCommentUiModel {
    return CourseCommentUiModel(
        commentId = id,
        userId = userId,
        userNickname = userNickname.ifNullOrBlank(fallbackNickname),
        avatarUrl = avatar.orEmpty(),
        content = content.orEmpty(),
        createTimeText = createTime.toCommentTimeText().ifBlank { fallbackTimeText },
        createTimeMs = createTime.toEpochMillis()
    )
}

/**
 * Returns null when the id is missing or neither quality has a playable URL.
 */
internal fun VideoDetailResp.toVideoItemUiModel(): VideoItemUiModel? {
    val resolvedId = id ?: return null
    // Prefers the 720p URL and uses 480p only when 720p is null or blank.
    val resolvedUrl = videoUrl720p.orEmpty().ifNullOrBlank(videoUrl480p.orEmpty())
    val durationMillis = duration.toMillis()
    if (resolvedUrl.isBlank()) {
        return null
    }
    return VideoItemUiModel(
        videoId = resolvedId,
        title = title.ifNullOrBlank("视频详情"),
        author = authorName.ifNullOrBlank("悦家内容"),
        publishTime = createTime.toPublishTimeText(),
        coverUrl = coverUrl.orEmpty(),
        summary = summary.orEmpty(),
        durationText = duration.toDurationText(),
        videoUrl480p = videoUrl480p.orEmpty(),
        videoUrl720p = videoUrl720p.orEmpty(),
        progressMs = progress.toMillis(),
        durationMs = durationMillis,
        collectionId = collectionId,
        collectionTitle = collectionTitle,
        collectionStatus = collectionStatus,
        position = position,
        liked = isLiked ?: false,
        favorited = isFavorited ?: false,
        likeCount = likeCount ?: 0,
        favoriteCount = collectCount ?: 0,
        commentCount = commentCount ?: 0
    )
}

/**
 * Turns the article's attached videos into playable items, ordered by sort and then id, with
 * missing values placed last. Apart from each video's id, name and URL, every field is copied from
 * the article itself.
 */
internal fun ArticleDetailResp.toArticleVideoItemUiModels(fallbackArticleId: Long): List<VideoItemUiModel> {
    val resolvedArticleId = id ?: fallbackArticleId
    val fallbackTitle = title.ifNullOrBlank("文章视频")
    return videos
        .orEmpty()
        .sortedWith(compareBy<ArticleVideoListResp> { it.sort ?: Int.MAX_VALUE }.thenBy { it.id ?: Long.MAX_VALUE })
        .mapIndexedNotNull { index, video ->
            val videoId = video.id ?: return@mapIndexedNotNull null
            val playUrl = video.url.orEmpty()
            if (playUrl.isBlank()) {
                return@mapIndexedNotNull null
            }
            // One URL serves both quality fields, and duration and progress are unknown here, so
            // both stay 0.
            VideoItemUiModel(
                videoId = videoId,
                title = video.name.ifNullOrBlank(fallbackTitle),
                author = author.ifNullOrBlank("悦家内容"),
                publishTime = createTime.toPublishTimeText(),
                coverUrl = picUrl.orEmpty(),
                summary = introduction.orEmpty(),
                durationText = "",
                videoUrl480p = playUrl,
                videoUrl720p = playUrl,
                progressMs = 0L,
                durationMs = 0L,
                collectionId = collectionId,
                collectionTitle = collectionTitle,
                collectionStatus = null,
                position = position ?: (index + 1),
                liked = isLiked ?: false,
                favorited = isFavorited ?: false,
                likeCount = likeCount ?: 0,
                favoriteCount = collectCount ?: 0,
                commentCount = commentCount ?: 0,
                articleId = resolvedArticleId,
                interactionContentType = 2
            )
        }
}

/**
 * Episodes come from videoList, or from courseVideosAlias only when videoList is null (an empty
 * list is kept as is). The creator text falls back to the category name and then to a fixed label.
 */
internal fun CourseDetailResp.toCourseDetailUiState(fallbackCourseId: Long): CourseDetailUiState {
    val creatorText = creatorName.ifNullOrBlank(categoryName.orEmpty()).ifNullOrBlank("悦家课程")
    val coverUrl = cover.orEmpty()
    val introductionText = remark.orEmpty()
    val episodes = (videoList ?: courseVideosAlias)
        .orEmpty()
        .sortedWith(compareBy<CourseVideoResp> { it.sort ?: Int.MAX_VALUE }.thenBy { it.id ?: Long.MAX_VALUE })
        .mapIndexedNotNull { index, video ->
            val videoId = video.id ?: return@mapIndexedNotNull null
            val playUrl = video.videoUrl.orEmpty()
            if (playUrl.isBlank()) {
                return@mapIndexedNotNull null
            }
            CourseEpisodeUiModel(
                episodeId = videoId,
                title = video.videoName.ifNullOrBlank(video.titleAlias.orEmpty()).ifNullOrBlank("第 ${index + 1} 课"),
                author = creatorText,
                publishTime = video.createTime.orEmpty(),
                coverUrl = coverUrl,
                summary = introductionText,
                durationText = video.duration.toDurationText(),
                mediaUrl = playUrl,
                progressMs = video.progress.toMillis(),
                durationMs = video.duration.toMillis(),
                sort = video.sort ?: (index + 1)
            )
        }

    // episodeCount counts only episodes that survived filtering, and playback starts at the first
    // one.
    return CourseDetailUiState(
        courseId = id ?: fallbackCourseId,
        title = name.ifNullOrBlank("课程详情"),
        author = creatorText,
        coverUrl = coverUrl,
        playCountText = plays.toPlayCountText(),
        summary = introductionText,
        episodeCount = episodes.size,
        currentIndex = 0,
        episodes = episodes,
        liked = isLiked ?: false,
        favorited = isFavorited ?: false,
        likeCount = likeCount ?: 0,
        favoriteCount = collectCount ?: 0,
        commentCount = commentCount ?: 0
    )
}

/**
 * publishTime is passed through as the server string without reformatting.
 */
internal fun CourseRecommendResp.toCourseRecommendUiModel(): CourseRecommendUiModel? {
    val resolvedId = id ?: return null
    return CourseRecommendUiModel(
        courseId = resolvedId,
        title = name.ifNullOrBlank("课程详情"),
        coverUrl = cover.orEmpty(),
        publishTime = createTime.orEmpty()
    )
}

/**
 * A null fallback becomes an empty string, so the result is never null.
 */
private fun String?.ifNullOrBlank(fallback: String?): String {
    return if (this.isNullOrBlank()) fallback.orEmpty() else this
}

private fun Long?.toPublishTimeText(): String {
    if (this == null) {
        return ""
    }
    // For example 1_700_000_000 is below the bound and becomes 1_700_000_000_000 ms, while a value
    // already in milliseconds passes through.
    val timestampMillis = if (this < SECOND_TIMESTAMP_UPPER_BOUND) this * 1000 else this
    return DATE_FORMATTER.get()?.format(Date(timestampMillis)).orEmpty()
}

/**
 * Same seconds-or-milliseconds rule as toPublishTimeText, but it includes the time of day.
 */
private fun Long?.toArticleTimeText(): String {
    if (this == null) {
        return ""
    }
    val timestampMillis = if (this < SECOND_TIMESTAMP_UPPER_BOUND) this * 1000 else this
    return DATE_TIME_FORMATTER.get()?.format(Date(timestampMillis)).orEmpty()
}

/**
 * Output by elapsed minutes: under 1 gives "刚刚", 45 gives "45分钟前", 90 gives "1小时前" via integer
 * division, and 1440 or more gives the yyyy-MM-dd date.
 */
private fun Long?.toCommentTimeText(): String {
    val timestampMillis = toEpochMillis()
    if (timestampMillis <= 0L) {
        return ""
    }

    // Negative elapsed time from a future timestamp is clamped to 0, so it shows "刚刚".
    val elapsedMinutes = max(
        0L,
        System.currentTimeMillis() - timestampMillis
    ) / MILLIS_PER_MINUTE

    return when {
        elapsedMinutes < 1 -> "刚刚"
        elapsedMinutes < MINUTES_PER_HOUR -> "${elapsedMinutes}分钟前"
        elapsedMinutes < MINUTES_PER_DAY -> "${elapsedMinutes / MINUTES_PER_HOUR}小时前"
        else -> DATE_FORMATTER.get()?.format(Date(timestampMillis)).orEmpty()
    }
}

/**
 * Unlike toMillis, only null maps to 0; negative values still go through the seconds conversion.
 */
private fun Long?.toEpochMillis(): Long {
    if (this == null) {
        return 0L
    }
    return if (this < SECOND_TIMESTAMP_UPPER_BOUND) this * 1000 else this
}

/**
 * The input is read as seconds, and minutes are not wrapped into hours. For example, 125 gives
 * "02:05" and 3725 gives "62:05".
 */
private fun Long?.toDurationText(): String {
    if (this == null) {
        return ""
    }
    val totalMinutes = this / MINUTES_PER_HOUR
    val seconds = this % MINUTES_PER_HOUR
    return "${totalMinutes.toString().padStart(2, '0')}:${seconds.toString().padStart(2, '0')}"
}

/**
 * Examples: null or negative gives "0次观看", 9999 gives "9999次观看", 30000 gives "3万次观看", and 12345
 * gives "1.2万次观看".
 */
private fun Long?.toPlayCountText(): String {
    val count = (this ?: 0L).coerceAtLeast(0L)
    val base = when {
        count <= 0L -> "0"
        count < COUNT_TEN_THOUSAND -> count.toString()
        count % COUNT_TEN_THOUSAND == 0L -> "${count / COUNT_TEN_THOUSAND}万"
        else -> String.format("%.1f万", count / 10_000.0)
    }
    return "${base}次观看"
}

/**
 * Null, zero and negative inputs all give 0, and positive values follow the same
 * seconds-to-milliseconds rule as the timestamps.
 */
private fun Long?.toMillis(): Long {
    if (this == null || this <= 0L) {
        return 0L
    }
    return if (this < SECOND_TIMESTAMP_UPPER_BOUND) this * 1000 else this
}
