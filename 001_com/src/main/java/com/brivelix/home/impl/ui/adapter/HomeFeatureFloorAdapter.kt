/*
 * Shows a list of feature floors, each rendering its entries in a nested two-column grid. The
 * outer ListAdapter diffs floors by floorNo and then by full equality. Each view holder owns its
 * own HomeFeatureFloorEntryAdapter, created once with the shared onEntryClick. bind only submits
 * the floor's entries to that adapter, so the inner list does its own diffing.
 */
package com.brivelix.home.impl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.home.impl.databinding.HomeItemFeatureFloorBinding
import com.brivelix.home.impl.model.domain.HomeFeatureFloor
import com.brivelix.home.impl.model.domain.HomeFeatureFloorEntry

class HomeFeatureFloorAdapter(
    private val onEntryClick: (HomeFeatureFloorEntry) -> Unit,
) : ListAdapter<HomeFeatureFloor, HomeFeatureFloorAdapter.HomeFeatureFloorViewHolder>(DiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeFeatureFloorViewHolder {
        val binding = HomeItemFeatureFloorBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HomeFeatureFloorViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HomeFeatureFloorViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class HomeFeatureFloorViewHolder(
        private val binding: HomeItemFeatureFloorBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * There is one inner adapter per holder, reused across rebinds, so moving a holder to
         * another floor submits a new list instead of rebuilding the grid.
         */
        private val entryAdapter = HomeFeatureFloorEntryAdapter(onEntryClick)

        init {
            binding.homeFeatureFloorEntryList.adapter = entryAdapter
            binding.homeFeatureFloorEntryList.layoutManager = GridLayoutManager(
                binding.homeFeatureFloorEntryList.context,
                FEATURE_ENTRY_SPAN_COUNT,
            )
            // With no item animator, inner list changes are applied without change animations.
            binding.homeFeatureFloorEntryList.itemAnimator = null
        }

        fun bind(floor: HomeFeatureFloor) {
            entryAdapter.submitList(floor.entries)
        }
    }

    private companion object {
        const val FEATURE_ENTRY_SPAN_COUNT = 2

        val DiffCallback = object : DiffUtil.ItemCallback<HomeFeatureFloor>() {
            override fun areItemsTheSame(
                oldItem: HomeFeatureFloor,
                newItem: HomeFeatureFloor,
            ): Boolean {
                // Floors count as the same item when their floorNo matches. The data class
                // equality in areContentsTheSame then decides whether the floor is rebound.
                return oldItem.floorNo == newItem.floorNo
            }

            override fun areContentsTheSame(
                oldItem: HomeFeatureFloor,
                newItem: HomeFeatureFloor,
            ): Boolean {
                return oldItem == newItem
            }
        }
    }
}
