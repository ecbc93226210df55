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
import com.brivelix.kit.view.feed.KitContentFeedCardViewHolder
import com.brivelix.kit.view.feed.KitContentFeedImageLoader

class HomeFeedAdapter(
    private val onItemClick: (HomeFeedItem) -> Unit,
    private val onRecommendItemClick: (feed: HomeFeedItem, recommendItem: HomeFeedItem.RecommendItem) -> Unit,
) : PagingDataAdapter<HomeFeedItem, RecyclerView.ViewHolder>(DiffCallback) {

    private var feedColumnWidthPx = 0

    /**
     * Returns true only when the width is positive and differs from the stored one. All items are
     * then rebound so cards pick up the new width. For example, calling it twice with 540 returns
     * true, then false.
     */
    fun updateFeedColumnWidthPx(columnWidthPx: Int): Boolean {
        if (columnWidthPx <= 0 || columnWidthPx == feedColumnWidthPx) return false
        feedColumnWidthPx = columnWidthPx
        if (itemCount > 0) {
            notifyItemRangeChanged(0, itemCount)
        }
        return true
    }

    override fun getItemViewType(position: Int): Int {
        // Only contentType 5 uses the recommend layout. A null placeholder or any other type gets
        // the feed card.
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
        // Placeholders are left unbound.
        val item = getItem(position) ?: return
        when (holder) {
            is KitContentFeedCardViewHolder -> holder.bind(item.toKitContentFeedCardUi())
            is HomeFeedRecommendViewHolder -> holder.bind(item)
        }
    }

    /**
     * Every item takes a single column at full column width. The params are written back only when
     * something changed, which avoids an extra layout pass.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val layoutParams = holder.itemView.layoutParams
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
                // Items are matched by id alone, so a changed item with the same id is rebound in
                // place.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: HomeFeedItem, newItem: HomeFeedItem): Boolean {
                return oldItem == newItem
            }
        }

        val HOME_FEED_IMAGE_LOADER = KitContentFeedImageLoader { imageView, media, width, height ->
            if (width != null && height != null) {
                imageView.loadMedia(media, targetWidthPx = width.toInt(), targetHeightPx = height.toInt())
            } else {
                imageView.loadMedia(media)
            }
        }
    }
}
