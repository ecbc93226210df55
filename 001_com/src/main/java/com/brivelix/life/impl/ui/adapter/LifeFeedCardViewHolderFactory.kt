/*
 * Turns LifeFeedItem values into the shared kit feed card. The factory builds a
 * KitContentFeedCardViewHolder with life-specific margins and a click handler, and
 * bindLifeFeedItem maps each item to a KitContentFeedCardUi by its content type code. The item
 * travels as the UI payload, so a click hands back the original LifeFeedItem.
 */
package com.brivelix.life.impl.ui.adapter

import android.view.ViewGroup
import com.brivelix.common.function.loadMedia
import com.brivelix.kit.view.feed.KitContentFeedCardUi
import com.brivelix.kit.view.feed.KitContentFeedCardViewHolder
import com.brivelix.kit.view.feed.KitContentFeedImageLoader
import com.brivelix.life.impl.R
import com.brivelix.life.impl.model.domain.LifeFeedItem

private const val DESIGNED_STANDARD_COVER_HEIGHT_DP = 170
private const val DESIGNED_COURSE_COVER_HEIGHT_DP = 206
private const val DEFAULT_ARTICLE_TAG = "精品文章"
private const val DEFAULT_COURSE_TAG = "限免课堂"
private const val DEFAULT_VIDEO_TAG = "热门视频"
private const val ARTICLE_COVER_BADGE = "文章"
/**
 * Passes a target size to loadMedia only when both dimensions are known; if either is null, the
 * image loads without a size.
 */
private val LIFE_FEED_IMAGE_LOADER = KitContentFeedImageLoader { imageView, model, targetWidth, targetHeight ->
    if (targetWidth != null && targetHeight != null) {
        imageView.loadMedia(model, targetWidth, targetHeight)
    } else {
        imageView.loadMedia(model)
    }
}

fun createLifeFeedCardViewHolder(
    parent: ViewGroup,
    onFeedClick: (LifeFeedItem) -> Unit,
    columnWidthProvider: () -> Int
): KitContentFeedCardViewHolder {
    // The safe cast drops clicks whose payload is not a LifeFeedItem; items bound through
    // bindLifeFeedItem carry themselves as payload, so their clicks get through.
    val holder = KitContentFeedCardViewHolder.create(parent, { ui ->
        (ui.payload as? LifeFeedItem)?.let(onFeedClick)
    }, columnWidthProvider, LIFE_FEED_IMAGE_LOADER)
    val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
    layoutParams.topMargin = 0
    layoutParams.marginStart = 0
    layoutParams.marginEnd = 0
    // Only the bottom margin is kept, as the vertical gap between cards; assigning layoutParams
    // back makes the view apply the changed margins.
    layoutParams.bottomMargin = holder.itemView.resources.getDimensionPixelSize(R.dimen.life_feed_gap)
    holder.itemView.layoutParams = layoutParams
    return holder
}

fun KitContentFeedCardViewHolder.bindLifeFeedItem(item: LifeFeedItem) {
    bind(item.toKitContentFeedCardUi())
}

// Content types: 1 = article, 2 = course, 3 = video.
private fun LifeFeedItem.toKitContentFeedCardUi(): KitContentFeedCardUi {
    // Duration survives only when it is non-blank and the item is a video: an article with "03:12"
    // gets null.
    val safeDuration = durationText?.takeIf { it.isNotBlank() }?.takeIf {
        contentType == 3
    }
    return KitContentFeedCardUi(
        id = id,
        title = title,
        coverUrl = imageUrl,
        coverWidth = coverWidth,
        coverHeight = coverHeight,
        isVideo = contentType == 3,
        durationText = safeDuration,
        coverBadgeText = defaultCoverBadgeText(contentType),
        tagText = tag.takeIf { it.isNotBlank() } ?: defaultTagText(contentType),
        viewCountText = viewCountText.takeUnless { contentType == 4 },
        cardHeightDp = fixedCoverHeightDp(contentType),
        payload = this
    )
}

/**
 * Unknown types such as 4 get null, so no fixed card height is requested; the default tag and the
 * badge are also null for them.
 */
private fun fixedCoverHeightDp(contentType: Int): Int? {
    return when (contentType) {
        2 -> DESIGNED_COURSE_COVER_HEIGHT_DP
        1,
        3 -> DESIGNED_STANDARD_COVER_HEIGHT_DP
        else -> null
    }
}

private fun defaultTagText(contentType: Int): String? {
    return when (contentType) {
        1 -> DEFAULT_ARTICLE_TAG
        2 -> DEFAULT_COURSE_TAG
        3 -> DEFAULT_VIDEO_TAG
        else -> null
    }
}

private fun defaultCoverBadgeText(contentType: Int): String? {
    return ARTICLE_COVER_BADGE.takeIf { contentType == 1 }
}
