/*
 * Hosts a feed screen with a fixed search bar and channel chip row above a two-column staggered
 * feed list, plus a second tab chip row shown only while the list's own tab row has scrolled under
 * it. Adapters, the scroll listener and the spacing decoration are fragment fields that outlive
 * each view, so they are attached in onViewCreated and detached in onDestroyView. User actions go
 * straight to LifeViewModel, whose uiState is drawn by render and whose one-off effects are
 * handled by handleEffect while the view is at least STARTED. After each render, posted callbacks
 * re-run layout-dependent work once the new items have been measured.
 */
package com.brivelix.life.impl.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.brivelix.aster.runtime.Aster
import com.brivelix.life.impl.R
import com.brivelix.life.impl.databinding.LifeFragmentBinding
import com.brivelix.life.impl.model.state.LifeEffect
import com.brivelix.life.impl.model.state.LifeUiState
import com.brivelix.life.impl.ui.adapter.LifeAdapter
import com.brivelix.life.impl.ui.adapter.LifeChannelAdapter
import com.brivelix.life.impl.ui.adapter.LifeTabChipAdapter
import com.brivelix.life.impl.ui.widget.SafeStaggeredGridLayoutManager
import com.brivelix.life.impl.viewmodel.LifeViewModel
import com.brivelix.opsrouter.api.OpsRouter
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/** Life tab container that wires the content layout, adapters, and view model. */
class LifeFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; every helper reads it through a null check
     * and returns early once the view is gone.
     */
    private var binding: LifeFragmentBinding? = null
    internal lateinit var viewModel: LifeViewModel
    /**
     * Last sticky-tab decision; it sets the hysteresis slop and is kept as-is while the header
     * view is not laid out.
     */
    private var stickyTabsShown = false

    /**
     * The callbacks only run after a click, by which point onCreate has assigned the lateinit
     * viewModel.
     */
    private val channelAdapter = LifeChannelAdapter { channel ->
        viewModel.switchChannel(channel.id)
    }

    private val stickyTabAdapter = LifeTabChipAdapter { tab ->
        viewModel.switchTab(tab.id)
    }

    private val lifeAdapter = LifeAdapter(
        onRetryClick = { viewModel.refresh() },
        onTabClick = { tab -> viewModel.switchTab(tab.id) },
        onBannerClick = { banner -> viewModel.openBanner(banner) },
        onFeedClick = { item -> viewModel.openFeed(item) },
    )

    /**
     * Runs on every scroll event, so sticky-tab visibility is refreshed in both directions, but
     * load-more is checked only when scrolling down.
     */
    private val loadMoreScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            updateStickyTabVisibility()
            if (dy <= 0) return

            // Any layout manager other than a staggered grid skips load-more entirely.
            val lastVisiblePosition = when (val layoutManager = recyclerView.layoutManager) {
                is StaggeredGridLayoutManager -> {
                    // One slot per span; spans with nothing visible keep NO_POSITION, and the max
                    // picks the furthest item across both columns.
                    val positions = IntArray(FEED_SPAN_COUNT) { RecyclerView.NO_POSITION }
                    layoutManager.findLastVisibleItemPositions(positions)
                    positions.maxOrNull() ?: RecyclerView.NO_POSITION
                }

                else -> return
            }

            // With 20 items and a threshold of 4, reaching position 16 or later triggers loadMore,
            // and it is called again on each further downward scroll event while that holds.
            if (
                lastVisiblePosition >= lifeAdapter.itemCount - LOAD_MORE_THRESHOLD
            ) {
                viewModel.loadMore()
            }
        }

    }

    /**
     * A single instance is kept so onDestroyView can remove the same object it added.
     */
    private val feedSpacingDecoration = FeedSpacingDecoration()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the fragment, not the view, so the view model survives view recreation.
        viewModel = ViewModelProvider(this)[LifeViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = LifeFragmentBinding.inflate(inflater, container, false).also { binding = it }.root

    /**
     * Adapters and listeners are attached before collection starts, so the first render finds them
     * in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureFixedHeader()
        configureList()
        configureRefresh()
        collectViewModel()
    }

    override fun onResume() {
        super.onResume()
        // start is called on every resume, not only the first.
        viewModel.start()
    }

    /**
     * The adapters and listener are fields that outlive the view, so they are detached here to
     * stop them holding the old views; the flag is reset so a recreated view starts from a hidden
     * sticky state.
     */
    override fun onDestroyView() {
        binding?.lifeList?.apply {
            removeOnScrollListener(loadMoreScrollListener)
            removeItemDecoration(feedSpacingDecoration)
            adapter = null
        }
        binding?.lifeChannelList?.adapter = null
        binding?.lifeStickyTabList?.adapter = null
        stickyTabsShown = false
        binding = null
        super.onDestroyView()
    }

    private fun configureFixedHeader() {
        val currentBinding = binding ?: return

        currentBinding.lifeSearch.setOnClickListener {
            // navigate reports whether a route handled the path; a false result shows a toast
            // instead.
            val routed = Aster.build("/life/search").navigate(requireContext())
            if (!routed) {
                Toast.makeText(
                    requireContext(),
                    R.string.life_search_unavailable,
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
        currentBinding.lifeChannelList.adapter = channelAdapter
        currentBinding.lifeChannelList.layoutManager =
            LinearLayoutManager(currentBinding.lifeChannelList.context, RecyclerView.HORIZONTAL, false)
        currentBinding.lifeChannelList.itemAnimator = null
        currentBinding.lifeStickyTabList.adapter = stickyTabAdapter
        currentBinding.lifeStickyTabList.layoutManager =
            LinearLayoutManager(currentBinding.lifeStickyTabList.context, RecyclerView.HORIZONTAL, false)
        currentBinding.lifeStickyTabList.itemAnimator = null
    }

    private fun configureList() {
        val currentBinding = binding ?: return
        currentBinding.lifeList.adapter = lifeAdapter
        currentBinding.lifeList.layoutManager = SafeStaggeredGridLayoutManager(
            FEED_SPAN_COUNT,
            StaggeredGridLayoutManager.VERTICAL,
        )
        currentBinding.lifeList.itemAnimator = null
        currentBinding.lifeList.addItemDecoration(feedSpacingDecoration)
        currentBinding.lifeList.addOnScrollListener(loadMoreScrollListener)
        // Re-derives the column width whenever the list's width changes, such as on a
        // configuration change, and rechecks sticky tabs after layout.
        currentBinding.lifeList.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            updateFeedColumnWidth(view.width)
            updateStickyTabVisibility()
        }
        // Before the first measure the width is 0 and this returns without effect; the layout
        // listener supplies the real width later.
        updateFeedColumnWidth(currentBinding.lifeList.width)
    }

    private fun configureRefresh() {
        val currentBinding = binding ?: return
        currentBinding.lifeRefreshLayout.setColorSchemeResources(R.color.life_home_primary)
        currentBinding.lifeRefreshLayout.setOnRefreshListener { viewModel.refresh() }
    }

    private fun collectViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled below STARTED and restarted on return; each flow gets its
            // own child coroutine because collect suspends and would otherwise block the other.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.uiState.collect(::render) }
                launch { viewModel.effect.collect(::handleEffect) }
            }
        }
    }

    internal fun render(state: LifeUiState) {
        val currentBinding = binding ?: return
        // The spinner shows for both pull-to-refresh and the first load.
        currentBinding.lifeRefreshLayout.isRefreshing = state.isRefreshing || state.isInitialLoading
        channelAdapter.submit(state.channels, state.selectedChannelId)
        stickyTabAdapter.submit(state.tabs, state.selectedTabId)
        lifeAdapter.submit(state)
        // Posted so the centering and scrolling below measure the child views after the submitted
        // items are laid out.
        currentBinding.lifeChannelList.post {
            centerHorizontalListWhenContentFits(currentBinding.lifeChannelList)
        }
        currentBinding.lifeStickyTabList.post {
            scrollStickyTabToSelected(state)
        }
        currentBinding.lifeList.post {
            updateFeedColumnWidth(currentBinding.lifeList.width)
            updateStickyTabVisibility()
        }
    }

    internal fun handleEffect(effect: LifeEffect) {
        when (effect) {
            is LifeEffect.OpenRoute -> {
                val router = Aster.resolve(OpsRouter::class.java)
                // A missing router yields null, which fails the != true test just like a false
                // dispatch.
                if (router?.dispatch(requireContext(), effect.request) != true) {
                    showDetailUnavailable()
                }
            }

            is LifeEffect.ShowMessage -> {
                Toast.makeText(requireContext(), effect.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showDetailUnavailable() {
        Toast.makeText(
            requireContext(),
            R.string.life_detail_unavailable,
            Toast.LENGTH_SHORT,
        ).show()
    }

    /**
     * Example: a width of 1080 with 24 px padding per side and a 16 px gap gives (1032 - 16) / 2 =
     * 508 px per column; integer division drops any remainder.
     */
    private fun updateFeedColumnWidth(recyclerViewWidthPx: Int) {
        if (recyclerViewWidthPx <= 0) return
        val currentBinding = binding ?: return
        val contentWidth = recyclerViewWidthPx -
            currentBinding.lifeList.paddingLeft -
            currentBinding.lifeList.paddingRight
        val gap = resources.getDimensionPixelSize(R.dimen.life_feed_gap)
        lifeAdapter.updateColumnWidthPx((contentWidth - gap) / FEED_SPAN_COUNT)
    }

    /**
     * Updates only when the remembered flag or the real visibility disagrees with the new
     * decision, so repeated scroll events do not reset visibility needlessly.
     */
    private fun updateStickyTabVisibility() {
        val currentBinding = binding ?: return
        val shouldShow = currentBinding.shouldShowStickyTabs()
        if (
            stickyTabsShown == shouldShow &&
            (currentBinding.lifeStickyTabList.visibility == View.VISIBLE) == shouldShow
        ) {
            return
        }
        stickyTabsShown = shouldShow
        currentBinding.lifeStickyTabList.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    /**
     * No tabs or a list at the very top means hidden; once the first visible item is past the
     * header, tabs show; otherwise the header's own tab row is compared with the sticky row's top
     * edge.
     */
    private fun LifeFragmentBinding.shouldShowStickyTabs(): Boolean {
        if (stickyTabAdapter.itemCount == 0) return false
        if (lifeList.computeVerticalScrollOffset() <= 0) return false

        val layoutManager = lifeList.layoutManager as? StaggeredGridLayoutManager ?: return false
        // Spans with no visible item report NO_POSITION, so those are dropped before taking the
        // minimum.
        val positions = IntArray(FEED_SPAN_COUNT) { RecyclerView.NO_POSITION }
        layoutManager.findFirstVisibleItemPositions(positions)
        val firstVisiblePosition = positions
            .filterNot { it == RecyclerView.NO_POSITION }
            .minOrNull()
            ?: return false

        if (firstVisiblePosition > 0) return true

        // Header not laid out: keep the current sticky state.
        val header = lifeList.findViewHolderForAdapterPosition(HEADER_POSITION)?.itemView
            ?: return stickyTabsShown
        val realTabs =
            header.findViewById<View>(R.id.life_tab_list) ?: return false
        // Screen y of the content container plus the sticky row's top padding marks where the
        // sticky tabs sit.
        val listTop = IntArray(2).also { lifeContentContainer.getLocationOnScreen(it) }[1] +
            lifeStickyTabList.paddingTop
        val tabsTop = IntArray(2).also { realTabs.getLocationOnScreen(it) }[1]
        // Example: at density 2.75 the slop is 11 px; with listTop 300, shown tabs stay shown
        // until tabsTop passes 311, but hidden tabs appear only at 300 or less, which keeps them
        // from flickering at the edge.
        val visibilitySlop = if (stickyTabsShown) dpToPx(STICKY_TAB_VISIBILITY_SLOP_DP) else 0
        return tabsTop <= listTop + visibilitySlop
    }

    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()

    private fun scrollStickyTabToSelected(state: LifeUiState) {
        // If the selected id is not among the tabs, indexOfFirst gives -1 and no scroll happens.
        val selectedIndex = state.tabs.indexOfFirst { it.id == state.selectedTabId }
        if (selectedIndex >= 0) {
            binding?.lifeStickyTabList?.smoothScrollToPosition(selectedIndex)
        }
    }

    /**
     * Every item having an attached child is taken as the sign that the row fits; any other case
     * resets padding to 0 so the row scrolls from the start.
     */
    private fun centerHorizontalListWhenContentFits(recyclerView: RecyclerView) {
        val itemCount = recyclerView.adapter?.itemCount ?: return
        if (itemCount == 0 || recyclerView.childCount != itemCount) {
            updateHorizontalPadding(recyclerView, horizontalPadding = 0)
            return
        }

        var contentWidth = 0
        for (index in 0 until recyclerView.childCount) {
            contentWidth += recyclerView.getChildAt(index).measuredWidth
        }

        // Example: a 1080 px row with 600 px of children gets 240 px each side; wider content is
        // clamped to 0.
        val horizontalPadding = ((recyclerView.width - contentWidth) / 2).coerceAtLeast(0)
        updateHorizontalPadding(recyclerView, horizontalPadding)
    }

    /**
     * render posts this after every state, so unchanged padding is skipped to avoid a needless
     * layout request from setPadding.
     */
    private fun updateHorizontalPadding(recyclerView: RecyclerView, horizontalPadding: Int) {
        if (
            recyclerView.paddingLeft == horizontalPadding &&
            recyclerView.paddingRight == horizontalPadding
        ) {
            return
        }
        recyclerView.setPadding(
            horizontalPadding,
            recyclerView.paddingTop,
            horizontalPadding,
            recyclerView.paddingBottom,
        )
    }

    /**
     * Full-span items and the header get no offsets; in the two columns the left item gets the
     * larger half of the gap on its right and the right item the smaller half on its left, e.g. a
     * 15 px gap splits 8 and 7.
     */
    private inner class FeedSpacingDecoration : RecyclerView.ItemDecoration() {
        /**
         * Lazy so resources are read on first use, when getItemOffsets runs under an attached
         * fragment, not at field initialization.
         */
        private val gapPx by lazy { resources.getDimensionPixelSize(R.dimen.life_feed_gap) }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            val layoutParams = view.layoutParams
            val isFullSpanItem =
                layoutParams is StaggeredGridLayoutManager.LayoutParams &&
                    layoutParams.isFullSpan
            if (isFullSpanItem) {
                outRect.setEmpty()
                return
            }

            val position = parent.getChildAdapterPosition(view)
            if (position == HEADER_POSITION || position == RecyclerView.NO_POSITION) {
                outRect.setEmpty()
                return
            }

            val spanIndex = if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                layoutParams.spanIndex
            } else {
                0
            }
            val halfGap = gapPx / 2
            val trailingGap = gapPx - halfGap

            if (spanIndex == 0) {
                outRect.set(0, 0, trailingGap, 0)
            } else {
                outRect.set(halfGap, 0, 0, 0)
            }
        }
    }

    companion object {
        /**
         * Also sizes the position arrays passed to the staggered layout manager, so it must match
         * the span count used in configureList.
         */
        private const val FEED_SPAN_COUNT = 2
        /**
         * Assumes the adapter's header always sits at position 0.
         */
        private const val HEADER_POSITION = 0
        private const val LOAD_MORE_THRESHOLD = 4
        private const val STICKY_TAB_VISIBILITY_SLOP_DP = 4

        fun newInstance(): LifeFragment = LifeFragment()
    }
}
