/*
 * Turns network response models for the life page into domain models: banners, channels, tabs,
 * feed items, search keywords and search results. Each public mapper drops entries that lack a
 * required field, fills missing titles, tags and counts with default text, and channels and tabs
 * fall back to fixed lists when nothing survives. For banners, a URL-like target and a native page
 * target are resolved separately from the same response fields. Feed and search mapping share
 * itemId, formatViewCount and firstNotBlank, and the object keeps no mutable state between calls.
 */
package com.brivelix.life.impl.model.domain

import com.brivelix.life.impl.model.transmit.resp.LifeBannerResp
import com.brivelix.life.impl.model.transmit.resp.LifeConfigResp
import com.brivelix.life.impl.model.transmit.resp.LifeDisplayPageResp
import com.brivelix.life.impl.model.transmit.resp.LifeFeedContentResp
import com.brivelix.life.impl.model.transmit.resp.LifePagerResp
import com.brivelix.life.impl.model.transmit.resp.LifeSearchKeywordResp

object LifeMappers {

    /**
     * The image is required: newPicUrl, then picUrl, then appPopUpPic, trimmed. Banners without
     * one are dropped before take, so the limit of 10 counts only kept banners. The fallback id is
     * the zero-based position in the original input, dropped entries included.
     */
    fun banners(responses: List<LifeBannerResp>): List<LifeBanner> =
        responses.mapIndexedNotNull { index, response ->
            val imageUrl = response.newPicUrl.firstNotBlank(response.picUrl, response.appPopUpPic)
                ?: return@mapIndexedNotNull null
            LifeBanner(
                id = response.id ?: index.toLong(),
                title = response.title.firstNotBlank(response.name, response.targetName)
                    ?: DEFAULT_BANNER_TITLE,
                imageUrl = imageUrl,
                targetUrl = resolveJumpUrl(response),
                jumpType = resolveNativeJumpType(response),
                jumpTarget = resolveNativeJumpTarget(response),
            )
        }.take(MAX_BANNER_COUNT)

    /**
     * Channels with storeVisible 1 are removed first, so the 1-based fallback id counts positions
     * after that filter. A null list, or one where no named channel survives, yields
     * fallbackChannels.
     */
    fun channels(config: LifeConfigResp): List<LifeChannel> {
        return config.channels
            .orEmpty()
            .filterNot { it.storeVisible == STORE_ONLY_VISIBLE }
            .mapIndexedNotNull { index, response ->
            LifeChannel(
                id = response.id ?: (index + 1L),
                name = response.name.firstNotBlank() ?: return@mapIndexedNotNull null,
            )
            }
            .ifEmpty { fallbackChannels() }
    }

    /**
     * The first channel whose id matches is used; an unknown channel id, no channels or no named
     * tabs all yield fallbackTabs. Featured tabs sort first because false orders before true, then
     * by id: custom 3, featured 5, custom 1 come out as 5, 1, 3.
     */
    fun tabs(config: LifeConfigResp, channelId: Long): List<LifeTab> {
        return config.channels
            ?.firstOrNull { it.id == channelId }
            ?.tabs
            .orEmpty()
            .mapIndexedNotNull { index, response ->
            LifeTab(
                id = response.id ?: (index + 1L),
                name = response.name.firstNotBlank() ?: return@mapIndexedNotNull null,
                type = if (response.tabType == TAB_TYPE_FEATURED) {
                    LifeTabType.FEATURED
                } else {
                    LifeTabType.CUSTOM
                },
            )
            }
            .sortedWith(compareBy<LifeTab> { it.type != LifeTabType.FEATURED }.thenBy { it.id })
            .ifEmpty { fallbackTabs() }
    }

    /**
     * Each item's fallback index is startIndex plus its position in this page, so a caller paging
     * by offset passes the count already loaded.
     */
    fun feedItems(
        response: LifePagerResp<LifeFeedContentResp>,
        startIndex: Int,
    ): List<LifeFeedItem> {
        return response.list
            .orEmpty()
            .mapIndexedNotNull { index, content ->
                feedItem(content, startIndex + index)
            }
    }

    /**
     * Keywords are trimmed before deduplication, so " tea" and "tea" collapse to the first one
     * seen, while the comparison stays case-sensitive. Titles longer than 6 characters keep the
     * first 6 plus "...": an 8-character keyword gives a 9-character title; exactly 6 stays whole.
     */
    fun searchKeywords(responses: List<LifeSearchKeywordResp>): List<LifeSearchKeyword> {
        val existing = linkedSetOf<String>()
        return responses.mapNotNull { response ->
            val keyword = response.keyword.firstNotBlank() ?: return@mapNotNull null
            // add returns false for a repeat, which drops the later duplicate and keeps first-seen
            // order.
            if (!existing.add(keyword)) return@mapNotNull null
            LifeSearchKeyword(
                title = keyword.takeIf { it.length <= SEARCH_KEYWORD_TITLE_MAX_LENGTH }
                    ?: keyword.take(SEARCH_KEYWORD_TITLE_MAX_LENGTH) + SEARCH_KEYWORD_ELLIPSIS,
                keyword = keyword,
            )
        }
    }

    fun searchFeedItems(
        response: LifePagerResp<LifeDisplayPageResp>,
        startIndex: Int,
    ): List<LifeFeedItem> {
        return response.list
            .orEmpty()
            .mapIndexedNotNull { index, content ->
                searchFeedItem(content, startIndex + index)
            }
    }

    /**
     * Ids 1 to 5 follow the same 1-based scheme channels uses for missing ids.
     */
    fun fallbackChannels(): List<LifeChannel> = listOf(
        LifeChannel(1L, "故事"),
        LifeChannel(2L, "养生"),
        LifeChannel(3L, "兴趣"),
        LifeChannel(4L, "经典"),
        LifeChannel(5L, "生活"),
    )

    /**
     * Only the first tab is FEATURED, matching the featured-first order tabs applies to server
     * data.
     */
    fun fallbackTabs(): List<LifeTab> = listOf(
        LifeTab(1L, "趣谈", LifeTabType.FEATURED),
        LifeTab(2L, "史话", LifeTabType.CUSTOM),
        LifeTab(3L, "家庭", LifeTabType.CUSTOM),
        LifeTab(4L, "乡村趣事", LifeTabType.CUSTOM),
        LifeTab(5L, "城市爱情", LifeTabType.CUSTOM),
        LifeTab(6L, "战争历史", LifeTabType.CUSTOM),
    )

    /**
     * contentType values follow feedItem's numbering (1 article, 2 course, 3 video), and the id
     * strings differ in shape from the "type-id" strings itemId builds.
     */
    fun fallbackFeedItems(): List<LifeFeedItem> = listOf(
        LifeFeedItem(
            id = "fallback-video-1",
            targetId = 1L,
            title = "独生子女补贴，父母满60岁可领",
            imageUrl = null,
            coverWidth = DEFAULT_COVER_WIDTH,
            coverHeight = DEFAULT_COVER_HEIGHT,
            contentType = 3,
            tag = "热门视频",
            viewCountText = "3.67万次观看",
            durationText = "12:34",
        ),
        LifeFeedItem(
            id = "fallback-course-1",
            targetId = 2L,
            title = "零基础学古典舞蹈",
            imageUrl = null,
            coverWidth = DEFAULT_COVER_WIDTH,
            coverHeight = TALL_COVER_HEIGHT,
            contentType = 2,
            tag = "限免课堂",
            viewCountText = "3.67万次观看",
            durationText = null,
        ),
        LifeFeedItem(
            id = "fallback-article-1",
            targetId = 3L,
            title = "米面不生虫 几招就搞定",
            imageUrl = null,
            coverWidth = DEFAULT_COVER_WIDTH,
            coverHeight = DEFAULT_COVER_HEIGHT,
            contentType = 1,
            tag = "精品文章",
            viewCountText = "2300次观看",
            durationText = null,
        ),
        LifeFeedItem(
            id = "fallback-video-2",
            targetId = 4L,
            title = "不同旅游的场景 最佳衣服穿搭",
            imageUrl = null,
            coverWidth = DEFAULT_COVER_WIDTH,
            coverHeight = DEFAULT_COVER_HEIGHT,
            contentType = 3,
            tag = "",
            viewCountText = "3.67万次观看",
            durationText = "3:34",
        ),
    )

    // Feed content types: 1 article, 2 course, 3 video, 4 collection.
    private fun feedItem(
        content: LifeFeedContentResp,
        fallbackIndex: Int,
    ): LifeFeedItem? {
        // An item without a content type is dropped rather than guessed.
        val contentType = content.contentType ?: return null
        return when (contentType) {
            1 -> {
                // Each branch needs the payload matching its type; a type-1 item without an
                // article is dropped, and the other branches follow the same rule.
                val article = content.article ?: return null
                LifeFeedItem(
                    id = itemId(contentType, content.contentId ?: article.id, fallbackIndex),
                    targetId = content.contentId ?: article.id ?: return null,
                    title = article.title.firstNotBlank() ?: DEFAULT_FEED_TITLE,
                    imageUrl = article.coverPic,
                    coverWidth = article.coverWidth,
                    coverHeight = article.coverHeight,
                    contentType = contentType,
                    tag = article.categoryName.firstNotBlank() ?: "精品文章",
                    viewCountText = formatViewCount(article.browseCount?.toLong()),
                    durationText = null,
                )
            }

            2 -> {
                val course = content.course ?: return null
                // A null videoCount counts as 0 and selects the default course tag.
                val videoCount = course.videoCount ?: 0
                LifeFeedItem(
                    id = itemId(contentType, content.contentId ?: course.id, fallbackIndex),
                    targetId = content.contentId ?: course.id ?: return null,
                    title = course.title.firstNotBlank() ?: DEFAULT_FEED_TITLE,
                    imageUrl = course.coverPic,
                    coverWidth = course.coverWidth,
                    coverHeight = course.coverHeight,
                    contentType = contentType,
                    tag = if (videoCount > 0) "课堂-${videoCount}课时" else "限免课堂",
                    viewCountText = formatViewCount(course.plays),
                    durationText = null,
                )
            }

            3 -> {
                val video = content.video ?: return null
                LifeFeedItem(
                    id = itemId(contentType, content.contentId ?: video.id, fallbackIndex),
                    targetId = content.contentId ?: video.id ?: return null,
                    title = video.title.firstNotBlank() ?: DEFAULT_FEED_TITLE,
                    imageUrl = video.coverPic,
                    coverWidth = video.coverWidth,
                    coverHeight = video.coverHeight,
                    contentType = contentType,
                    tag = video.categoryName.firstNotBlank() ?: "热门视频",
                    viewCountText = formatViewCount(video.browseCount?.toLong()),
                    durationText = formatDuration(video.duration),
                )
            }

            4 -> {
                val collection = content.collection ?: return null
                LifeFeedItem(
                    id = itemId(contentType, content.contentId ?: collection.id, fallbackIndex),
                    targetId = content.contentId ?: collection.id ?: return null,
                    title = collection.collectionTitle.firstNotBlank() ?: DEFAULT_FEED_TITLE,
                    imageUrl = collection.collectionCover,
                    coverWidth = collection.coverWidth,
                    coverHeight = collection.coverHeight,
                    contentType = contentType,
                    tag = "合集",
                    viewCountText = collection.creatorName.firstNotBlank() ?: DEFAULT_VIEW_COUNT,
                    durationText = null,
                )
            }

            else -> null
        }
    }

    private fun searchFeedItem(
        content: LifeDisplayPageResp,
        fallbackIndex: Int,
    ): LifeFeedItem? {
        // Search results carry the old content types; map them onto the feed content types.
        val contentType = when (content.contentType) {
            OLD_TYPE_ARTICLE -> 1
            OLD_TYPE_COURSE -> 2
            // Old video code 4 becomes feed type 3 and old collection code 6 becomes 4; any other
            // code drops the result.
            OLD_TYPE_VIDEO -> 3
            OLD_TYPE_COLLECTION -> 4
            else -> return null
        }
        // Id priority: contentIdV2, then contentId trimmed and parsed (" 42 " gives 42, "abc"
        // gives null), then collectionId for collections only. With none of these the result is
        // dropped.
        val contentId = content.contentIdV2
            ?: content.contentId?.trim()?.toLongOrNull()
            ?: (if (contentType == 4) content.collectionId else null)
            ?: return null
        return LifeFeedItem(
            id = itemId(contentType, contentId, fallbackIndex),
            targetId = contentId,
            title = content.contentName.firstNotBlank() ?: DEFAULT_FEED_TITLE,
            imageUrl = content.contentPicUrl.firstNotBlank(content.contentPicUrlHeader),
            coverWidth = content.coverWidth,
            coverHeight = content.coverHeight,
            contentType = contentType,
            tag = when (contentType) {
                1 -> content.categoryName.firstNotBlank() ?: "精品文章"
                // Unlike feedItem, a course with no videos tries categoryName before the default
                // tag.
                2 -> {
                    val videoCount = content.contentVideoCount ?: 0L
                    if (videoCount > 0L) {
                        "课堂-${videoCount}课时"
                    } else {
                        content.categoryName.firstNotBlank() ?: "限免课堂"
                    }
                }

                3 -> content.categoryName.firstNotBlank() ?: "热门视频"
                4 -> "合集"
                else -> ""
            },
            viewCountText = formatViewCount(content.contentPlays),
            durationText = null,
        )
    }

    /**
     * Type 3 with id 77 gives "3-77"; the type prefix keeps the same numeric id under different
     * types distinct.
     */
    private fun itemId(contentType: Int, contentId: Long?, fallbackIndex: Int): String {
        return "$contentType-${contentId ?: fallbackIndex}"
    }

    /**
     * No native target means no native type. A nativePageType in 1..4 wins; otherwise jumpType is
     * used only if it is in that range, so link banners (jumpType 0) get null.
     */
    private fun resolveNativeJumpType(response: LifeBannerResp): Int? {
        val target = resolveNativeJumpTarget(response) ?: return null
        val nativeType = response.nativePageType
            ?.takeIf { it in MIN_NATIVE_JUMP_TYPE..MAX_NATIVE_JUMP_TYPE }
        if (nativeType != null) return nativeType

        return response.jumpType?.takeIf { type ->
            type in MIN_NATIVE_JUMP_TYPE..MAX_NATIVE_JUMP_TYPE && target.isNotBlank()
        }
    }

    /**
     * A valid nativePageType commits to targetId alone, returning null if it is blank. Otherwise
     * the candidates, in order, are: jumpTo if not a route, jumpUrl only if numeric, jumpToUrl if
     * not a route, and finally targetId.
     */
    private fun resolveNativeJumpTarget(response: LifeBannerResp): String? {
        val nativeType = response.nativePageType
        if (nativeType != null && nativeType in MIN_NATIVE_JUMP_TYPE..MAX_NATIVE_JUMP_TYPE) {
            return response.targetId.firstNotBlank()
        }

        response.jumpTo.firstNotBlank()?.let { jumpTo ->
            if (!isRouteUrl(jumpTo) && !hasLegacyBrandRouteMarker(jumpTo)) return jumpTo
        }

        response.jumpUrl.firstNotBlank()
            ?.takeIf(::isPlainContentId)
            ?.let { return it }

        response.jumpToUrl.firstNotBlank()
            ?.takeIf { !isRouteUrl(it) && !hasLegacyBrandRouteMarker(it) }
            ?.let { return it }

        return response.targetId.firstNotBlank()
    }

    /**
     * When jumpType is 0 the explicit link fields are tried first with jumpToUrl ahead of jumpUrl;
     * after that url, jumpUrl and jumpToUrl are tried in order, each through the same filter.
     */
    private fun resolveJumpUrl(response: LifeBannerResp): String? {
        return resolveExplicitLinkJumpUrl(response)
            ?: targetUrlCandidate(response.url)
            ?: targetUrlCandidate(response.jumpUrl)
            ?: targetUrlCandidate(response.jumpToUrl)
    }

    private fun resolveExplicitLinkJumpUrl(response: LifeBannerResp): String? {
        if (response.jumpType != LINK_JUMP_TYPE) return null
        return targetUrlCandidate(response.jumpToUrl) ?: targetUrlCandidate(response.jumpUrl)
    }

    /**
     * Any string toLongOrNull accepts counts, including signed values such as "-5".
     */
    private fun isPlainContentId(value: String): Boolean {
        return value.toLongOrNull() != null
    }

    private fun isRouteUrl(value: String): Boolean {
        if (isHttpUrl(value)) return true
        if (hasLegacyBrandRouteMarker(value)) return false
        return value.startsWith("ydj://") || value.startsWith("/")
    }

    /**
     * Blank values and pure numbers are rejected, and so are non-http strings containing the
     * marker; for example "/page/1" is kept and "123" is not.
     */
    private fun targetUrlCandidate(value: String?): String? {
        val target = value.firstNotBlank()?.takeUnless(::isPlainContentId) ?: return null
        return target.takeUnless { !isHttpUrl(it) && hasLegacyBrandRouteMarker(it) }
    }

    private fun hasLegacyBrandRouteMarker(value: String): Boolean {
        // Matching ignores case, so "Brivelix" also counts.
        return value.contains(LEGACY_BRAND_ROUTE_MARKER, ignoreCase = true)
    }

    private fun isHttpUrl(value: String): Boolean {
        return value.startsWith("http://") || value.startsWith("https://")
    }

    /**
     * Null or non-positive counts give DEFAULT_VIEW_COUNT; below 10000 the raw count is shown.
     * Larger counts are divided by 10000 with two decimals: 36700 gives "3.67", 15000 keeps
     * "1.50", 20000 becomes "2" after ".00" is stripped.
     */
    private fun formatViewCount(rawCount: Long?): String {
        val count = rawCount ?: 0L
        return when {
            count <= 0L -> DEFAULT_VIEW_COUNT
            count < TEN_THOUSAND -> "${count}次观看"
            else -> {
                val value = count / 10000.0
                String.format("%.2f万次观看", value).replace(".00", "")
            }
        }
    }

    /**
     * The value is taken as seconds with no hour field: 754 gives "12:34", 3700 gives "61:40".
     * Null, zero or negative gives null.
     */
    private fun formatDuration(duration: Long?): String? {
        val seconds = duration ?: return null
        if (seconds <= 0L) return null
        val minutes = seconds / 60L
        val remainSeconds = seconds % 60L
        return String.format("%d:%02d", minutes, remainSeconds)
    }

    /**
     * Checks the receiver, then each argument in order, and returns the first that is neither null
     * nor blank, trimmed; null if all are blank.
     */
    private fun String?.firstNotBlank(vararg rest: String?): String? {
        return sequenceOf(this, *rest)
            .firstOrNull { !it.isNullOrBlank() }
            ?.trim()
    }

    /**
     * These are the search-side content codes and differ from the feed types 1 to 4 that
     * searchFeedItem maps them onto.
     */
    private const val OLD_TYPE_ARTICLE = 1
    private const val OLD_TYPE_COURSE = 2
    private const val OLD_TYPE_VIDEO = 4
    private const val OLD_TYPE_COLLECTION = 6
    private const val TAB_TYPE_FEATURED = 1
    private const val STORE_ONLY_VISIBLE = 1
    /**
     * A jumpType of 0 lies outside the native range 1..4, so a link banner never resolves to a
     * native jump type.
     */
    private const val LINK_JUMP_TYPE = 0
    private const val MIN_NATIVE_JUMP_TYPE = 1
    private const val MAX_NATIVE_JUMP_TYPE = 4
    private const val MAX_BANNER_COUNT = 10
    private const val DEFAULT_BANNER_TITLE = "生活页活动"
    private const val DEFAULT_FEED_TITLE = "健康生活精选内容"
    private const val DEFAULT_VIEW_COUNT = "0次观看"
    private const val LEGACY_BRAND_ROUTE_MARKER = "brivelix"
    private const val SEARCH_KEYWORD_TITLE_MAX_LENGTH = 6
    private const val SEARCH_KEYWORD_ELLIPSIS = "..."
    private const val DEFAULT_COVER_WIDTH = 170
    private const val DEFAULT_COVER_HEIGHT = 170
    private const val TALL_COVER_HEIGHT = 206
    private const val TEN_THOUSAND = 10000L
    private const val SECONDS_PER_MINUTE = 60L
}
