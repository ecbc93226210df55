/*
 * Converts home-screen server responses into cache entities, and cache entities into domain
 * models, inside one object that holds no state. Banner, king-kong, tab, feed and product lists go
 * through mappers that drop rows lacking an id, title, image or usable jump target, and stamp each
 * row with the cache key and the given time. Feature floors arrive as raw Gson JSON and are read
 * field by field before mapping. Feed cards store their extra display texts as a small JSON object
 * in the recommendItemsJson column, which feedEntityToDomain parses back. Recommend slots (content
 * type 5) use that same column for their item list instead.
 */
package com.brivelix.home.impl.data.local

import com.brivelix.home.impl.data.local.entity.HomeBannerEntity
import com.brivelix.home.impl.data.local.entity.HomeFeatureFloorEntity
import com.brivelix.home.impl.data.local.entity.HomeFeedEntity
import com.brivelix.home.impl.data.local.entity.HomeKingKongEntity
import com.brivelix.home.impl.data.local.entity.HomeSyncMetaEntity
import com.brivelix.home.impl.data.local.entity.HomeTabEntity
import com.brivelix.home.impl.model.domain.HomeBanner
import com.brivelix.home.impl.model.domain.HomeBannerSource
import com.brivelix.home.impl.model.domain.HomeFeatureFloor
import com.brivelix.home.impl.model.domain.HomeFeatureFloorEntry
import com.brivelix.home.impl.model.domain.HomeFeedItem
import com.brivelix.home.impl.model.domain.HomeKingKong
import com.brivelix.home.impl.model.domain.HomeTab
import com.brivelix.home.impl.model.domain.HomeTabKey
import com.brivelix.home.impl.model.state.HomeSection
import com.brivelix.home.impl.model.transmit.resp.FeedTabArticleResp
import com.brivelix.home.impl.model.transmit.resp.FeedTabCollectionResp
import com.brivelix.home.impl.model.transmit.resp.FeedTabContentResp
import com.brivelix.home.impl.model.transmit.resp.FeedTabCourseResp
import com.brivelix.home.impl.model.transmit.resp.FeedTabRecommendSlotResp
import com.brivelix.home.impl.model.transmit.resp.FeedTabVideoResp
import com.brivelix.home.impl.model.transmit.resp.HomeOperationBannerResp
import com.brivelix.home.impl.model.transmit.resp.HomeOperationChannelResp
import com.brivelix.home.impl.model.transmit.resp.HomeOperationFeatureFloorResp
import com.brivelix.home.impl.model.transmit.resp.HomeOperationFeatureResp
import com.brivelix.home.impl.model.transmit.resp.HomeProductResp
import com.brivelix.home.impl.model.transmit.resp.HomeTabResp
import com.brivelix.opsrouter.api.TokenSourceHint
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Locale

/**
 * Stateless, so every function depends only on its arguments. Callers pass `now` so that all rows
 * of one sync share the same updateTime and lastAccessTime.
 */
internal object HomeMappers {
    private const val ARTICLE_COVER_BADGE = "文章"
    private const val CENTS_PER_YUAN = 100
    private const val COLLECTION_TAG = "合集"
    private const val DEFAULT_ARTICLE_TAG = "精品文章"
    private const val DEFAULT_COURSE_TAG = "限免课堂"
    private const val DEFAULT_FEED_SUBTITLE = "健康生活精选推荐"
    private const val DEFAULT_FEED_TITLE = "精选内容"
    private const val DEFAULT_PRODUCT_PRICE = "价格待定"
    private const val DEFAULT_VIDEO_TAG = "热门视频"
    private const val DEFAULT_VIEW_COUNT = "0次观看"
    /**
     * These four keys are written by displayMetaJson. displayMeta reads the same names back as
     * literals, so a rename must change both places.
     */
    private const val DISPLAY_META_COVER_BADGE_TEXT = "coverBadgeText"
    private const val DISPLAY_META_DURATION_TEXT = "durationText"
    private const val DISPLAY_META_STATS_TEXT = "statsText"
    private const val DISPLAY_META_TAG_TEXT = "tagText"
    /**
     * Recommend templates 2 and 3 are kept only when the slot has exactly this many items (see
     * resolveRecommendDisplayType).
     */
    private const val DOUBLE_RECOMMEND_SIZE = 2
    /**
     * At most 2 floors with 2 entries each, so feature floor mapping keeps at most 4 rows in
     * total.
     */
    private const val FEATURE_FLOOR_ENTRY_COUNT = 2
    /**
     * Used only for fallback entry ids: floor 2, entry 1 with no id or positive sort gives 2 * 100
     * + 1 = 201.
     */
    private const val FEATURE_FLOOR_ID_FACTOR = 100
    /**
     * A jumpType of 0 marks a web link. Banners and channels then prefer jumpToUrl when choosing
     * their target URL.
     */
    private const val H5_JUMP_TYPE = 0
    /**
     * Matched case-insensitively anywhere in a link string. Such links are rejected as native
     * targets, and also as target URLs unless they are http(s).
     */
    private const val LEGACY_BRAND_ROUTE_MARKER = "brivelix"
    private const val MAX_FEATURE_FLOOR_COUNT = 2
    private const val MAX_KING_KONG_COUNT = 5
    private const val PRODUCT_COVER_BADGE = "商品"
    private const val PRODUCT_TAB_TYPE = 3
    private const val PRODUCT_TAG = "商品"
    private const val SECONDS_PER_MINUTE = 60L
    /**
     * Server template codes 1, 2 and 3 map to display types 0, 1 and 2 in
     * resolveRecommendDisplayType.
     */
    private const val TEMPLATE_CAROUSEL = 1
    private const val TEMPLATE_DOUBLE = 2
    private const val TEMPLATE_TRIPLE = 3
    /**
     * View counts at or above this are divided by 10,000 and shown with two decimals and a
     * different suffix.
     */
    private const val TEN_THOUSAND = 10000L
    private const val TRIPLE_RECOMMEND_SIZE = 3

    fun bannerResponsesToEntities(
        cacheKey: String,
        responses: List<HomeOperationBannerResp>,
        now: Long,
        source: HomeBannerSource = HomeBannerSource.CENTER,
        sortIndexOffset: Int = 0
    ): List<HomeBannerEntity> {
        // sortIndex comes from the position in the response, so dropped rows leave gaps. For
        // example, if item 1 of 3 is dropped, the kept rows get indexes 0 and 2.
        return responses.mapIndexedNotNull { index, response ->
            val id = response.id?.toLong() ?: return@mapIndexedNotNull null
            // A row is kept only with a non-null id and an image. Tenant banners may fall back to
            // picUrl, while center banners accept only newPicUrl.
            val imageUrl = response.bannerImageUrl(source)
                ?: return@mapIndexedNotNull null
            // Computed once and passed to bannerNativeJumpTarget, so a null type also forces a
            // null jumpTarget.
            val jumpType = response.bannerNativeJumpType()
            // The title falls back to name and then to a fixed default, so a banner is never
            // dropped for lacking a title.
            HomeBannerEntity(
                cacheKey = cacheKey,
                bannerId = id,
                source = source.name,
                title = response.title.firstNotBlank(response.name) ?: "首页活动",
                imageUrl = imageUrl,
                targetUrl = response.bannerTargetUrl(),
                jumpType = jumpType,
                jumpTarget = response.bannerNativeJumpTarget(jumpType),
                sortIndex = sortIndexOffset + index,
                updateTime = now,
                lastAccessTime = now
            )
        }
    }

    /**
     * Tenant banners always come first in the returned list.
     */
    fun mergedBannerEntities(
        cacheKey: String,
        tenantBanners: List<HomeOperationBannerResp>,
        centerBanners: List<HomeOperationBannerResp>,
        now: Long
    ): List<HomeBannerEntity> {
        val tenantEntities = bannerResponsesToEntities(
            cacheKey = cacheKey,
            responses = tenantBanners,
            now = now,
            source = HomeBannerSource.TENANT
        )
        // Center banners start their sortIndex after the last tenant banner, so tenant banners
        // always sort first. For example, 3 tenant banners give center indexes 3, 4, 5 and so on.
        val centerEntities = bannerResponsesToEntities(
            cacheKey = cacheKey,
            responses = centerBanners,
            now = now,
            source = HomeBannerSource.CENTER,
            sortIndexOffset = tenantBanners.size
        )
        // Both lists share one cacheKey and one timestamp, so they can be stored and read as a
        // single ordered set.
        return tenantEntities + centerEntities
    }

    /**
     * Keeps at most MAX_KING_KONG_COUNT channels, each with a name, an icon and either a target
     * URL or a native type with a target.
     */
    fun kingKongResponsesToEntities(
        cacheKey: String,
        responses: List<HomeOperationChannelResp>,
        now: Long
    ): List<HomeKingKongEntity> {
        return responses.mapIndexedNotNull { index, response ->
            val sort = response.sort ?: response.entryNo ?: index
            // A missing id uses a positive sort, else position + 1. For example, index 0 with sort
            // 0 gives entryId 1.
            val entryId = response.id ?: sort.toLong().takeIf { it > 0 } ?: index.toLong() + 1L
            val entry = HomeKingKongEntity(
                cacheKey = cacheKey,
                entryId = entryId,
                title = response.channelName() ?: return@mapIndexedNotNull null,
                iconUrl = response.channelIcon() ?: return@mapIndexedNotNull null,
                targetUrl = response.channelJumpUrl(),
                jumpType = response.channelNativeJumpType(),
                jumpTarget = response.channelNativeJumpTarget(),
                tokenSource = TokenSourceHint.CENTER.name,
                sortIndex = sort,
                updateTime = now,
                lastAccessTime = now
            )
            // Channels with neither a target URL nor a native jump are dropped before sorting. The
            // cap of 5 therefore counts only usable entries, ordered by sortIndex and then
            // entryId.
            entry.takeIf { it.hasKingKongTarget() }
        }.sortedWith(compareBy<HomeKingKongEntity> { it.sortIndex }.thenBy { it.entryId })
            .take(MAX_KING_KONG_COUNT)
    }

    /**
     * Reads a raw JSON element instead of a typed response, so a malformed or partial payload
     * yields fewer rows rather than an exception.
     */
    fun featureFloorResponseToEntities(
        cacheKey: String,
        response: JsonElement?,
        now: Long
    ): List<HomeFeatureFloorEntity> {
        // A null, JSON-null or non-object payload yields an empty list.
        val featureResponse = response.featureResponse() ?: return emptyList()
        // Only an explicit false disables floors. A missing or unparseable "enabled" flag counts
        // as enabled.
        if (featureResponse.enabled == false) return emptyList()
        // Each floor gives at most 2 entities, and floors outside 1..2 give none. After sorting by
        // floor, entry and sortIndex, the cap of 4 leaves floor 1 entries ahead of floor 2.
        return featureResponse.floors.orEmpty()
            .mapIndexedNotNull { index, floor -> floor.floorToEntities(cacheKey, index, now) }
            .flatten()
            .sortedWith(
                compareBy<HomeFeatureFloorEntity> { it.floorNo }
                    .thenBy { it.entryNo }
                    .thenBy { it.sortIndex }
            )
            .take(MAX_FEATURE_FLOOR_COUNT * FEATURE_FLOOR_ENTRY_COUNT)
    }

    /**
     * Tabs need an id (id or tabId) and a non-blank name (name or tabName). Others are skipped,
     * and their position still counts toward sortIndex.
     */
    fun tabResponsesToEntities(
        cacheKey: String,
        responses: List<HomeTabResp>,
        now: Long
    ): List<HomeTabEntity> {
        return responses.mapIndexedNotNull { index, response ->
            val id = response.id ?: response.tabId ?: return@mapIndexedNotNull null
            val name = response.name.firstNotBlank(response.tabName) ?: return@mapIndexedNotNull null
            // Only tabType 3 marks a product tab. Null and any other value mean a content tab.
            val isProduct = response.tabType.isProductTab()
            // tabKey is derived from id, name and product flag through HomeTabKey.stableValue, and
            // the same triple is also stored in its own columns.
            HomeTabEntity(
                cacheKey = cacheKey,
                tabKey = HomeTabKey.stableValue(
                    id = id,
                    name = name,
                    isProduct = isProduct
                ),
                tabId = id,
                name = name,
                isProduct = isProduct,
                sortIndex = index,
                updateTime = now,
                lastAccessTime = now
            )
        }
    }

    /**
     * startIndex is the absolute position of the first response, so paged loads continue
     * numbering.
     */
    fun feedResponsesToEntities(
        cacheKey: String,
        tabKey: String,
        tabId: Long,
        responses: List<FeedTabContentResp>,
        startIndex: Int,
        now: Long
    ): List<HomeFeedEntity> {
        return responses.mapIndexedNotNull { index, response ->
            val global = startIndex + index
            // Only recommend slots (type 5) can be dropped here, when they have no usable items or
            // an unsuitable template. Every other type maps to some card.
            val display = response.mapFeedDisplay(global) ?: return@mapIndexedNotNull null
            // recommendItemsJson holds the slot's item list for type 5. For other types it holds
            // the display meta JSON, which feedEntityToDomain reads back.
            HomeFeedEntity(
                cacheKey = cacheKey,
                tabKey = tabKey,
                tabId = tabId,
                itemId = display.itemId,
                title = display.title,
                subtitle = display.subtitle,
                imageUrl = display.imageUrl,
                coverWidth = display.coverWidth,
                coverHeight = display.coverHeight,
                contentType = display.contentType,
                recommendDisplayType = display.recommendDisplayType,
                recommendItemsJson = display.recommendItemsJson ?: display.displayMetaJson(),
                sortIndex = global,
                updateTime = now
            )
        }
    }

    /**
     * Products are stored as feed rows with content type 6. Their tabKey is the tab id as text,
     * unlike feedResponsesToEntities, which takes tabKey as a parameter.
     */
    private fun productResponsesToEntities(
        cacheKey: String,
        tabId: Long,
        responses: List<HomeProductResp>,
        startIndex: Int,
        now: Long
    ): List<HomeFeedEntity> {
        return responses.mapIndexedNotNull { index, response ->
            val global = startIndex + index
            // Products need a positive id and a non-empty trimmed name. Others are skipped but
            // still use up an index.
            val productId = response.id?.takeIf { it > 0 } ?: return@mapIndexedNotNull null
            val title = response.name?.trim().takeUnless { it.isNullOrEmpty() } ?: return@mapIndexedNotNull null
            // The formatted price fills both subtitle and statsText. Products have no cover size
            // or recommend data.
            val display = FeedDisplayFields(
                itemId = itemId(contentType = 6, id = productId, fallbackIndex = global),
                title = title,
                subtitle = response.price.formatProductPrice(),
                imageUrl = response.coverUrl(),
                coverWidth = null,
                coverHeight = null,
                contentType = 6,
                recommendDisplayType = null,
                recommendItemsJson = null,
                tagText = response.keyword?.trim()?.takeIf { it.isNotEmpty() } ?: PRODUCT_TAG,
                statsText = response.price.formatProductPrice(),
                durationText = null,
                coverBadgeText = PRODUCT_COVER_BADGE
            )
            // Built like feedResponsesToEntities, so product rows and content rows share one
            // entity shape and one display-meta encoding.
            HomeFeedEntity(
                cacheKey = cacheKey,
                tabKey = tabId.toString(),
                tabId = tabId,
                itemId = display.itemId,
                title = display.title,
                subtitle = display.subtitle,
                imageUrl = display.imageUrl,
                coverWidth = display.coverWidth,
                coverHeight = display.coverHeight,
                contentType = display.contentType,
                recommendDisplayType = display.recommendDisplayType,
                recommendItemsJson = display.recommendItemsJson ?: display.displayMetaJson(),
                sortIndex = global,
                updateTime = now
            )
        }
    }

    /**
     * Builds entities only to reuse their mapping, then converts them straight to domain items.
     * The display texts go through the meta JSON round trip on the way.
     */
    fun productResponsesToDomainItems(
        cacheKey: String,
        tabId: Long,
        responses: List<HomeProductResp>,
        startIndex: Int,
        now: Long
    ): List<HomeFeedItem> {
        return productResponsesToEntities(
            cacheKey = cacheKey,
            tabId = tabId,
            responses = responses,
            startIndex = startIndex,
            now = now
        ).map { feedEntityToDomain(it) }
    }

    /**
     * An unknown or renamed source string falls back to CENTER instead of failing.
     */
    fun bannerEntityToDomain(entity: HomeBannerEntity): HomeBanner {
        return HomeBanner(
            id = entity.bannerId,
            title = entity.title,
            imageUrl = entity.imageUrl,
            targetUrl = entity.targetUrl,
            jumpType = entity.jumpType,
            jumpTarget = entity.jumpTarget,
            source = HomeBannerSource.entries.firstOrNull { it.name == entity.source }
                ?: HomeBannerSource.CENTER
        )
    }

    /**
     * The stored tokenSource name is mapped back to the enum, with CENTER for unknown names.
     */
    fun kingKongEntityToDomain(entity: HomeKingKongEntity): HomeKingKong {
        return HomeKingKong(
            id = entity.entryId,
            title = entity.title,
            iconUrl = entity.iconUrl,
            targetUrl = entity.targetUrl,
            jumpType = entity.jumpType,
            jumpTarget = entity.jumpTarget,
            tokenSource = entity.tokenSource.tokenSourceHint()
        )
    }

    /**
     * Rows are grouped by floorNo and the groups are emitted in ascending floor order. Within a
     * floor, rows sort by entryNo and then sortIndex, and at most 2 entries are kept.
     */
    fun featureFloorEntitiesToDomain(entities: List<HomeFeatureFloorEntity>): List<HomeFeatureFloor> {
        return entities
            .groupBy { it.floorNo }
            .toSortedMap()
            .mapNotNull { (floorNo, rows) ->
                val entries = rows
                    .sortedWith(compareBy<HomeFeatureFloorEntity> { it.entryNo }.thenBy { it.sortIndex })
                    .map { it.toDomain() }
                    .take(FEATURE_FLOOR_ENTRY_COUNT)
                // Floors that end up with no entries are left out of the result.
                if (entries.isEmpty()) return@mapNotNull null
                // The title and background come from the first row. floorToEntities gives every
                // row of a floor the same values, and blank values become null.
                HomeFeatureFloor(
                    floorNo = floorNo,
                    title = rows.firstOrNull()?.floorTitle.firstNotBlank(),
                    backgroundUrl = rows.firstOrNull()?.floorBackgroundUrl.firstNotBlank(),
                    entries = entries
                )
            }
    }

    /**
     * The cache-only fields tabKey, sortIndex and the timestamps are not carried into the domain
     * model.
     */
    fun tabEntityToDomain(entity: HomeTabEntity): HomeTab {
        return HomeTab(
            id = entity.tabId,
            name = entity.name,
            isProduct = entity.isProduct
        )
    }

    /**
     * Rebuilds the display texts from the meta JSON written at save time.
     */
    fun feedEntityToDomain(entity: HomeFeedEntity): HomeFeedItem {
        // Null for recommend slots, rows without meta, or meta that fails to parse. statsText then
        // falls back to the subtitle.
        val display = entity.displayMeta()
        return HomeFeedItem(
            id = entity.itemId,
            title = entity.title,
            subtitle = entity.subtitle,
            imageUrl = entity.imageUrl,
            coverWidth = entity.coverWidth,
            coverHeight = entity.coverHeight,
            contentType = entity.contentType,
            recommendDisplayType = entity.recommendDisplayType,
            recommendItems = entity.recommendItems(),
            tagText = display?.tagText,
            statsText = display?.statsText ?: entity.subtitle,
            durationText = display?.durationText,
            coverBadgeText = display?.coverBadgeText
        )
    }

    /**
     * The section is stored by enum name. `now` fills two time fields, and the last field is left
     * null.
     */
    fun syncMeta(cacheKey: String, section: HomeSection, subKey: String, now: Long): HomeSyncMetaEntity {
        return HomeSyncMetaEntity(
            cacheKey,
            section.name,
            subKey,
            now,
            now,
            null
        )
    }

    /**
     * The native type is tried first and then jumpType, each only if in 1..4 and resolvable to a
     * target. jumpType 0 (web) therefore never yields a native jump.
     */
    private fun HomeOperationBannerResp.bannerNativeJumpType(): Int? {
        val nativeType = nativePageType?.takeIf { it.isSupportedNativeJumpType() }
        if (nativeType != null && bannerNativeJumpTarget(nativeType) != null) {
            return nativeType
        }
        val jumpType = jumpType?.takeIf { it.isSupportedNativeJumpType() }
        if (jumpType != null && bannerNativeJumpTarget(jumpType) != null) {
            return jumpType
        }
        return null
    }

    /**
     * Tenant banners accept picUrl when newPicUrl is blank. Center banners are dropped without
     * newPicUrl.
     */
    private fun HomeOperationBannerResp.bannerImageUrl(source: HomeBannerSource): String? {
        return if (source == HomeBannerSource.TENANT) {
            newPicUrl.firstNotBlank(picUrl)
        } else {
            newPicUrl?.takeIf { it.isNotBlank() }
        }
    }

    /**
     * A supported nativePageType with a targetId uses that id directly. Otherwise jumpTo, then
     * jumpToUrl, then targetId is tried, with route URLs and marked links rejected as native
     * targets.
     */
    private fun HomeOperationBannerResp.bannerNativeJumpTarget(jumpType: Int?): String? {
        if (jumpType == null) return null
        // nativePageType is checked again here, so passing a valid jumpType still resolves the
        // target from nativePageType when it is supported.
        return if (nativePageType?.isSupportedNativeJumpType() == true && targetId != null) {
            targetId.toString()
        } else {
            nativeTargetCandidate(jumpTo).firstNotBlank(
                nativeTargetCandidate(jumpToUrl),
                targetId?.toString()
            )
        }
    }

    /**
     * A web-type jump link wins first. After that, url, jumpUrl and jumpToUrl are tried in order,
     * skipping plain numeric ids and non-http marked links.
     */
    private fun HomeOperationBannerResp.bannerTargetUrl(): String? {
        return explicitLinkJumpUrl().firstNotBlank(
            targetUrlCandidate(url),
            targetUrlCandidate(jumpUrl),
            targetUrlCandidate(jumpToUrl)
        )
    }

    /**
     * Only banners with jumpType 0 get jumpToUrl or jumpUrl promoted ahead of url.
     */
    private fun HomeOperationBannerResp.explicitLinkJumpUrl(): String? {
        if (jumpType != H5_JUMP_TYPE) return null
        return targetUrlCandidate(jumpToUrl).firstNotBlank(targetUrlCandidate(jumpUrl))
    }

    /**
     * fallbackIndex becomes the id part of itemId when neither the content nor its nested object
     * has an id.
     */
    private fun FeedTabContentResp.mapFeedDisplay(fallbackIndex: Int): FeedDisplayFields? {
        // A missing contentType becomes 0 and falls into the default placeholder card.
        val ct = contentType ?: 0
        return when (ct) {
            1 -> mapArticle(contentId, article, ct, fallbackIndex)
            2 -> mapCourse(contentId, course, ct, fallbackIndex)
            3 -> mapVideo(contentId, video, ct, fallbackIndex)
            4 -> mapCollection(contentId, collection, ct, fallbackIndex)
            // Unknown types still produce a card with the default title and subtitle, keyed by
            // type and id.
            5 -> mapRecommend(contentId, recommendSlot, ct, fallbackIndex)
            else -> FeedDisplayFields(
                itemId = itemId(ct, contentId, fallbackIndex),
                title = DEFAULT_FEED_TITLE,
                subtitle = DEFAULT_FEED_SUBTITLE,
                imageUrl = null,
                coverWidth = null,
                coverHeight = null,
                contentType = ct,
                recommendDisplayType = null,
                recommendItemsJson = null,
                tagText = null,
                statsText = DEFAULT_FEED_SUBTITLE,
                durationText = null,
                coverBadgeText = null
            )
        }
    }

    /**
     * All nested fields are optional. A null article still gives a card with default texts and a
     * zero-view stats line.
     */
    private fun mapArticle(
        contentId: Long?,
        article: FeedTabArticleResp?,
        contentType: Int,
        fallbackIndex: Int
    ): FeedDisplayFields {
        // A null or non-positive count is shown as DEFAULT_VIEW_COUNT by formatViewCount.
        val viewCount = article?.browseCount?.toLong()
        return FeedDisplayFields(
            itemId = itemId(contentType, contentId ?: article?.id, fallbackIndex),
            title = article?.title.firstNotBlank() ?: DEFAULT_FEED_TITLE,
            subtitle = article?.author.firstNotBlank(article?.summary)
                ?: DEFAULT_FEED_SUBTITLE,
            imageUrl = article?.coverPic,
            coverWidth = article?.coverWidth,
            coverHeight = article?.coverHeight,
            contentType = contentType,
            recommendDisplayType = null,
            recommendItemsJson = null,
            tagText = article?.categoryName.firstNotBlank() ?: DEFAULT_ARTICLE_TAG,
            statsText = viewCount.formatViewCount(),
            durationText = null,
            coverBadgeText = ARTICLE_COVER_BADGE
        )
    }

    /**
     * statsText uses the play count, and the cover badge appears only when the course has at least
     * one video.
     */
    private fun mapCourse(
        contentId: Long?,
        course: FeedTabCourseResp?,
        contentType: Int,
        fallbackIndex: Int
    ): FeedDisplayFields {
        // A missing count is treated as 0, which leaves coverBadgeText null.
        val videoCount = course?.videoCount ?: 0
        return FeedDisplayFields(
            itemId = itemId(contentType, contentId ?: course?.id, fallbackIndex),
            title = course?.title.firstNotBlank() ?: DEFAULT_FEED_TITLE,
            subtitle = course?.author.firstNotBlank(course?.categoryName)
                ?: DEFAULT_FEED_SUBTITLE,
            imageUrl = course?.coverPic,
            coverWidth = course?.coverWidth,
            coverHeight = course?.coverHeight,
            contentType = contentType,
            recommendDisplayType = null,
            recommendItemsJson = null,
            tagText = DEFAULT_COURSE_TAG,
            statsText = course?.plays.formatViewCount(),
            durationText = null,
            coverBadgeText = if (videoCount > 0) "课堂-${videoCount}课时" else null
        )
    }

    /**
     * The duration text comes from seconds through formatDuration. There is no cover badge.
     */
    private fun mapVideo(
        contentId: Long?,
        video: FeedTabVideoResp?,
        contentType: Int,
        fallbackIndex: Int
    ): FeedDisplayFields {
        val viewCount = video?.browseCount?.toLong()
        return FeedDisplayFields(
            itemId = itemId(contentType, contentId ?: video?.id, fallbackIndex),
            title = video?.title.firstNotBlank() ?: DEFAULT_FEED_TITLE,
            subtitle = video?.author.firstNotBlank(video?.categoryName)
                ?: DEFAULT_FEED_SUBTITLE,
            imageUrl = video?.coverPic,
            coverWidth = video?.coverWidth,
            coverHeight = video?.coverHeight,
            contentType = contentType,
            recommendDisplayType = null,
            recommendItemsJson = null,
            tagText = video?.categoryName.firstNotBlank() ?: DEFAULT_VIDEO_TAG,
            statsText = viewCount.formatViewCount(),
            durationText = video?.duration.formatDuration(),
            coverBadgeText = null
        )
    }

    /**
     * Unlike the other types, a positive collection id is preferred over contentId, and the
     * creator name fills both subtitle and statsText.
     */
    private fun mapCollection(
        contentId: Long?,
        collection: FeedTabCollectionResp?,
        contentType: Int,
        fallbackIndex: Int
    ): FeedDisplayFields {
        return FeedDisplayFields(
            itemId = itemId(contentType, collection?.id?.takeIf { it > 0 } ?: contentId, fallbackIndex),
            title = collection?.collectionTitle.firstNotBlank() ?: DEFAULT_FEED_TITLE,
            subtitle = collection?.creatorName.firstNotBlank() ?: DEFAULT_FEED_SUBTITLE,
            imageUrl = collection?.collectionCover,
            coverWidth = collection?.coverWidth,
            coverHeight = collection?.coverHeight,
            contentType = contentType,
            recommendDisplayType = null,
            recommendItemsJson = null,
            tagText = COLLECTION_TAG,
            statsText = collection?.creatorName.firstNotBlank() ?: DEFAULT_FEED_SUBTITLE,
            durationText = null,
            coverBadgeText = null
        )
    }

    /**
     * Returns null, which drops the slot, when the item JSON gives no usable items or the template
     * does not fit the item count.
     */
    private fun mapRecommend(
        contentId: Long?,
        recommendSlot: FeedTabRecommendSlotResp?,
        contentType: Int,
        fallbackIndex: Int
    ): FeedDisplayFields? {
        // Items are parsed here only to validate the slot and pick a cover. The raw itemsJson
        // string itself is what gets stored.
        val items = recommendSlot?.itemsJson.recommendItems()
        if (items.isEmpty()) {
            return null
        }
        // For example, template 3 with 2 items gives null, so the slot is dropped.
        val displayType = resolveRecommendDisplayType(recommendSlot?.templateType, items) ?: return null
        // The cover image is the first item with a non-blank picUrl, or null.
        return FeedDisplayFields(
            itemId = itemId(contentType, contentId ?: recommendSlot?.id, fallbackIndex),
            title = DEFAULT_FEED_TITLE,
            subtitle = DEFAULT_FEED_SUBTITLE,
            imageUrl = items.firstOrNull { !it.imageUrl.isNullOrBlank() }?.imageUrl,
            coverWidth = null,
            coverHeight = null,
            contentType = contentType,
            recommendDisplayType = displayType,
            recommendItemsJson = recommendSlot?.itemsJson,
            tagText = null,
            statsText = DEFAULT_FEED_SUBTITLE,
            durationText = null,
            coverBadgeText = null
        )
    }

    /**
     * For example, type 1 with no id and fallbackIndex 7 gives "1_7". Ids are unique only within a
     * type.
     */
    private fun itemId(contentType: Int, id: Long?, fallbackIndex: Int): String {
        return "${contentType}_${id ?: fallbackIndex}"
    }

    /**
     * Builds the typed response by hand so that string-typed numbers and booleans are accepted.
     * Floors that are not objects are skipped.
     */
    private fun JsonElement?.featureResponse(): HomeOperationFeatureResp? {
        // isJsonNull and !isJsonObject both reject, so only an object continues.
        if (this == null || isJsonNull || !isJsonObject) return null
        return HomeOperationFeatureResp(
            jsonBoolean("enabled"),
            jsonArray("floors")?.mapIndexedNotNull { index, floor ->
                floor.featureFloorResponse(index)
            }.orEmpty(),
            null
        )
    }

    /**
     * A missing or non-numeric floorNo becomes the position + 1, for example index 0 gives floor
     * 1.
     */
    private fun JsonElement.featureFloorResponse(fallbackFloorIndex: Int): HomeOperationFeatureFloorResp? {
        if (!isJsonObject) return null
        // Both the "channels" and "entries" arrays are read. floorToEntities uses channels
        // whenever that array is present.
        val channels = jsonArray("channels")?.featureFloorChannels()
        val entries = jsonArray("entries")?.featureFloorChannels()
        return HomeOperationFeatureFloorResp(
            floorNo = jsonInt("floorNo") ?: fallbackFloorIndex + 1,
            name = jsonString("name"),
            title = jsonString("title"),
            backgroundImage = jsonString("backgroundImage"),
            backgroundPic = jsonString("backgroundPic"),
            backgroundUrl = jsonString("backgroundUrl"),
            picUrl = jsonString("picUrl"),
            coverPic = jsonString("coverPic"),
            channels = channels,
            entries = entries
        )
    }

    /**
     * Elements that are not objects are dropped, and the remaining elements keep their original
     * index as a fallback.
     */
    private fun List<JsonElement>.featureFloorChannels(): List<HomeOperationChannelResp> {
        return mapIndexedNotNull { index, channel -> channel.featureFloorChannel(index) }
    }

    /**
     * A missing entryNo becomes the position + 1. Every other field stays nullable for the
     * fallback chains in the channel helpers.
     */
    private fun JsonElement.featureFloorChannel(fallbackIndex: Int): HomeOperationChannelResp? {
        if (!isJsonObject) return null
        return HomeOperationChannelResp(
            id = jsonLong("id"),
            entryNo = jsonInt("entryNo") ?: fallbackIndex + 1,
            name = jsonString("name"),
            title = jsonString("title"),
            url = jsonString("url"),
            icon = jsonString("icon"),
            iconUrl = jsonString("iconUrl"),
            picUrl = jsonString("picUrl"),
            coverPic = jsonString("coverPic"),
            coverUrl = jsonString("coverUrl"),
            imageUrl = jsonString("imageUrl"),
            subtitle = jsonString("subtitle"),
            subTitle = jsonString("subTitle"),
            moduleBackgroundUrl = jsonString("moduleBackgroundUrl"),
            moduleBackgroundImage = jsonString("moduleBackgroundImage"),
            moduleBg = jsonString("moduleBg"),
            backgroundImage = jsonString("backgroundImage"),
            backgroundPic = jsonString("backgroundPic"),
            backgroundUrl = jsonString("backgroundUrl"),
            jumpType = jsonInt("jumpType"),
            jumpToUrl = jsonString("jumpToUrl"),
            jumpTo = jsonString("jumpTo"),
            jumpUrl = jsonString("jumpUrl"),
            linkUrl = jsonString("linkUrl"),
            targetUrl = jsonString("targetUrl"),
            nativePageType = jsonInt("nativePageType"),
            targetId = jsonString("targetId"),
            targetName = jsonString("targetName"),
            sort = jsonInt("sort")
        )
    }

    /**
     * Returns null, which drops the floor, when the floor number is outside 1..2 or no entry
     * survives.
     */
    private fun HomeOperationFeatureFloorResp.floorToEntities(
        cacheKey: String,
        fallbackFloorIndex: Int,
        now: Long
    ): List<HomeFeatureFloorEntity>? {
        // An explicit floorNo outside 1..2 falls back to the list position. Position 2 or later
        // gives 3+, so such a floor is dropped.
        val floor = floorNo
            ?.takeIf { it in 1..MAX_FEATURE_FLOOR_COUNT }
            ?: (fallbackFloorIndex + 1).takeIf { it in 1..MAX_FEATURE_FLOOR_COUNT }
            ?: return null
        // name is preferred over title for the floor heading.
        val floorTitle = name.firstNotBlank(title)
        // The first non-blank of five possible background fields is copied onto every row of the
        // floor.
        val background = backgroundImage.firstNotBlank(backgroundPic, backgroundUrl, picUrl, coverPic)
        // One slot per entry number; a later channel with the same entry number replaces an earlier one.
        val byEntryNo = Array<HomeFeatureFloorEntity?>(FEATURE_FLOOR_ENTRY_COUNT) { null }
        (channels ?: entries).orEmpty()
            .mapIndexedNotNull { index, channel ->
                channel.featureFloorChannelToEntity(
                    cacheKey = cacheKey,
                    floorNo = floor,
                    floorTitle = floorTitle,
                    floorBackgroundUrl = background,
                    fallbackEntryIndex = index,
                    now = now
                )
            }
            .forEach { entity ->
                val slot = entity.entryNo - 1
                // entryNo is already limited to 1..2 by featureFloorChannelToEntity, so slot is 0
                // or 1.
                if (slot in byEntryNo.indices) {
                    byEntryNo[slot] = entity
                }
            }
        // Entries come out in entry-number order, and an empty floor returns null.
        return byEntryNo.filterNotNull().takeIf { it.isNotEmpty() }
    }

    /**
     * A channel becomes an entity only with a valid entry number, a name, an icon and a target URL
     * or native jump.
     */
    private fun HomeOperationChannelResp.featureFloorChannelToEntity(
        cacheKey: String,
        floorNo: Int,
        floorTitle: String?,
        floorBackgroundUrl: String?,
        fallbackEntryIndex: Int,
        now: Long
    ): HomeFeatureFloorEntity? {
        // Works like the floor number. For example, an entryNo of 5 at position 1 falls back to 2.
        val entry = entryNo
            ?.takeIf { it in 1..FEATURE_FLOOR_ENTRY_COUNT }
            ?: (fallbackEntryIndex + 1).takeIf { it in 1..FEATURE_FLOOR_ENTRY_COUNT }
            ?: return null
        // sortIndex numbers entries across floors: floor 2, entry 1 gives (2 - 1) * 2 + 1 = 3.
        val entity = HomeFeatureFloorEntity(
            cacheKey = cacheKey,
            floorNo = floorNo,
            entryNo = entry,
            entryId = id ?: sort?.toLong()?.takeIf { it > 0 }
            ?: (floorNo * FEATURE_FLOOR_ID_FACTOR + entry).toLong(),
            floorTitle = floorTitle,
            floorBackgroundUrl = floorBackgroundUrl,
            title = channelName() ?: return null,
            subtitle = subtitle.firstNotBlank(subTitle),
            iconUrl = channelIcon() ?: return null,
            entryBackgroundUrl = channelBackground(),
            targetUrl = channelJumpUrl(),
            jumpType = channelNativeJumpType(),
            jumpTarget = channelNativeJumpTarget(),
            tokenSource = TokenSourceHint.CENTER.name,
            sortIndex = (floorNo - 1) * FEATURE_FLOOR_ENTRY_COUNT + entry,
            updateTime = now,
            lastAccessTime = now
        )
        // Entries without any target are dropped, which can leave a floor with one entry or none.
        return entity.takeIf { it.hasFeatureFloorTarget() }
    }

    /**
     * The stored tokenSource string is mapped back to the enum, with CENTER when unknown.
     */
    private fun HomeFeatureFloorEntity.toDomain(): HomeFeatureFloorEntry {
        return HomeFeatureFloorEntry(
            id = entryId,
            floorNo = floorNo,
            entryNo = entryNo,
            title = title,
            subtitle = subtitle,
            iconUrl = iconUrl,
            backgroundUrl = entryBackgroundUrl,
            targetUrl = targetUrl,
            jumpType = jumpType,
            jumpTarget = jumpTarget,
            tokenSource = tokenSource.tokenSourceHint()
        )
    }

    /**
     * Unknown names fall back to CENTER.
     */
    private fun String.tokenSourceHint(): TokenSourceHint {
        return TokenSourceHint.entries.firstOrNull { it.name == this } ?: TokenSourceHint.CENTER
    }

    /**
     * The receiver comes first, then the varargs in order. For example, null.firstNotBlank(" ",
     * "a") gives "a", and all-blank input gives null.
     */
    private fun String?.firstNotBlank(vararg values: String?): String? {
        return (listOf(this) + values).firstOrNull { !it.isNullOrBlank() }
    }

    /**
     * Counts under 10,000 are shown as a plain number. For example, 9999 gives "9999" with the
     * view suffix.
     */
    private fun Long?.formatViewCount(): String {
        val count = this ?: 0L
        if (count <= 0L) return DEFAULT_VIEW_COUNT
        return if (count < TEN_THOUSAND) {
            "${count}次观看"
        } else {
            // For example, 123456 gives 12.35, and 10000 gives "1.00", which the replace turns
            // into "1". A value like 12000 keeps "1.20".
            val value = count / 10_000.0
            String.format(Locale.US, "%.2f万次观看", value).replace(".00", "")
        }
    }

    /**
     * Null, zero and negative durations give no text.
     */
    private fun Long?.formatDuration(): String? {
        val seconds = this ?: return null
        if (seconds <= 0L) return null
        // Minutes are not split into hours. For example, 125 gives "2:05" and 3725 gives "62:05".
        return String.format(
            "%d:%02d",
            seconds / SECONDS_PER_MINUTE,
            seconds % SECONDS_PER_MINUTE
        )
    }

    /**
     * Price is in cents. For example, 1999 gives "¥19.99" and 5 gives "¥0.05". Null or negative
     * values give DEFAULT_PRODUCT_PRICE.
     */
    private fun Int?.formatProductPrice(): String {
        if (this == null || this < 0) return DEFAULT_PRODUCT_PRICE
        return String.format(
            Locale.US,
            "¥%d.%02d",
            this / CENTS_PER_YUAN,
            this % CENTS_PER_YUAN
        )
    }

    /**
     * Takes Int? so that a missing tabType simply means a content tab.
     */
    private fun Int?.isProductTab(): Boolean {
        return this == PRODUCT_TAB_TYPE
    }

    /**
     * The first non-blank of name, title and targetName. Null drops the channel in both callers.
     */
    private fun HomeOperationChannelResp.channelName(): String? {
        return name.firstNotBlank(title, targetName)
    }

    /**
     * Six possible icon fields are tried in order. Without any, the channel is dropped.
     */
    private fun HomeOperationChannelResp.channelIcon(): String? {
        return icon.firstNotBlank(iconUrl, picUrl, coverPic, coverUrl, imageUrl)
    }

    /**
     * Only feature floor entries use this. King-kong entities have no background column.
     */
    private fun HomeOperationChannelResp.channelBackground(): String? {
        return moduleBackgroundUrl.firstNotBlank(
            moduleBackgroundImage,
            moduleBg,
            backgroundImage,
            backgroundPic,
            backgroundUrl
        )
    }

    /**
     * Channels accept only types 2..4 as native, which is narrower than the 1..4 allowed for
     * banners and recommend items.
     */
    private fun HomeOperationChannelResp.channelNativeJumpType(): Int? {
        val nativeType = nativePageType?.takeIf { it.isNativeContentJumpType() }
        // An accepted nativePageType is returned without checking for a target. The entity's
        // has-target check then decides whether the row survives.
        if (nativeType != null) return nativeType
        val jumpType = jumpType?.takeIf { it.isNativeContentJumpType() }
        // The jumpType fallback is used only when a native target can be resolved.
        return jumpType?.takeIf { channelNativeJumpTarget() != null }
    }

    /**
     * With a native nativePageType, only targetId counts. Otherwise jumpTo, jumpToUrl and the raw
     * targetId are tried in order.
     */
    private fun HomeOperationChannelResp.channelNativeJumpTarget(): String? {
        return if (nativePageType?.isNativeContentJumpType() == true) {
            targetId.firstNotBlank()
        } else {
            nativeTargetCandidate(jumpTo).firstNotBlank(
                nativeTargetCandidate(jumpToUrl),
                targetId
            )
        }
    }

    /**
     * Both branches try the same five fields. Only the order changes, depending on whether the
     * channel is a web jump.
     */
    private fun HomeOperationChannelResp.channelJumpUrl(): String? {
        // For a web jump (type 0), jumpToUrl is tried first. Otherwise url is tried first and
        // jumpToUrl last.
        return if (jumpType == H5_JUMP_TYPE) {
            targetUrlCandidate(jumpToUrl).firstNotBlank(
                targetUrlCandidate(jumpUrl),
                targetUrlCandidate(linkUrl),
                targetUrlCandidate(targetUrl),
                targetUrlCandidate(url)
            )
        } else {
            targetUrlCandidate(url).firstNotBlank(
                targetUrlCandidate(jumpUrl),
                targetUrlCandidate(linkUrl),
                targetUrlCandidate(targetUrl),
                targetUrlCandidate(jumpToUrl)
            )
        }
    }

    /**
     * A row is usable if it has a web/route target URL, or a native type together with a non-blank
     * target.
     */
    private fun HomeKingKongEntity.hasKingKongTarget(): Boolean {
        return !targetUrl.isNullOrBlank() || (jumpType != null && !jumpTarget.isNullOrBlank())
    }

    /**
     * The same rule as for king-kong entries, applied to feature floor rows.
     */
    private fun HomeFeatureFloorEntity.hasFeatureFloorTarget(): Boolean {
        return !targetUrl.isNullOrBlank() || (jumpType != null && !jumpTarget.isNullOrBlank())
    }

    /**
     * The reverse of displayMetaJson. Recommend slots are skipped because their column holds the
     * item list instead.
     */
    private fun HomeFeedEntity.displayMeta(): FeedDisplayMeta? {
        // Content type 5 must be checked first, or the item JSON would be misread as display meta.
        if (contentType == 5) return null
        val json = recommendItemsJson?.takeIf { it.isNotBlank() } ?: return null
        // Malformed JSON gives null through runCatching. A root that is not an object returns null
        // from the function directly.
        return runCatching {
            val root = JsonParser.parseString(json)
            if (!root.isJsonObject) return null
            FeedDisplayMeta(
                tagText = root.jsonString("tagText"),
                statsText = root.jsonString("statsText"),
                durationText = root.jsonString("durationText"),
                coverBadgeText = root.jsonString("coverBadgeText")
            )
        }.getOrNull()
    }

    /**
     * Returns null when every text is blank, so the column stays empty rather than holding "{}".
     */
    private fun FeedDisplayFields.displayMetaJson(): String? {
        if (contentType == 5) return null
        // statsText is non-null in FeedDisplayFields, so only its blankness is checked.
        if (tagText.isNullOrBlank() && statsText.isBlank() &&
            durationText.isNullOrBlank() && coverBadgeText.isNullOrBlank()
        ) {
            return null
        }
        // Only non-blank texts become properties. A missing key reads back as null in displayMeta.
        return JsonObject().apply {
            tagText?.takeIf { it.isNotBlank() }?.let { addProperty(DISPLAY_META_TAG_TEXT, it) }
            statsText.takeIf { it.isNotBlank() }?.let { addProperty(DISPLAY_META_STATS_TEXT, it) }
            durationText?.takeIf { it.isNotBlank() }?.let { addProperty(DISPLAY_META_DURATION_TEXT, it) }
            coverBadgeText?.takeIf { it.isNotBlank() }?.let { addProperty(DISPLAY_META_COVER_BADGE_TEXT, it) }
        }.toString()
    }

    /**
     * Rows without item JSON, or with display meta JSON that has no "items" array, give an empty
     * list.
     */
    private fun HomeFeedEntity.recommendItems(): List<HomeFeedItem.RecommendItem> {
        return recommendItemsJson.recommendItems()
    }

    /**
     * Accepts either a bare array or an object with an "items" array. Any parse or type error
     * gives an empty list.
     */
    private fun String?.recommendItems(): List<HomeFeedItem.RecommendItem> {
        if (isNullOrBlank()) return emptyList()
        return runCatching {
            val root = JsonParser.parseString(this)
            // An "items" member that is not an array makes getAsJsonArray throw, which
            // getOrDefault turns into an empty list.
            val array = when {
                root.isJsonArray -> root.asJsonArray
                root.isJsonObject -> root.asJsonObject.getAsJsonArray("items")
                else -> null
            }
            // Items that are neither an image nor a jump are dropped, and the rest keep their
            // order.
            array?.asSequence()
                ?.mapNotNull { item -> item.recommendItem() }
                ?.toList()
                .orEmpty()
        }.getOrDefault(emptyList())
    }

    /**
     * The jump type and target are resolved first, because the target lookup needs the resolved
     * type to be non-null.
     */
    private fun JsonElement.recommendItem(): HomeFeedItem.RecommendItem? {
        val jumpType = recommendNativeJumpType()
        val jumpTarget = recommendNativeJumpTarget(jumpType)
        val targetUrl = recommendTargetUrl()
        val item = HomeFeedItem.RecommendItem(
            imageUrl = jsonString("picUrl"),
            jumpType = jumpType,
            jumpTarget = jumpTarget,
            targetUrl = targetUrl
        )
        // An item is kept if it has an image, even with no target, or a target, even with no
        // image.
        return item.takeIf { it.imageUrl != null || it.hasRecommendTarget() }
    }

    /**
     * Carousel and unknown templates always fit. Double and triple templates require exactly 2 or
     * 3 items, or the result is null.
     */
    private fun resolveRecommendDisplayType(
        templateType: Int?,
        items: List<HomeFeedItem.RecommendItem>
    ): Int? {
        val displayType = when (templateType) {
            TEMPLATE_CAROUSEL -> 0
            TEMPLATE_DOUBLE -> 1
            TEMPLATE_TRIPLE -> 2
            else -> 0
        }
        // For example, template 2 with 2 items gives 1, template 2 with 3 items gives null, and a
        // null template gives 0.
        return when (displayType) {
            1 -> displayType.takeIf { items.size == DOUBLE_RECOMMEND_SIZE }
            2 -> displayType.takeIf { items.size == TRIPLE_RECOMMEND_SIZE }
            else -> displayType
        }
    }

    /**
     * Like the banner rule: nativePageType in 1..4 is returned as is, while jumpType is used only
     * with a resolvable target.
     */
    private fun JsonElement.recommendNativeJumpType(): Int? {
        val nativeType = jsonInt("nativePageType")?.takeIf { it.isSupportedRecommendNativeJumpType() }
        if (nativeType != null) {
            return nativeType
        }
        val jumpType = jsonInt("jumpType")?.takeIf { it.isSupportedRecommendNativeJumpType() }
        // Passes the candidate type, since the target lookup returns null for a null type.
        return jumpType?.takeIf { recommendNativeJumpTarget(it) != null }
    }

    /**
     * Besides jumpTo and jumpToUrl, recommend items also try jumpUrl before falling back to the
     * raw targetId.
     */
    private fun JsonElement.recommendNativeJumpTarget(jumpType: Int?): String? {
        if (jumpType == null) return null
        // When nativePageType is supported, only a non-blank targetId counts.
        return if (jsonInt("nativePageType")?.isSupportedRecommendNativeJumpType() == true) {
            jsonString("targetId")?.takeIf { it.isNotBlank() }
        } else {
            nativeTargetCandidate(jsonString("jumpTo")).firstNotBlank(
                nativeTargetCandidate(jsonString("jumpToUrl")),
                nativeTargetCandidate(jsonString("jumpUrl")),
                jsonString("targetId")
            )
        }
    }

    /**
     * Five link fields are tried in order, each filtered by targetUrlCandidate.
     */
    private fun JsonElement.recommendTargetUrl(): String? {
        return targetUrlCandidate(jsonString("jumpToUrl")).firstNotBlank(
            targetUrlCandidate(jsonString("jumpUrl")),
            targetUrlCandidate(jsonString("targetUrl")),
            targetUrlCandidate(jsonString("url")),
            targetUrlCandidate(jsonString("linkUrl"))
        )
    }

    /**
     * Either a native type with a target or any non-blank target URL counts.
     */
    private fun HomeFeedItem.RecommendItem.hasRecommendTarget(): Boolean {
        return (jumpType != null && !jumpTarget.isNullOrBlank()) || !targetUrl.isNullOrBlank()
    }

    /**
     * Numbers and booleans are returned as text, and a non-object receiver or an array/object
     * value gives null. Values are trimmed, and empty ones become null.
     */
    private fun JsonElement.jsonString(name: String): String? {
        return runCatching {
            asJsonObject.get(name)
                ?.takeUnless { it.isJsonNull }
                ?.asString
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
        }.getOrNull()
    }

    /**
     * Works for both 12 and "12". A value like "12.0" does not parse and gives null.
     */
    private fun JsonElement.jsonInt(name: String): Int? {
        return jsonString(name)?.toIntOrNull()
    }

    private fun JsonElement.jsonLong(name: String): Long? {
        return jsonString(name)?.toLongOrNull()
    }

    /**
     * true and false are read as JSON booleans or as strings in any case. Other values and a
     * non-object receiver give null instead of throwing.
     */
    private fun JsonElement.jsonBoolean(name: String): Boolean? {
        return runCatching {
            asJsonObject.get(name)
                ?.takeUnless { it.isJsonNull }
                ?.asString
                ?.takeIf { it.equals("true", ignoreCase = true) || it.equals("false", ignoreCase = true) }
                ?.toBoolean()
        }.getOrNull()
    }

    /**
     * Returns null for a non-object receiver or a member that is not an array. An empty array
     * gives an empty list.
     */
    private fun JsonElement.jsonArray(name: String): List<JsonElement>? {
        return runCatching {
            asJsonObject.get(name)
                ?.takeIf { it.isJsonArray }
                ?.asJsonArray
                ?.toList()
        }.getOrNull()
    }

    /**
     * Any text that parses as a Long, for example "123", counts as a plain id.
     */
    private fun String.isPlainContentId(): Boolean {
        return toLongOrNull() != null
    }

    private fun String.isRouteUrl(): Boolean {
        return isHttpUrl() ||
            (!hasLegacyBrandRouteMarker() && (startsWith("ydj://") || startsWith("/")))
    }

    // Plain numeric ids and non-http links carrying the legacy brand marker are not usable as target URLs.
    private fun targetUrlCandidate(value: String?): String? {
        val candidate = value?.takeIf { it.isNotBlank() } ?: return null
        return candidate.takeUnless {
            it.isPlainContentId() || (!it.isHttpUrl() && it.hasLegacyBrandRouteMarker())
        }
    }

    // Native targets are plain values, never route URLs or legacy brand links.
    private fun nativeTargetCandidate(value: String?): String? {
        val candidate = value?.takeIf { it.isNotBlank() } ?: return null
        return candidate.takeUnless { it.hasLegacyBrandRouteMarker() || it.isRouteUrl() }
    }

    /**
     * Case-insensitive, so any letter case of the marker matches.
     */
    private fun String.hasLegacyBrandRouteMarker(): Boolean {
        return contains(LEGACY_BRAND_ROUTE_MARKER, ignoreCase = true)
    }

    /**
     * Only these two lowercase prefixes count as web links.
     */
    private fun String.isHttpUrl(): Boolean {
        return startsWith("http://") || startsWith("https://")
    }

    /**
     * Channels (king-kong and feature floor) accept only types 2 to 4 as native jumps.
     */
    private fun Int.isNativeContentJumpType(): Boolean {
        return this in 2..4
    }

    /**
     * Used for banners. Type 0, the web type, is outside the range.
     */
    private fun Int.isSupportedNativeJumpType(): Boolean {
        return this in 1..4
    }

    /**
     * The same range as banners, kept separate for recommend slot items.
     */
    private fun Int.isSupportedRecommendNativeJumpType(): Boolean {
        return this in 1..4
    }

    /**
     * Intermediate card data. title, subtitle and statsText are non-null, so every card always has
     * texts to show.
     */
    private data class FeedDisplayFields(
        val itemId: String,
        val title: String,
        val subtitle: String,
        val imageUrl: String?,
        val coverWidth: Int?,
        val coverHeight: Int?,
        val contentType: Int,
        val recommendDisplayType: Int?,
        val recommendItemsJson: String?,
        val tagText: String?,
        val statsText: String,
        val durationText: String?,
        val coverBadgeText: String?
    )

    /**
     * Parsed form of the display meta JSON. Every field is nullable because any key may be absent.
     */
    private data class FeedDisplayMeta(
        val tagText: String?,
        val statsText: String?,
        val durationText: String?,
        val coverBadgeText: String?
    )
}
