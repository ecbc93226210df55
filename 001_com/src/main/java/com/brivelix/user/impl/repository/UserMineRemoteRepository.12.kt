package com.brivelix.user.impl.repository

import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.user.impl.data.remote.UserMineRemoteDataSource
import com.brivelix.user.impl.model.domain.UserMineContent
import com.brivelix.user.impl.model.domain.UserMineContentPage
import com.brivelix.user.impl.model.domain.UserMineContentTarget
import com.brivelix.user.impl.model.domain.UserMineContentTargetType
import com.brivelix.user.impl.model.transmit.resp.UserMineArticleResp
import com.brivelix.user.impl.model.transmit.resp.UserMineBrowsingHistoryResp
import com.brivelix.user.impl.model.transmit.resp.UserMineCourseResp
import com.brivelix.user.impl.model.transmit.resp.UserMineVideoResp

class UserMineRemoteRepository(
    private val remoteDataSource: UserMineRemoteDataSource
) : UserMineRepository {

    private suspend fun loadCourseWatchHistoryPage(page: Int, pageSize: Int): UserMineContentPage {
        // A failed call yields a null page; it is treated as an empty list and still reaches
        // hasMore.
        val pageData = remoteDataSource.courseBrowsingHistory(page, pageSize).successDataOrNull()
        val list = pageData?.list ?: emptyList()
        val level = QuillLevel.INFO
        val writers = Quill.selectWriters(level, "UserMineRepository")
        // Skips building the message entirely when no writer accepts INFO for this tag.
        if (writers.isNotEmpty()) {
            run {
                // A failure while building the message is published as a supplier failure instead
                // of escaping into the load.
                val message = try {
                    "Load mine course watch history page success. page=$page, pageSize=$pageSize, size=${list.size}, total=${pageData?.total}"
                } catch (e: Throwable) {
                    Quill.publish(
                        writers, level, "UserMineRepository",
                        Quill.preserveOriginalThrowable(e, null),
                        Quill.messageSupplierFailureMessage(null)
                    )
                    // Leaves only the run block, so the normal entry is not published after the
                    // failure entry; the page is still returned.
                    return@run
                }
                Quill.publish(writers, level, "UserMineRepository", null, message)
            }
        }
        return UserMineContentPage(
            items = list.mapNotNull { response -> toFavoriteCourseContent(response) },
            hasMore = pageData.hasMore(page, pageSize, list.size)
        )
    }

    private suspend fun loadArticleWatchHistoryPage(page: Int, pageSize: Int): UserMineContentPage {
        val pageData = remoteDataSource.articleBrowsingHistory(page, pageSize).successDataOrNull()
        val list = pageData?.list ?: emptyList()
        val level = QuillLevel.INFO
        val writers = Quill.selectWriters(level, "UserMineRepository")
        if (writers.isNotEmpty()) {
            run {
                val message = try {
                    "Load mine article watch history page success. page=$page, pageSize=$pageSize, size=${list.size}, total=${pageData?.total}"
                } catch (e: Throwable) {
                    Quill.publish(
                        writers, level, "UserMineRepository",
                        Quill.preserveOriginalThrowable(e, null),
                        Quill.messageSupplierFailureMessage(null)
                    )
                    return@run
                }
                Quill.publish(writers, level, "UserMineRepository", null, message)
            }
        }
        return UserMineContentPage(
            items = list.mapNotNull { response -> toWatchHistoryArticleContent(response) },
            hasMore = pageData.hasMore(page, pageSize, list.size)
        )
    }

    private suspend fun loadVideoWatchHistoryPage(page: Int, pageSize: Int): UserMineContentPage {
        val pageData = remoteDataSource.videoBrowsingHistory(page, pageSize).successDataOrNull()
        val list = pageData?.list ?: emptyList()
        val level = QuillLevel.INFO
        val writers = Quill.selectWriters(level, "UserMineRepository")
        if (writers.isNotEmpty()) {
            run {
                val message = try {
                    "Load mine video watch history page success. page=$page, pageSize=$pageSize, size=${list.size}, total=${pageData?.total}"
                } catch (e: Throwable) {
                    Quill.publish(
                        writers, level, "UserMineRepository",
                        Quill.preserveOriginalThrowable(e, null),
                        Quill.messageSupplierFailureMessage(null)
                    )
                    return@run
                }
                Quill.publish(writers, level, "UserMineRepository", null, message)
            }
        }
        return UserMineContentPage(
            items = list.mapNotNull { response -> toFavoriteVideoContent(response) },
            hasMore = pageData.hasMore(page, pageSize, list.size)
        )
    }

    private fun toFavoriteCourseContent(response: UserMineCourseResp): UserMineContent? {
        // The id is checked before the title; either one failing drops the whole entry.
        val id = response.id?.takeIf { isValidContentId(it) } ?: return null
        return UserMineContent(
            title = response.name.orNull() ?: return null,
            desc = response.plays.formatViewCount(),
            typeText = "\u8bfe\u7a0b",
            cover = response.cover,
            target = UserMineContentTarget(UserMineContentTargetType.COURSE, id)
        )
    }

    private fun toFavoriteArticleContent(response: UserMineArticleResp): UserMineContent? {
        val id = response.id?.takeIf { isValidContentId(it) } ?: return null
        return UserMineContent(
            title = response.title.orNull() ?: return null,
            desc = response.browseCount?.toLong().formatViewCount(),
            typeText = "\u6587\u7ae0",
            cover = response.picUrl,
            target = UserMineContentTarget(UserMineContentTargetType.ARTICLE, id)
        )
    }

    private fun toWatchHistoryArticleContent(response: UserMineArticleResp): UserMineContent? {
        val id = response.id?.takeIf { isValidContentId(it) } ?: return null
        val title = response.title.orNull() ?: return null
        val video = response.isVideoArticle()
        return UserMineContent(
            title = title,
            desc = response.browseCount?.toLong().formatViewCount(),
            typeText = if (video) "\u89c6\u9891" else "\u6587\u7ae0",
            cover = response.picUrl,
            target = UserMineContentTarget(UserMineContentTargetType.ARTICLE, id, video)
        )
    }

    private fun toFavoriteVideoContent(response: UserMineVideoResp): UserMineContent? {
        val id = response.id?.takeIf { isValidContentId(it) } ?: return null
        return UserMineContent(
            title = response.title.orNull() ?: return null,
            desc = (response.viewCount ?: response.browseCount)?.toLong().formatViewCount(),
            typeText = "\u89c6\u9891",
            cover = response.coverUrl,
            target = UserMineContentTarget(UserMineContentTargetType.VIDEO, id)
        )
    }

    /**
     * Type 1 is course, 2 article and 3 video, matching coverUrl; any other type gives no count.
     */
    private fun UserMineBrowsingHistoryResp.watchHistoryDesc(): String? {
        val viewCount = when (type) {
            1 -> course?.plays
            2 -> article?.browseCount?.toLong()
            3 -> (video?.viewCount ?: video?.browseCount)?.toLong()
            else -> null
        }
        // The formatted count is preferred; the last browse time is the fallback.
        return firstNotBlank(
            viewCount.formatViewCount(),
            browsingTime
                .toBrowseDateTimeText()
                .takeIf { it.isNotBlank() }
                ?.let { "\u4e0a\u6b21\u6d4f\u89c8 $it" }
        )
    }

    /**
     * Logs the nested payload of each type, so a missing cover or title can be traced to the raw
     * entry.
     */
    private fun logWatchHistoryRawItem(index: Int, response: UserMineBrowsingHistoryResp) {
        val level = QuillLevel.INFO
        val writers = Quill.selectWriters(level, "UserMineRepository")
        if (writers.isEmpty()) {
            return
        }
        // A throw while building this message is published as a supplier failure and the method
        // returns without the raw entry.
        val message = try {
            "Mine watch history raw item. index=$index, type=${response.type}, contentId=${response.contentId}, " +
                "browsingTime=${response.browsingTime}, hasCourse=${response.course != null}, " +
                "courseId=${response.course?.id}, courseTitle=${response.course?.name}, " +
                "courseCover=${response.course?.cover}, hasArticle=${response.article != null}, " +
                "articleId=${response.article?.id}, articleTitle=${response.article?.title}, " +
                "articlePicUrl=${response.article?.picUrl}, hasVideo=${response.video != null}, " +
                "videoId=${response.video?.id}, videoTitle=${response.video?.title}, " +
                "videoCoverUrl=${response.video?.coverUrl}, resolvedCoverUrl=${response.coverUrl()}"
        } catch (e: Throwable) {
            Quill.publish(
                writers, level, "UserMineRepository",
                Quill.preserveOriginalThrowable(e, null),
                Quill.messageSupplierFailureMessage(null)
            )
            return
        }
        Quill.publish(writers, level, "UserMineRepository", null, message)
    }

    private fun UserMineBrowsingHistoryResp.coverUrl(): String? {
        return when (type) {
            1 -> course?.cover
            2 -> article?.picUrl
            3 -> video?.coverUrl
            else -> null
        }.orNull()
    }
}
