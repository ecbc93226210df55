/*
 * Shows watch-history entries as rows with a cover, title and badge in a RecyclerView. ListAdapter
 * diffs each submitted list with DiffCallback, so only changed rows are rebound. A click passes
 * the holder's adapter position to onItemClick, and the caller maps that position back to its own
 * list.
 */
package com.brivelix.user.impl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.common.function.loadMedia
import com.brivelix.user.impl.databinding.ItemUserMineWatchHistoryBinding
import com.brivelix.user.impl.model.ui.UserMineContentUiState

internal class UserMineWatchHistoryAdapter(
    private val onItemClick: (Int) -> Unit,
) : ListAdapter<UserMineContentUiState, UserMineWatchHistoryAdapter.WatchHistoryViewHolder>(DiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WatchHistoryViewHolder {
        val binding = ItemUserMineWatchHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return WatchHistoryViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: WatchHistoryViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class WatchHistoryViewHolder(
        private val binding: ItemUserMineWatchHistoryBinding,
        onItemClick: (Int) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                onItemClick(bindingAdapterPosition)
            }
        }

        fun bind(item: UserMineContentUiState) {
            // The cover is reloaded on every bind, which replaces whatever image a recycled holder
            // showed before.
            binding.watchHistoryCover.loadMedia(item.coverUrl)
            binding.watchHistoryTitle.text = item.title
            binding.watchHistoryBadge.text = item.badge
        }
    }

    private object DiffCallback : DiffUtil.ItemCallback<UserMineContentUiState>() {
        override fun areItemsTheSame(oldItem: UserMineContentUiState, newItem: UserMineContentUiState): Boolean {
            // Rows are the same item when both target and title match. A change to only the badge
            // or cover is treated as a content change, and the existing row is rebound.
            return oldItem.target == newItem.target && oldItem.title == newItem.title
        }

        override fun areContentsTheSame(oldItem: UserMineContentUiState, newItem: UserMineContentUiState): Boolean =
            oldItem == newItem
    }
}
