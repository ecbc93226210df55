/*
 * Shows each HomeKingKong entry as one image loaded from its icon URL, with no visible title text,
 * and passes taps on the bound entry to onClick. It shares KingKongDiffCallback with
 * HomeKingKongAdapter, so list updates are matched by id in the same way.
 */
package com.brivelix.home.impl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.common.function.loadMedia
import com.brivelix.home.impl.databinding.HomeNeighborhoodItemKingKongBinding
import com.brivelix.home.impl.model.domain.HomeKingKong

/** Neighborhood 首页金刚区 adapter：整块图片，标题作为无障碍描述。 */
class NeighborhoodKingKongAdapter(
    private val onClick: (HomeKingKong) -> Unit,
) : ListAdapter<HomeKingKong, NeighborhoodKingKongAdapter.Holder>(KingKongDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(HomeNeighborhoodItemKingKongBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val entry = getItem(position)
        // The title serves only as the image's accessibility description.
        holder.binding.image.contentDescription = entry.title
        holder.binding.image.loadMedia(entry.iconUrl)
        // Each bind sets a new listener in place of the old one, so a recycled holder never
        // reports the entry it showed before.
        holder.binding.root.setOnClickListener { onClick(entry) }
    }

    class Holder(val binding: HomeNeighborhoodItemKingKongBinding) : RecyclerView.ViewHolder(binding.root)
}
