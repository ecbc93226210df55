/*
 * Renders the life screen as one RecyclerView list: a header row at position 0 holding the tab
 * chips and the first banner, followed either by feed cards or by a single empty/error row.
 * Callers push a whole LifeUiState through submit, which rebinds everything, and report the column
 * width through updateColumnWidthPx, which rebinds only the rows after the header. Item count,
 * view type and bind position all derive from the same state snapshot, so position 1 maps to
 * feedItems[0]. In a staggered grid, header and state rows are set to span every column when they
 * attach.
 */
package com.brivelix.life.impl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.brivelix.common.function.loadMedia
import com.brivelix.kit.view.feed.KitContentFeedCardViewHolder
import com.brivelix.life.impl.R
import com.brivelix.life.impl.databinding.LifeItemHeaderBinding
import com.brivelix.life.impl.databinding.LifeItemStateBinding
import com.brivelix.life.impl.model.domain.LifeBanner
import com.brivelix.life.impl.model.domain.LifeFeedItem
import com.brivelix.life.impl.model.domain.LifeTab
import com.brivelix.life.impl.model.state.LifeUiState
import com.bumptech.glide.Glide
import kotlin.math.roundToInt

class LifeAdapter(
    private val onRetryClick: () -> Unit,
    private val onTabClick: (LifeTab) -> Unit,
    private val onBannerClick: (LifeBanner) -> Unit,
    private val onFeedClick: (LifeFeedItem) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced wholesale on each submit; every count, view type and bind reads from this one
     * snapshot.
     */
    private var state = LifeUiState()
    /**
     * Stays zero until a positive width is reported; feed holders read it through a lambda, so
     * they get the value current at the time they call it rather than a copy from creation.
     */
    private var columnWidthPx = 0

    fun submit(state: LifeUiState) {
        this.state = state
        // A full refresh is used because the count can switch between the feed size and a single
        // state row.
        notifyDataSetChanged()
    }

    fun updateColumnWidthPx(widthPx: Int) {
        // Ignores non-positive widths and repeats of the current width, so an unchanged
        // measurement triggers no rebind.
        if (widthPx <= 0 || widthPx == columnWidthPx) return
        columnWidthPx = widthPx
        if (itemCount > HEADER_COUNT) {
            // With 3 feed items the count is 4, so positions 1 to 3 are refreshed and the header
            // is left alone.
            notifyItemRangeChanged(HEADER_COUNT, itemCount - HEADER_COUNT)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position == HEADER_POSITION -> VIEW_TYPE_HEADER
            // When the state row applies, the count is 2, so position 1 is the only one reaching
            // this branch.
            hasStateItem() -> VIEW_TYPE_STATE
            else -> VIEW_TYPE_FEED
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_HEADER -> HeaderViewHolder(
                binding = LifeItemHeaderBinding.inflate(inflater, parent, false),
                onTabClick = onTabClick,
                onBannerClick = onBannerClick,
            )

            VIEW_TYPE_STATE -> StateViewHolder(
                binding = LifeItemStateBinding.inflate(inflater, parent, false),
                onRetryClick = onRetryClick,
            )

            else -> createLifeFeedCardViewHolder(parent, onFeedClick) { columnWidthPx }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> holder.bind(state)
            is StateViewHolder -> holder.bind(state)
            is KitContentFeedCardViewHolder -> {
                // Subtracts the header slot, so adapter position 1 reads feedItems[0].
                val item = state.feedItems[position - HEADER_COUNT]
                holder.bindLifeFeedItem(item)
            }
        }
    }

    override fun getItemCount(): Int {
        // For example, 5 feed items give 6, a finished empty load gives 2 (header plus state row),
        // and initial loading with no items gives 1.
        return HEADER_COUNT + if (hasStateItem()) STATE_COUNT else state.feedItems.size
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val layoutParams = holder.itemView.layoutParams
        // Only staggered grid layout params carry a full-span flag; other layout managers skip
        // this step.
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val shouldFullSpan = holder.bindingAdapterPosition == HEADER_POSITION ||
                holder.itemViewType == VIEW_TYPE_STATE
            // Reassigning the layout params requests a new layout, so it is done only when the
            // flag actually changes.
            if (layoutParams.isFullSpan != shouldFullSpan) {
                layoutParams.isFullSpan = shouldFullSpan
                holder.itemView.layoutParams = layoutParams
            }
        }
    }

    // A single empty/error item replaces the feed once loading is done and nothing was returned.
    private fun hasStateItem(): Boolean {
        // While initial loading is in progress, or while more pages may still arrive without an
        // error, an empty feed shows only the header.
        return !state.isInitialLoading &&
            state.feedItems.isEmpty() &&
            (state.errorMessage != null || !state.hasMore)
    }

    class HeaderViewHolder(
        private val binding: LifeItemHeaderBinding,
        onTabClick: (LifeTab) -> Unit,
        private val onBannerClick: (LifeBanner) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Created once per holder and reused across binds; each bind only replaces its data.
         */
        private val tabAdapter = LifeTabChipAdapter(onTabClick)

        init {
            binding.lifeTabList.adapter = tabAdapter
            binding.lifeTabList.layoutManager = LinearLayoutManager(
                binding.lifeTabList.context,
                LinearLayoutManager.HORIZONTAL,
                false,
            )
        }

        fun bind(state: LifeUiState) {
            tabAdapter.submit(state.tabs, state.selectedTabId)
            // Posted so the scroll runs after the tab list has handled the newly submitted data.
            binding.lifeTabList.post { scrollTabToSelected(state) }

            // Only the first banner is shown; any further banners are ignored.
            val banner = state.banners.firstOrNull()
            if (banner == null) {
                // Cancels any pending Glide load into this view so an earlier request cannot fill
                // the hidden banner.
                Glide.with(binding.lifeHeaderBanner).clear(binding.lifeHeaderBanner)
                binding.lifeHeaderBanner.setImageDrawable(null)
                binding.lifeHeaderBanner.isVisible = false
                updateTabTopMargin(binding.root.resources.getDimensionPixelSize(R.dimen.life_tab_top_margin_without_banner))
                binding.lifeHeaderBanner.isClickable = false
                binding.lifeHeaderBanner.setOnClickListener(null)
            } else {
                binding.lifeHeaderBanner.isVisible = true
                updateTabTopMargin(binding.root.resources.getDimensionPixelSize(R.dimen.life_tab_top_margin_with_banner))
                binding.lifeHeaderBanner.loadMedia(banner.imageUrl)
                binding.lifeHeaderBanner.isClickable = true
                binding.lifeHeaderBanner.setOnClickListener { onBannerClick(banner) }
            }
            if (binding.lifeHeaderBanner.isVisible) {
                // Posted because the banner width is known only after layout, and the height is
                // derived from that width.
                binding.lifeHeaderBanner.post { updateBannerHeight() }
            }
        }

        private fun scrollTabToSelected(state: LifeUiState) {
            val selectedPosition = state.tabs.indexOfFirst { it.id == state.selectedTabId }
            if (selectedPosition >= 0) {
                binding.lifeTabList.smoothScrollToPosition(selectedPosition)
            }
        }

        private fun updateBannerHeight() {
            val width = binding.lifeHeaderBanner.width
            // A width of zero means the view is not laid out yet, so the height is left unchanged.
            if (width <= 0) return

            // For example, a 1080 px wide banner gets round(1080 × 0.34683514) = 375 px.
            val imageHeight = (width * BANNER_HEIGHT_RATIO).roundToInt()
            binding.lifeHeaderBanner.updateLayoutParams<ViewGroup.LayoutParams> {
                height = imageHeight
            }
        }

        private fun updateTabTopMargin(topMargin: Int) {
            binding.lifeTabList.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                this.topMargin = topMargin
            }
        }
    }

    class StateViewHolder(
        private val binding: LifeItemStateBinding,
        onRetryClick: () -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            // Set once here because this holder's retry callback never changes between binds.
            binding.lifeStateRetry.setOnClickListener { onRetryClick() }
        }

        fun bind(state: LifeUiState) {
            val hasError = state.errorMessage != null
            binding.lifeStateText.setText(
                if (hasError) R.string.life_load_failed else R.string.life_empty_content,
            )
            // An empty result offers no retry; only the error case shows the button.
            binding.lifeStateRetry.isVisible = hasError
        }
    }

    private companion object {
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_FEED = 2
        const val VIEW_TYPE_STATE = 3
        const val HEADER_COUNT = 1
        const val HEADER_POSITION = 0
        const val STATE_COUNT = 1
        const val BANNER_HEIGHT_RATIO = 0.34683514f
    }
}
