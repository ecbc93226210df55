/*
 * Feeds a Banner carousel with recommend items and shows each item as a full-size, center-cropped
 * image. submitList replaces the base class's mDatas in place and calls notifyDataSetChanged, so
 * every page rebinds. The adapter starts with an empty list, so nothing shows until submitList is
 * called.
 */
package com.brivelix.home.impl.ui.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.common.function.loadMedia
import com.brivelix.home.impl.model.domain.HomeFeedItem
import com.youth.banner.adapter.BannerAdapter

class HomeRecommendCarouselAdapter : BannerAdapter<HomeFeedItem.RecommendItem, HomeRecommendCarouselAdapter.RecommendImageViewHolder>(
    emptyList()
) {

    fun submitList(items: List<HomeFeedItem.RecommendItem>) {
        // Clearing first leaves exactly the given items; an empty list empties the carousel.
        mDatas.clear()
        mDatas.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecommendImageViewHolder {
        val imageView = ImageView(parent.context)
        // MATCH_PARENT in both directions makes each image fill its page.
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return RecommendImageViewHolder(imageView)
    }

    override fun onBindView(
        holder: RecommendImageViewHolder,
        data: HomeFeedItem.RecommendItem,
        position: Int,
        size: Int
    ) {
        holder.bind(data)
    }

    class RecommendImageViewHolder(
        private val imageView: ImageView
    ) : RecyclerView.ViewHolder(imageView) {
        fun bind(item: HomeFeedItem.RecommendItem) {
            imageView.loadMedia(item.imageUrl)
        }
    }
}
