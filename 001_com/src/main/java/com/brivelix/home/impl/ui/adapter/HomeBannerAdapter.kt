/*
 * Feeds HomeBanner items into a banner widget from the youth banner library. onCreateHolder
 * inflates one item layout per holder, and onBindView hands each item to BannerViewHolder.bind,
 * which loads the banner image and sends clicks back through onBannerClick.
 */
package com.brivelix.home.impl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.common.function.loadMedia
import com.brivelix.home.impl.databinding.HomeItemBannerBinding
import com.brivelix.home.impl.model.domain.HomeBanner
import com.youth.banner.adapter.BannerAdapter

class HomeBannerAdapter(
    private val onBannerClick: (HomeBanner) -> Unit,
) : BannerAdapter<HomeBanner, HomeBannerAdapter.BannerViewHolder>(emptyList()) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val binding = HomeItemBannerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BannerViewHolder(binding)
    }

    override fun onBindView(holder: BannerViewHolder, data: HomeBanner, position: Int, size: Int) {
        holder.bind(data)
    }

    inner class BannerViewHolder(private val binding: HomeItemBannerBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: HomeBanner) {
            binding.homeBannerImage.loadMedia(item.imageUrl)
            // The listener is replaced on each bind, so a recycled view reports the item it
            // currently shows rather than an earlier one.
            binding.root.setOnClickListener {
                onBannerClick(item)
            }
        }
    }
}
