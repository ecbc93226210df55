/*
 * Shows a recommendation block in one of three layouts held inside a single inflated item: a
 * rotating banner, two stacked images, or three images. The three sub-bindings are looked up once
 * from the item root and reused on every bind. bind picks a layout from recommendDisplayType,
 * makes only that layout visible and wires its clicks. Taps on the whole item go to onItemClick,
 * while taps on one image or banner page go to onRecommendItemClick with both the feed item and
 * the tapped entry. The banner is stopped whenever a fixed layout is shown.
 */
package com.brivelix.home.impl.ui.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.common.function.loadMedia
import com.brivelix.home.impl.R
import com.brivelix.home.impl.databinding.HomeItemFeedRecommendBinding
import com.brivelix.home.impl.databinding.HomeItemFeedRecommendCarouselBinding
import com.brivelix.home.impl.databinding.HomeItemFeedRecommendDoubleBinding
import com.brivelix.home.impl.databinding.HomeItemFeedRecommendTripleBinding
import com.brivelix.home.impl.model.domain.HomeFeedItem
import com.youth.banner.indicator.CircleIndicator

class HomeFeedRecommendViewHolder(
    private val binding: HomeItemFeedRecommendBinding,
    private val onItemClick: (HomeFeedItem) -> Unit,
    private val onRecommendItemClick: (HomeFeedItem, HomeFeedItem.RecommendItem) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * One carousel adapter serves the holder for its whole life. Each carousel bind replaces its
     * list instead of creating a new adapter.
     */
    private val carouselAdapter = HomeRecommendCarouselAdapter()
    private val carouselBinding = HomeItemFeedRecommendCarouselBinding.bind(
        binding.root.findViewById(R.id.home_recommend_carousel)
    )
    private val doubleBinding = HomeItemFeedRecommendDoubleBinding.bind(
        binding.root.findViewById(R.id.home_recommend_double)
    )
    private val tripleBinding = HomeItemFeedRecommendTripleBinding.bind(
        binding.root.findViewById(R.id.home_recommend_triple)
    )

    /**
     * The banner is configured once per holder with its adapter, a circle indicator and a loop
     * time of 3000 ms.
     */
    init {
        carouselBinding.homeRecommendCarousel.apply {
            adapter = carouselAdapter
            indicator = CircleIndicator(context)
            setLoopTime(CAROUSEL_LOOP_TIME_MILLIS)
        }
    }

    fun bind(item: HomeFeedItem) {
        binding.root.setOnClickListener { onItemClick(item) }
        // 1: two images, 2: three images, anything else: carousel
        when (item.recommendDisplayType) {
            1 -> bindDouble(item)
            2 -> bindTriple(item)
            else -> bindCarousel(item)
        }
    }

    /**
     * The banner listener casts the clicked data back to RecommendItem and ignores anything else.
     * Autoplay runs only when there is more than one entry. With 3 entries the banner loops every
     * 3000 ms; with 1 entry it is stopped, so a single page never cycles.
     */
    private fun bindCarousel(item: HomeFeedItem) {
        carouselBinding.homeRecommendCarousel.visibility = View.VISIBLE
        doubleBinding.homeRecommendDouble.visibility = View.GONE
        tripleBinding.homeRecommendTriple.visibility = View.GONE
        carouselAdapter.submitList(item.recommendItems)
        carouselBinding.homeRecommendCarousel.setOnBannerListener { data, _ ->
            val recommendItem = data as? HomeFeedItem.RecommendItem ?: return@setOnBannerListener
            onRecommendItemClick(item, recommendItem)
        }
        if (item.recommendItems.size > 1) {
            carouselBinding.homeRecommendCarousel.isAutoLoop(true)
            carouselBinding.homeRecommendCarousel.start()
        } else {
            carouselBinding.homeRecommendCarousel.isAutoLoop(false)
            carouselBinding.homeRecommendCarousel.stop()
        }
    }

    /**
     * Requires at least two recommendItems, since indexes 0 and 1 are read directly. The carousel
     * is stopped and hidden first, so it does not keep rotating while hidden.
     */
    private fun bindDouble(item: HomeFeedItem) {
        stopCarousel()
        doubleBinding.homeRecommendDouble.visibility = View.VISIBLE
        tripleBinding.homeRecommendTriple.visibility = View.GONE
        bindRecommendImage(doubleBinding.homeRecommendDoubleTop, item, item.recommendItems[0])
        bindRecommendImage(doubleBinding.homeRecommendDoubleBottom, item, item.recommendItems[1])
    }

    /**
     * Requires at least three recommendItems, read at indexes 0 to 2. The list size is never
     * checked on this path.
     */
    private fun bindTriple(item: HomeFeedItem) {
        stopCarousel()
        doubleBinding.homeRecommendDouble.visibility = View.GONE
        tripleBinding.homeRecommendTriple.visibility = View.VISIBLE
        bindRecommendImage(tripleBinding.homeRecommendTripleFirst, item, item.recommendItems[0])
        bindRecommendImage(tripleBinding.homeRecommendTripleSecond, item, item.recommendItems[1])
        bindRecommendImage(tripleBinding.homeRecommendTripleThird, item, item.recommendItems[2])
    }

    /**
     * Both fixed layouts call this. Auto-rotation is halted before the banner is hidden, so a
     * recycled holder that last showed the banner stops its timer.
     */
    private fun stopCarousel() {
        carouselBinding.homeRecommendCarousel.stop()
        carouselBinding.homeRecommendCarousel.visibility = View.GONE
    }

    /**
     * Each image loads its own entry's imageUrl. Its own listener reports that entry, so a tap on
     * the image reports the entry rather than the whole feed item.
     */
    private fun bindRecommendImage(
        imageView: ImageView,
        item: HomeFeedItem,
        recommendItem: HomeFeedItem.RecommendItem
    ) {
        imageView.loadMedia(recommendItem.imageUrl)
        imageView.setOnClickListener { onRecommendItemClick(item, recommendItem) }
    }

    private companion object {
        const val CAROUSEL_LOOP_TIME_MILLIS = 3000L
    }
}
