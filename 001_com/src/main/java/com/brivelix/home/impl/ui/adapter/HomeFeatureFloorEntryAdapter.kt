/*
 * Binds HomeFeatureFloorEntry items into cards that show a title, an optional subtitle, an icon
 * and an optional background image, and report clicks through onEntryClick. Entries are matched by
 * the pair floorNo and entryNo, and they are rebound whenever any field differs.
 */
package com.brivelix.home.impl.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.common.function.loadMedia
import com.brivelix.home.impl.databinding.HomeItemFeatureFloorEntryBinding
import com.brivelix.home.impl.model.domain.HomeFeatureFloorEntry

class HomeFeatureFloorEntryAdapter(
    private val onEntryClick: (HomeFeatureFloorEntry) -> Unit,
) : ListAdapter<HomeFeatureFloorEntry, HomeFeatureFloorEntryAdapter.HomeFeatureFloorEntryViewHolder>(DiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeFeatureFloorEntryViewHolder {
        val binding = HomeItemFeatureFloorEntryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HomeFeatureFloorEntryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HomeFeatureFloorEntryViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class HomeFeatureFloorEntryViewHolder(
        private val binding: HomeItemFeatureFloorEntryBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(entry: HomeFeatureFloorEntry) {
            binding.homeFeatureFloorEntryTitle.setText(entry.title)
            // orEmpty turns a null subtitle into an empty string, so a recycled view never keeps
            // text from a previous entry.
            binding.homeFeatureFloorEntrySubtitle.setText(entry.subtitle.orEmpty())
            // The subtitle is hidden when it is null, empty or whitespace-only. For example, a
            // subtitle of "  " collapses the view instead of showing a blank line.
            binding.homeFeatureFloorEntrySubtitle.visibility = if (entry.subtitle.isNullOrBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            binding.homeFeatureFloorEntryIcon.loadMedia(entry.iconUrl)
            if (entry.backgroundUrl.isNullOrBlank()) {
                binding.homeFeatureFloorEntryBg.visibility = View.GONE
                // Clearing the drawable keeps a recycled view from holding on to the previous
                // entry's background while it is hidden.
                binding.homeFeatureFloorEntryBg.setImageDrawable(null)
            } else {
                binding.homeFeatureFloorEntryBg.visibility = View.VISIBLE
                binding.homeFeatureFloorEntryBg.loadMedia(entry.backgroundUrl)
            }
            // The listener is set again on every bind, so a click reports the entry currently
            // displayed.
            binding.root.setOnClickListener {
                onEntryClick(entry)
            }
        }
    }

    private companion object {

        val DiffCallback = object : DiffUtil.ItemCallback<HomeFeatureFloorEntry>() {
            override fun areItemsTheSame(
                oldItem: HomeFeatureFloorEntry,
                newItem: HomeFeatureFloorEntry,
            ): Boolean {
                // Identity needs both numbers to match. Two entries that share an entryNo but sit
                // on different floors are treated as different items.
                return oldItem.floorNo == newItem.floorNo && oldItem.entryNo == newItem.entryNo
            }

            override fun areContentsTheSame(
                oldItem: HomeFeatureFloorEntry,
                newItem: HomeFeatureFloorEntry,
            ): Boolean {
                return oldItem == newItem
            }
        }
    }
}
