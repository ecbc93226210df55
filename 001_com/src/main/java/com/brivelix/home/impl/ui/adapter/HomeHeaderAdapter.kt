/*
 * Renders the home header as a one-row list: that row shows the avatar, a banner carousel, the
 * live section, a king-kong grid and a list of feature floors from one HomeHeaderState. The host
 * calls submitState, which wraps the state in a single-element list. DiffCallback treats that
 * element as the same item every time, so a new state rebinds the existing row instead of
 * replacing it. Each holder creates its child adapters and attaches them once. The constructor's
 * click lambdas reach those adapters and the live card listeners through the inner holder.
 */
package com.brivelix.home.impl.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.common.function.loadAvatar
import com.brivelix.common.function.loadMedia
import com.brivelix.home.impl.R
import com.brivelix.home.impl.databinding.HomeHeaderBinding
import com.brivelix.home.impl.model.domain.HomeBanner
import com.brivelix.home.impl.model.domain.HomeFeatureFloorEntry
import com.brivelix.home.impl.model.domain.HomeKingKong
import com.brivelix.home.impl.model.domain.HomeLive
import com.brivelix.home.impl.model.domain.HomeLiveDisplay
import com.brivelix.home.impl.model.domain.HomeLiveDisplayState
import com.brivelix.home.impl.model.state.HomeHeaderState
import com.google.android.material.card.MaterialCardView
import com.youth.banner.indicator.CircleIndicator

/**
 * 首页 header 列表，使用 ListAdapter + DiffUtil。
 */
class HomeHeaderAdapter(
    private val onBannerClick: (HomeBanner) -> Unit,
    private val onLiveClick: (HomeLive) -> Unit,
    private val onKingKongClick: (HomeKingKong) -> Unit,
    private val onFeatureFloorEntryClick: (HomeFeatureFloorEntry) -> Unit
) : ListAdapter<HomeHeaderState, HomeHeaderAdapter.HomeHeaderViewHolder>(DiffCallback) {

    fun submitState(state: HomeHeaderState) {
        // singleOrNull gives null when the list is empty or has more than one entry, so the first
        // call always submits; an equal state returns early and skips a diff pass.
        if (currentList.singleOrNull() == state) {
            return
        }
        // Each call replaces the whole list with one element, and ListAdapter then rebinds
        // position 0 if its contents differ.
        submitList(listOf(state))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeHeaderViewHolder {
        val binding = HomeHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HomeHeaderViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HomeHeaderViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Declared inner so it can read the outer adapter's click lambdas and pass them to child
     * adapters and listeners.
     */
    inner class HomeHeaderViewHolder(
        private val binding: HomeHeaderBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Each holder owns its child adapters, so they are created once per holder, not on every
         * bind.
         */
        private val bannerAdapter = HomeBannerAdapter(onBannerClick)
        private val kingKongAdapter = HomeKingKongAdapter(onKingKongClick)
        private val featureFloorAdapter = HomeFeatureFloorAdapter(onFeatureFloorEntryClick)

        /**
         * Adapters, indicator and layout managers are attached here once, so bind only needs to
         * push data.
         */
        init {
            binding.homeBannerList.apply {
                adapter = bannerAdapter
                setIndicator(CircleIndicator(context))
            }
            binding.homeKingKongList.apply {
                adapter = kingKongAdapter
                // Lays the king-kong entries out in KING_KONG_SPAN_COUNT columns; for example, 7
                // entries fill one row of 5 and one of 2.
                layoutManager = GridLayoutManager(context, KING_KONG_SPAN_COUNT)
            }
            binding.homeFeatureFloorList.apply {
                adapter = featureFloorAdapter
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                // With no item animator, floor rows change without animation when a new list is
                // submitted.
                itemAnimator = null
            }
        }

        fun bind(state: HomeHeaderState) {
            bindAvatar(state)

            // The list is hidden when empty, but setDatas still runs so earlier banners do not
            // stay behind.
            binding.homeBannerList.isVisible = state.banners.isNotEmpty()
            binding.homeBannerList.setDatas(state.banners)

            bindLive(state.liveDisplay)

            binding.homeKingKongList.isVisible = state.kingKongs.isNotEmpty()
            kingKongAdapter.submitList(state.kingKongs)

            binding.homeFeatureFloorList.isVisible = state.featureFloors.isNotEmpty()
            featureFloorAdapter.submitList(state.featureFloors)
        }

        private fun bindAvatar(state: HomeHeaderState) {
            val avatarUrl = state.avatarUrl
            // Null or blank hides the avatar and clears its drawable, so a rebound row does not
            // keep the previous image.
            if (avatarUrl.isNullOrBlank()) {
                binding.homeUserAvatar.visibility = View.GONE
                binding.homeUserAvatar.setImageDrawable(null)
            } else {
                binding.homeUserAvatar.visibility = View.VISIBLE
                binding.homeUserAvatar.loadAvatar(avatarUrl)
            }
        }

        private fun bindLive(display: HomeLiveDisplay) {
            // The container shows for any state but HIDDEN, and each card only for its own state;
            // in LIVING, the container and living card show and the pending card is gone.
            binding.homeLiveContainer.visibility = if (display.state == HomeLiveDisplayState.HIDDEN) {
                View.GONE
            } else {
                View.VISIBLE
            }
            binding.homeLiveLivingCard.visibility = if (display.state == HomeLiveDisplayState.LIVING) {
                View.VISIBLE
            } else {
                View.GONE
            }
            binding.homeLivePendingCard.visibility = if (display.state == HomeLiveDisplayState.PENDING) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Both cards are bound whatever the state, using only the first entry of each list; an
            // empty list gives null, which clears that card.
            bindLivingLive(display.livingLives.firstOrNull())
            val pendingName = display.pendingNames.firstOrNull()
            bindPendingLive(pendingName)
        }

        private fun bindLivingLive(live: HomeLive?) {
            // Clears text, image and both listeners so a row that had a live before is no longer
            // clickable.
            if (live == null) {
                binding.homeLiveName.text = null
                binding.homeLiveCover.setImageDrawable(null)
                binding.homeLiveLivingCard.setOnClickListener(null)
                binding.homeLiveWatchAction.setOnClickListener(null)
                return
            }

            // A null name falls back to the home_live_title string resource.
            binding.homeLiveName.text = live.name ?: binding.root.context.getString(R.string.home_live_title)
            binding.homeLiveCover.loadMedia(live.coverUrl)
            // The card and the watch action both call onLiveClick with the same captured live.
            binding.homeLiveLivingCard.setOnClickListener {
                onLiveClick(live)
            }
            binding.homeLiveWatchAction.setOnClickListener {
                onLiveClick(live)
            }
        }

        private fun bindPendingLive(name: String?) {
            // A null name becomes empty text, and the listener is cleared so the pending card
            // never responds to clicks.
            val pendingName = name.orEmpty()
            binding.homeLivePendingName.text = pendingName
            binding.homeLivePendingCard.setOnClickListener(null)
        }
    }

    private object DiffCallback : DiffUtil.ItemCallback<HomeHeaderState>() {
        // header 只有一项，始终视为同一 item，只比较内容
        override fun areItemsTheSame(
            oldItem: HomeHeaderState,
            newItem: HomeHeaderState
        ): Boolean = true

        /**
         * Uses HomeHeaderState equality, the same comparison submitState uses for its early
         * return.
         */
        override fun areContentsTheSame(
            oldItem: HomeHeaderState,
            newItem: HomeHeaderState
        ): Boolean = oldItem == newItem
    }

    private companion object {
        /**
         * Number of grid columns for the king-kong list.
         */
        private const val KING_KONG_SPAN_COUNT = 5
    }
}
