package com.brivelix.home.impl.ui.adapter

import com.brivelix.home.impl.model.domain.HomeFeedItem
import com.brivelix.kit.view.feed.KitContentFeedCardUi

private const val DESIGNED_STANDARD_COVER_HEIGHT_DP = 170
private const val DESIGNED_COURSE_COVER_HEIGHT_DP = 206
private const val DEFAULT_VIDEO_TAG = "热门视频"
private const val DEFAULT_PRODUCT_TAG = "商品"
private const val DEFAULT_ARTICLE_TAG = "精品文章"
private const val DEFAULT_COURSE_TAG = "限免课堂"
private const val ARTICLE_COVER_BADGE = "文章"

/**
 * Blank strings from the item count as missing, so the per-type defaults below fill in tag and
 * cover badge.
 */
internal fun HomeFeedItem.toKitContentFeedCardUi(): KitContentFeedCardUi {
    // Content type 3 is a video item
    val isVideo = contentType == 3
    return KitContentFeedCardUi(
        id = id,
        title = title,
        imageUrl = imageUrl,
        cardWidth = coverWidth,
        cardHeight = coverHeight,
        isVideo = isVideo,
        durationText = if (isVideo) durationText?.takeIf { it.isNotBlank() } else null,
        coverBadgeText = coverBadgeText?.takeIf { it.isNotBlank() }
            ?: defaultCoverBadgeText(contentType),
        tagText = tagText?.takeIf { it.isNotBlank() } ?: defaultTagText(contentType),
        statsText = if (contentType == 4) {
            null
        } else {
            statsText
        },
        fixedCoverHeightDp = fixedCoverHeightDp(contentType),
        sourceItem = this
    )
}

/**
 * Types 1, 3 and 6 share the 170dp cover and type 2 uses 206dp. Any other type gets null, which
 * sets no fixed cover height.
 */
private fun fixedCoverHeightDp(contentType: Int): Int? {
    return when (contentType) {
        1,
        3,
        6 -> DESIGNED_STANDARD_COVER_HEIGHT_DP

        2 -> DESIGNED_COURSE_COVER_HEIGHT_DP
        else -> null
    }
}

private fun defaultTagText(contentType: Int): String? {
    return when (contentType) {
        1 -> DEFAULT_ARTICLE_TAG
        2 -> DEFAULT_COURSE_TAG
        6 -> DEFAULT_PRODUCT_TAG
        3 -> DEFAULT_VIDEO_TAG
        else -> null
    }
}

private fun defaultCoverBadgeText(contentType: Int): String? {
    return when (contentType) {
        1 -> ARTICLE_COVER_BADGE
        else -> null
    }
}
