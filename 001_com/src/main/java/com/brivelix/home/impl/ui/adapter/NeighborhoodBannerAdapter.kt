/*
 * Shows HomeBanner items in a youth banner carousel. Each item is inflated from
 * HomeNeighborhoodBannerBinding, its image is loaded into the root view, and taps go to the
 * caller's onClick. The adapter starts with an empty list, so data has to be supplied later
 * through BannerAdapter.
 */
package com.brivelix.home.impl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

import com.brivelix.common.function.loadMedia
import com.brivelix.home.impl.databinding.HomeNeighborhoodBannerBinding
import com.brivelix.home.impl.model.domain.HomeBanner
import com.youth.banner.adapter.BannerAdapter

/** Neighborhood 首页 banner 轮播 adapter。 */
class NeighborhoodBannerAdapter(
    private val onClick: (HomeBanner) -> Unit,
) : BannerAdapter<HomeBanner, NeighborhoodBannerAdapter.Holder>(emptyList()) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = HomeNeighborhoodBannerBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return Holder(binding)
    }

    override fun onBindView(
        holder: Holder,
        data: HomeBanner,
        position: Int,
        size: Int
    ) {
        // The media is loaded into the binding's root, so the layout root itself shows the banner
        // image.
        holder.binding.root.loadMedia(data.imageUrl)

        // The listener is set again on every bind. A recycled holder therefore reports the banner
        // it now shows, not an earlier one.
        holder.itemView.setOnClickListener { onClick(data) }
    }

    class Holder(val binding: HomeNeighborhoodBannerBinding) : RecyclerView.ViewHolder(binding.root)
}
