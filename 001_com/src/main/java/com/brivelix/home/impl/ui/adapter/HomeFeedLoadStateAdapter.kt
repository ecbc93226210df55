/*
 * Renders the Paging load state as a status row: a progress indicator and loading text while
 * loading, or a failure message and a retry button on error. Paging decides when the row exists
 * from the LoadState it passes in. onCreateViewHolder inflates the layout, onBindViewHolder hands
 * the state and the constructor's retry lambda to the holder, and onViewAttachedToWindow stretches
 * the row across all columns of a staggered grid.
 */
package com.brivelix.home.impl.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.brivelix.home.impl.R
import com.brivelix.home.impl.databinding.HomeItemFeedLoadStateBinding

class HomeFeedLoadStateAdapter(
    private val onRetryClick: () -> Unit
) : LoadStateAdapter<HomeFeedLoadStateAdapter.LoadStateViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): LoadStateViewHolder {
        val binding = HomeItemFeedLoadStateBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return LoadStateViewHolder(binding)
    }

    override fun onBindViewHolder(holder: LoadStateViewHolder, loadState: LoadState) {
        holder.bind(loadState, onRetryClick)
    }

    override fun onViewAttachedToWindow(holder: LoadStateViewHolder) {
        super.onViewAttachedToWindow(holder)
        val layoutParams = holder.itemView.layoutParams
        // This uses the same full-span handling as the empty-state adapter, so the row is not
        // squeezed into a single column of the staggered grid.
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams && !layoutParams.isFullSpan) {
            layoutParams.isFullSpan = true
        }
    }

    class LoadStateViewHolder(
        private val binding: HomeItemFeedLoadStateBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Any state other than Error takes the loading text. NotLoading therefore shows that text
         * with no spinner and no retry button, although LoadStateAdapter by default only shows a
         * row for Loading and Error.
         */
        fun bind(loadState: LoadState, onRetryClick: () -> Unit) {
            val isLoading = loadState is LoadState.Loading
            val isError = loadState is LoadState.Error
            binding.homeFeedLoadProgress.visibility = if (isLoading) View.VISIBLE else View.GONE
            binding.homeFeedLoadRetry.visibility = if (isError) View.VISIBLE else View.GONE
            binding.homeFeedLoadText.setText(
                if (isError) R.string.home_feed_load_failed else R.string.home_feed_loading
            )
            binding.homeFeedLoadRetry.setOnClickListener { onRetryClick() }
        }
    }
}
