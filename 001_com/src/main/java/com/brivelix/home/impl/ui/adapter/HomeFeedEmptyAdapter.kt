/*
 * Shows at most one full-width status row for the feed: a loading spinner, an empty message, an
 * error message with a retry button, or no row at all. Callers choose the row through the submit
 * functions. submitState compares the requested state with the stored one and sends the matching
 * insert, remove or change notification for position 0, so getItemCount and onBindViewHolder read
 * the state that notification described. The retry button calls the lambda passed to the
 * constructor.
 */
package com.brivelix.home.impl.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.brivelix.home.impl.R
import com.brivelix.home.impl.databinding.HomeItemFeedEmptyBinding

class HomeFeedEmptyAdapter(
    private val onRetryClick: () -> Unit
) : RecyclerView.Adapter<HomeFeedEmptyAdapter.EmptyViewHolder>() {

    private var state: DisplayState? = null

    fun submitLoading() = submitState(DisplayState.LOADING)

    fun submitEmpty() = submitState(DisplayState.EMPTY)

    fun submitError() = submitState(DisplayState.ERROR)

    fun submitHidden() = submitState(null)

    /**
     * Each transition becomes one notification at position 0. For example, null to LOADING inserts
     * the row, ERROR to null removes it, and LOADING to EMPTY changes it. An equal state returns
     * early, so nothing is rebound. The new state is stored before notifying, so the adapter
     * already reports the new count when RecyclerView asks for it.
     */
    private fun submitState(nextState: DisplayState?) {
        val current = state
        if (current == nextState) return
        state = nextState
        when {
            current == null && nextState != null -> notifyItemInserted(0)
            current != null && nextState == null -> notifyItemRemoved(0)
            else -> notifyItemChanged(0)
        }
    }

    /**
     * Zero items while hidden and one otherwise, matching the insert and remove notifications in
     * submitState.
     */
    override fun getItemCount(): Int = if (state == null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmptyViewHolder {
        val binding = HomeItemFeedEmptyBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return EmptyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: EmptyViewHolder, position: Int) {
        // Binding is skipped if the state is null. Position is not read because the adapter has at
        // most one row.
        holder.bind(state ?: return, onRetryClick)
    }

    override fun onViewAttachedToWindow(holder: EmptyViewHolder) {
        super.onViewAttachedToWindow(holder)
        val layoutParams = holder.itemView.layoutParams
        // With a StaggeredGridLayoutManager the row is forced to span every column. Params that
        // are already full span are not rewritten, and other layout managers are left unchanged.
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams && !layoutParams.isFullSpan) {
            layoutParams.isFullSpan = true
        }
    }

    enum class DisplayState {
        LOADING,
        EMPTY,
        ERROR
    }

    class EmptyViewHolder(
        private val binding: HomeItemFeedEmptyBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The icon shows for EMPTY and ERROR and hides while loading. Retry appears only for
         * ERROR, and its listener is set again on every bind.
         */
        fun bind(state: DisplayState, onRetryClick: () -> Unit) {
            val isLoading = state == DisplayState.LOADING
            val isError = state == DisplayState.ERROR
            binding.homeFeedStateProgress.visibility = if (isLoading) View.VISIBLE else View.GONE
            binding.homeFeedStateIcon.visibility = if (isLoading) View.GONE else View.VISIBLE
            binding.homeFeedStateRetry.visibility = if (isError) View.VISIBLE else View.GONE
            binding.homeFeedStateRetry.setOnClickListener { onRetryClick() }
            binding.homeFeedStateText.setText(
                when (state) {
                    DisplayState.LOADING -> R.string.home_feed_loading
                    DisplayState.EMPTY -> R.string.home_feed_empty
                    DisplayState.ERROR -> R.string.home_feed_load_failed
                }
            )
        }
    }
}
