/*
 * Binds HomeKingKong entries to item views that show the title as text and load the icon URL
 * through loadMedia, and passes each tapped entry to the caller's onClick lambda.
 * KingKongDiffCallback lets ListAdapter work out which rows changed when a new list is submitted,
 * and NeighborhoodKingKongAdapter also uses it.
 */
package com.brivelix.home.impl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.common.function.loadMedia
import com.brivelix.home.impl.databinding.HomeItemKingKongBinding
import com.brivelix.home.impl.model.domain.HomeKingKong

/** 首页金刚区 adapter：图标与标题，点击回调当前条目。 */
class HomeKingKongAdapter(
    private val onClick: (HomeKingKong) -> Unit,
) : ListAdapter<HomeKingKong, HomeKingKongAdapter.Holder>(KingKongDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(HomeItemKingKongBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val entry = getItem(position)
        holder.binding.homeKingKongTitle.text = entry.title
        holder.binding.homeKingKongIcon.loadMedia(entry.iconUrl)
        // The lambda captures the entry bound at this moment, and each bind replaces the previous
        // listener, so a recycled holder reports its current entry.
        holder.binding.root.setOnClickListener { onClick(entry) }
    }

    class Holder(val binding: HomeItemKingKongBinding) : RecyclerView.ViewHolder(binding.root)
}

internal object KingKongDiffCallback : DiffUtil.ItemCallback<HomeKingKong>() {
    /**
     * Rows are matched by id alone, so an entry that keeps its id but changes its title or icon is
     * rebound in place rather than removed and inserted.
     */
    override fun areItemsTheSame(oldItem: HomeKingKong, newItem: HomeKingKong): Boolean = oldItem.id == newItem.id

    /**
     * Uses HomeKingKong's equals.
     */
    override fun areContentsTheSame(oldItem: HomeKingKong, newItem: HomeKingKong): Boolean = oldItem == newItem
}
