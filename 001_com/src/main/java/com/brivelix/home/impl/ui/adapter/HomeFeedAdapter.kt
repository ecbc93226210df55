/*
 * Renders a paged home feed with two view types. Items with contentType 5 use
 * HomeFeedRecommendViewHolder, and all other items use KitContentFeedCardViewHolder, fed through
 * toKitContentFeedCardUi. The adapter keeps a column width that card holders read as a fallback,
 * and updateFeedColumnWidthPx rebinds every loaded item when that width changes. The private
 * helpers at the end supply default badge text, tag text and a fixed cover height for each content
 * type.
 */
package com.brivelix.home.impl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.brivelix.common.function.loadMedia
import com.brivelix.home.impl.databinding.HomeItemFeedRecommendBinding
import com.brivelix.home.impl.model.domain.HomeFeedItem
import com.brivelix.kit.view.feed.KitContentFeedCardUi
import com.brivelix.kit.view.feed.KitContentFeedCardViewHolder
import com.brivelix.kit.view.feed.KitContentFeedImageLoader

class HomeFeedAdapter(
    private val onItemClick: (HomeFeedItem) -> Unit,
    private val onRecommendItemClick: (feed: HomeFeedItem, recommendItem: HomeFeedItem.RecommendItem) -> Unit,
) : PagingDataAdapter<HomeFeedItem, RecyclerView.ViewHolder>(DiffCallback) {

    /**
     * This is zero until a width is reported. Card holders read it through a lambda, so they see
     * the current value at the time they read it.
     */
    private var feedColumnWidthPx = 0

    fun updateFeedColumnWidthPx(columnWidthPx: Int): Boolean {
        // Non-positive and unchanged widths are rejected. For example, calling this with 540 twice
        // returns true the first time and false the second.
        if (columnWidthPx <= 0 || columnWidthPx == feedColumnWidthPx) return false
        feedColumnWidthPx = columnWidthPx
        // Every loaded position is marked as changed, so bound cards rebind against the new width.
        if (itemCount > 0) {
            notifyItemRangeChanged(0, itemCount)
        }
        return true
    }

    override fun getItemViewType(position: Int): Int {
        // getItem returns null for a paging placeholder, which falls through to the feed view
        // type.
        return when (getItem(position)?.contentType) {
            5 -> VIEW_TYPE_RECOMMEND
            else -> VIEW_TYPE_FEED
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_RECOMMEND -> {
                HomeFeedRecommendViewHolder(
                    binding = HomeItemFeedRecommendBinding.inflate(inflater, parent, false),
                    onItemClick = onItemClick,
                    onRecommendItemClick = onRecommendItemClick,
                )
            }
            else -> {
                KitContentFeedCardViewHolder.create(
                    parent = parent,
                    onItemClick = { ui ->
                        (ui.payload as? HomeFeedItem)?.let(onItemClick)
                    },
                    fallbackColumnWidthPx = { feedColumnWidthPx },
                    imageLoader = HOME_FEED_IMAGE_LOADER,
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        when (holder) {
            is KitContentFeedCardViewHolder -> holder.bind(item.toKitContentFeedCardUi())
            is HomeFeedRecommendViewHolder -> holder.bind(item)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val layoutParams = holder.itemView.layoutParams
        // Makes every attached holder occupy one column at full column width, undoing any
        // full-span setting. The layout params are reassigned only when a value actually changed.
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            var changed = false
            if (layoutParams.isFullSpan) {
                layoutParams.isFullSpan = false
                changed = true
            }
            if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                changed = true
            }
            if (changed) {
                holder.itemView.layoutParams = layoutParams
            }
        }
    }

    private companion object {
        const val VIEW_TYPE_FEED = 1
        const val VIEW_TYPE_RECOMMEND = 2

        val DiffCallback = object : DiffUtil.ItemCallback<HomeFeedItem>() {
            override fun areItemsTheSame(oldItem: HomeFeedItem, newItem: HomeFeedItem): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: HomeFeedItem, newItem: HomeFeedItem): Boolean {
                return oldItem == newItem
            }
        }

        /**
         * The decode size is passed only when both width and height are known, and each is
         * truncated to Int. Otherwise the media loads without an explicit size.
         */
        val HOME_FEED_IMAGE_LOADER = KitContentFeedImageLoader { imageView, media, width, height ->
            if (width != null && height != null) {
                imageView.loadMedia(media, decodeWidth = width.toInt(), decodeHeight = height.toInt())
            } else {
                imageView.loadMedia(media)
            }
        }
    }
}

private const val DESIGNED_STANDARD_COVER_HEIGHT_DP = 170
private const val DESIGNED_COURSE_COVER_HEIGHT_DP = 206
private const val DEFAULT_VIDEO_TAG = "热门视频"
private const val DEFAULT_PRODUCT_TAG = "商品"
private const val DEFAULT_ARTICLE_TAG = "精品文章"
private const val DEFAULT_COURSE_TAG = "限免课堂"
private const val ARTICLE_COVER_BADGE = "文章"

/**
 * Maps a feed item to the shared card model. Blank duration, badge and tag text count as missing,
 * badge and tag then fall back to per-type defaults, and duration is kept only for type 3. For
 * example, a type 1 item with a blank tagText gets DEFAULT_ARTICLE_TAG, ARTICLE_COVER_BADGE and a
 * cardHeightDp of 170.
 */
internal fun HomeFeedItem.toKitContentFeedCardUi(): KitContentFeedCardUi {
    // Content type 3 is a video item
    val isVideo = contentType == 3
    return KitContentFeedCardUi(
        id = id,
        title = title,
        coverUrl = imageUrl,
        coverWidth = coverWidth,
        coverHeight = coverHeight,
        isVideo = isVideo,
        durationText = if (isVideo) durationText?.takeIf { it.isNotBlank() } else null,
        coverBadgeText = coverBadgeText?.takeIf { it.isNotBlank() }
            ?: defaultCoverBadgeText(contentType),
        tagText = tagText?.takeIf { it.isNotBlank() } ?: defaultTagText(contentType),
        viewCountText = if (contentType == 4) {
            null
        } else {
            statsText
        },
        cardHeightDp = fixedCoverHeightDp(contentType),
        payload = this
    )
}

/**
 * Types 1, 3 and 6 get 170 dp and type 2 gets 206 dp. Any other type returns null.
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

/**
 * Types without a default return null, so their tagText stays null when the item has none.
 */
private fun defaultTagText(contentType: Int): String? {
    return when (contentType) {
        1 -> DEFAULT_ARTICLE_TAG
        2 -> DEFAULT_COURSE_TAG
        6 -> DEFAULT_PRODUCT_TAG
        3 -> DEFAULT_VIDEO_TAG
        else -> null
    }
}

/**
 * Only type 1 has a default badge.
 */
private fun defaultCoverBadgeText(contentType: Int): String? {
    return when (contentType) {
        1 -> ARTICLE_COVER_BADGE
        else -> null
    }
}
