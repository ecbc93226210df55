/*
 * Shows one home tab's paged feed in a two-column staggered grid, built from a ConcatAdapter of an
 * empty-state adapter, the feed adapter and an append load-state footer. Content collection waits
 * until the shared view model's uiState reports the home shell as rendered, then streams
 * observeTabContent for this tab into feedAdapter. Load states, data changes, scrolls and layout
 * changes all re-evaluate the empty-state item and tell the parent, when it implements Host, to
 * recheck refresh availability. The parent is told of registration once the view is set up and of
 * unregistration when the view is destroyed.
 */
package com.brivelix.home.impl.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.brivelix.home.impl.databinding.HomeFragmentTabFeedBinding
import com.brivelix.home.impl.model.domain.HomeFeedItem
import com.brivelix.home.impl.model.domain.HomeTab
import com.brivelix.home.impl.model.domain.HomeTabKey
import com.brivelix.home.impl.model.domain.toHomeTabKey
import com.brivelix.home.impl.model.state.HomeIntent
import com.brivelix.home.impl.ui.adapter.HomeFeedAdapter
import com.brivelix.home.impl.ui.adapter.HomeFeedEmptyAdapter
import com.brivelix.home.impl.ui.adapter.HomeFeedLoadStateAdapter
import com.brivelix.home.impl.ui.widget.SafeStaggeredGridLayoutManager
import com.brivelix.home.impl.viewmodel.HomeViewModel
import com.brivelix.kit.view.feed.KitContentFeedCoverHeight
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

/**
 * 单个栏目承载一份独立 `PagingData`。
 */
class HomeTabFeedFragment : Fragment() {
    /**
     * Every call into this contract goes through `parentFragment as? Host`, so a parent that does
     * not implement it receives nothing and no error is raised.
     */
    interface Host {
        fun onTabFeedRefreshStateChanged(tabKey: HomeTabKey, refreshing: Boolean)

        fun onTabFeedScrollStateChanged(tabKey: HomeTabKey)

        fun registerTabFeedFragment(
            tabKey: HomeTabKey,
            fragment: HomeTabFeedFragment
        )

        fun unregisterTabFeedFragment(
            tabKey: HomeTabKey,
            fragment: HomeTabFeedFragment
        )
    }

    /**
     * Non-null only between onCreateView and onDestroyView; the nullable getter lets posted
     * callbacks and late observers return early once the view is gone.
     */
    private var _binding: HomeFragmentTabFeedBinding? = null
    private val binding get() = _binding

    private lateinit var viewModel: HomeViewModel
    private lateinit var tab: HomeTab
    /**
     * Last states from loadStateFlow, cleared on each new PagingData and in onDestroyView, so
     * observer-driven updates do nothing until fresh states arrive.
     */
    private var latestFeedLoadStates: CombinedLoadStates? = null

    /**
     * A click passes the clicked item together with the deduplicated target ids of every loaded
     * video card, taken from the current snapshot.
     */
    internal val feedAdapter: HomeFeedAdapter = HomeFeedAdapter(
        onItemClick = { item ->
            viewModel.handle(HomeIntent.FeedClicked(item, currentFeedVideoIds()))
        },
        onRecommendItemClick = { source, recommendItem ->
            viewModel.handle(HomeIntent.FeedRecommendClicked(source, recommendItem))
        }
    )
    /**
     * Both retry buttons delegate to the feed adapter's Paging retry, which re-runs the failed
     * load.
     */
    internal val feedEmptyAdapter = HomeFeedEmptyAdapter(onRetryClick = feedAdapter::retry)
    private val feedLoadStateAdapter = HomeFeedLoadStateAdapter(onRetryClick = feedAdapter::retry)

    /**
     * 首次进入当前栏目后，仅同步一次布局并滚回首条内容；
     * 后续空态与补页更新不再触发置顶滚动。
     */
    private var shouldAlignInitialFeedToTop = true

    /**
     * Registered only on feedAdapter, so changes inside the empty-state or footer adapters do not
     * reach it; each event re-evaluates the empty state from the stored load states.
     */
    private val feedDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            updateFeedEmptyState()
            notifyRefreshAvailabilityChanged()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            // 真实数据插入后按最近一次 loadState 重新评估空态。
            updateFeedEmptyState()
            notifyRefreshAvailabilityChanged()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            updateFeedEmptyState()
            notifyRefreshAvailabilityChanged()
        }
    }
    /**
     * Any scroll movement or scroll-state change may change canScrollUp, so the host is asked to
     * recheck it.
     */
    private val feedScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            notifyRefreshAvailabilityChanged()
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            notifyRefreshAvailabilityChanged()
        }
    }

    companion object {
        private const val ARG_TAB_ID = "tab_id"
        private const val ARG_TAB_NAME = "tab_name"
        private const val ARG_IS_PRODUCT = "is_product"
        /**
         * Used for both the layout manager and the column-width calculation, so the two always
         * agree.
         */
        private const val FEED_SPAN_COUNT = 2
        private const val FEED_ITEM_HORIZONTAL_MARGIN_DP = 5
        private const val ITEM_ID_SEPARATOR = "_"

        /**
         * Tab fields are stored in arguments so readTab can rebuild the tab after the fragment is
         * recreated by the system.
         */
        fun newInstance(tab: HomeTab): HomeTabFeedFragment {
            return HomeTabFeedFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_TAB_ID, tab.id)
                    putString(ARG_TAB_NAME, tab.name)
                    putBoolean(ARG_IS_PRODUCT, tab.isProductTab)
                }
            }
        }

        /**
         * Missing values fall back to id 1, a fixed default name for a blank or absent name, and a
         * non-product tab.
         */
        private fun readTab(arguments: Bundle): HomeTab {
            return HomeTab(
                id = arguments.getLong(ARG_TAB_ID, 1L),
                name = arguments.getString(ARG_TAB_NAME).orEmpty().ifBlank { "热门" },
                isProduct = arguments.getBoolean(ARG_IS_PRODUCT, false)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored fragment keeps its restored scroll position; only a fresh instance scrolls to
        // the first item once.
        shouldAlignInitialFeedToTop = savedInstanceState == null
        tab = readTab(requireArguments())
        // Scoped to the parent fragment, so this fragment shares one HomeViewModel with anything
        // else that requests it from the same parent; requireParentFragment throws if the fragment
        // is not nested.
        viewModel = ViewModelProvider(requireParentFragment()).get(HomeViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflatedBinding = HomeFragmentTabFeedBinding.inflate(inflater, container, false)
        _binding = inflatedBinding
        return inflatedBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list must be configured before the host is told, so that a canScrollUp query made by
        // the host already sees the adapter and layout manager.
        configureFeedList()
        notifyRegistered()
        collectTabContent()
    }

    override fun onDestroyView() {
        // Unregistering happens while the binding still exists; detaching the adapter afterwards
        // releases the RecyclerView's hold on the ConcatAdapter and its children.
        notifyUnregistered()
        binding?.homeTabFeedList?.apply {
            removeOnScrollListener(feedScrollListener)
            adapter = null
        }
        latestFeedLoadStates = null
        feedEmptyAdapter.submitHidden()
        feedAdapter.unregisterAdapterDataObserver(feedDataObserver)
        // Reports not refreshing so the host is not left showing a refresh indicator for a
        // destroyed view.
        notifyRefreshState(false)
        _binding = null
        super.onDestroyView()
    }

    /**
     * Triggers a Paging refresh; the resulting refresh Loading state reaches the host through
     * onFeedLoadStateChanged.
     */
    fun refreshContent() {
        feedAdapter.refresh()
    }

    /**
     * Direction -1 checks toward the top; returns false when there is no view.
     */
    fun canScrollUp(): Boolean {
        return binding?.homeTabFeedList?.canScrollVertically(-1) == true
    }

    /**
     * 首页按“空态 → 真实数据 → 加载更多”拼接多个 RecyclerView Adapter，
     * 这里统一配置布局管理器、列宽与滚动监听。
     */
    private fun configureFeedList() {
        val currentBinding = binding ?: return
        // Scroll-state restoration waits until the feed adapter holds items, so a restored
        // position is applied to real data rather than to an empty list.
        feedAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY

        // Adapter order fixes positions: the empty-state item sits above the feed and the footer
        // below it.
        val concatAdapter = ConcatAdapter(
            feedEmptyAdapter,
            feedAdapter,
            feedLoadStateAdapter
        )

        currentBinding.homeTabFeedList.apply {
            adapter = concatAdapter
            layoutManager = SafeStaggeredGridLayoutManager(FEED_SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL)
            itemAnimator = null
            addOnScrollListener(feedScrollListener)
            // Width can be 0 at the first call below, so the column width is recomputed whenever
            // the list is laid out again.
            addOnLayoutChangeListener { changedView, _, _, _, _, _, _, _, _ ->
                updateFeedColumnWidth(changedView.width)
                notifyRefreshAvailabilityChanged()
            }
        }
        updateFeedColumnWidth(currentBinding.homeTabFeedList.width)
        feedAdapter.registerAdapterDataObserver(feedDataObserver)
        notifyRefreshAvailabilityChanged()
    }

    private fun collectTabContent() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors are cancelled when the view drops below STARTED and relaunched on
            // return, which re-subscribes to the tab content.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState
                        .map { it.hasRenderedHomeShell }
                        .distinctUntilChanged()
                        .transformLatest { hasRenderedHomeShell ->
                            if (hasRenderedHomeShell) {
                                emitAll(viewModel.observeTabContent(tab))
                            } else {
                                // 首页外壳渲染前先提交空数据，暂不订阅栏目内容。
                                emit(PagingData.empty())
                            }
                        }
                        .collectLatest { pagingData ->
                            latestFeedLoadStates = null
                            feedEmptyAdapter.submitLoading()
                            feedAdapter.submitData(pagingData)
                        }
                }
                launch {
                    feedAdapter.loadStateFlow.collectLatest { loadStates ->
                        onFeedLoadStateChanged(loadStates)
                    }
                }
            }
        }
    }

    private fun onFeedLoadStateChanged(loadStates: CombinedLoadStates) {
        latestFeedLoadStates = loadStates
        // Comparing the footer's item count before and after setting the append state detects the
        // footer item appearing or disappearing, which requires new span assignments.
        val loadStateItemCount = feedLoadStateAdapter.itemCount
        feedLoadStateAdapter.loadState = loadStates.append
        if (loadStateItemCount != feedLoadStateAdapter.itemCount) {
            resetFeedLayoutAfterStateItemChanged()
        }
        updateFeedEmptyState(loadStates)
        notifyRefreshState(loadStates.refresh is LoadState.Loading)
    }

    /**
     * Defaults to the stored states so observer callbacks can call it without arguments; it does
     * nothing while the root is not visible or before any state is known.
     */
    private fun updateFeedEmptyState(loadStates: CombinedLoadStates? = latestFeedLoadStates) {
        val currentBinding = binding ?: return
        if (currentBinding.root.visibility != View.VISIBLE) return
        val currentLoadStates = loadStates ?: return
        val sourceRefresh = currentLoadStates.source.refresh
        val mediator = currentLoadStates.mediator
        val mediatorRefresh = mediator?.refresh

        // Checks run in priority order, so real items always win. For example, with 0 items,
        // source refresh NotLoading and mediator refresh Loading, the loading item is shown,
        // because the loading check comes before the empty check. Only the source refresh decides
        // the empty case.
        when {
            feedAdapter.itemCount > 0 -> {
                submitFeedEmptyState { feedEmptyAdapter.submitHidden() }
                alignInitialFeedToTopIfNeeded()
            }

            sourceRefresh is LoadState.Loading || mediatorRefresh is LoadState.Loading -> {
                submitFeedEmptyState { feedEmptyAdapter.submitLoading() }
            }

            sourceRefresh is LoadState.Error || mediatorRefresh is LoadState.Error -> {
                submitFeedEmptyState { feedEmptyAdapter.submitError() }
            }

            sourceRefresh is LoadState.NotLoading -> {
                submitFeedEmptyState { feedEmptyAdapter.submitEmpty() }
            }

            else -> submitFeedEmptyState { feedEmptyAdapter.submitHidden() }
        }
    }

    /**
     * 空态 item 出现或消失时需要同步失效 span 分配，避免 RecyclerView 继续用旧测量结果。
     */
    private fun submitFeedEmptyState(submit: () -> Unit) {
        // Only a change in the empty adapter's item count (for example 1 to 0 when data arrives)
        // forces the span reset.
        val previousItemCount = feedEmptyAdapter.itemCount
        submit()
        if (previousItemCount != feedEmptyAdapter.itemCount) {
            resetFeedLayoutAfterStateItemChanged()
        }
    }

    private fun alignInitialFeedToTopIfNeeded() {
        // 只在首次出现真实数据时对齐一次。
        if (!shouldAlignInitialFeedToTop) return
        val currentBinding = binding ?: return
        val feedList = currentBinding.homeTabFeedList
        // Cleared before posting so repeated calls within one frame post the alignment only once.
        shouldAlignInitialFeedToTop = false
        // Posted to run after the current layout pass; by then the view may be destroyed, hence
        // the binding check inside.
        feedList.post {
            val currentFeedBinding = binding ?: return@post
            val staggeredLayoutManager =
                currentFeedBinding.homeTabFeedList.layoutManager as? StaggeredGridLayoutManager ?: run {
                    currentFeedBinding.homeTabFeedList.scrollToPosition(0)
                    notifyRefreshAvailabilityChanged()
                    return@post
                }
            staggeredLayoutManager.invalidateSpanAssignments()
            // An offset of 0 puts the first item flush with the top of the list.
            staggeredLayoutManager.scrollToPositionWithOffset(0, 0)
            notifyRefreshAvailabilityChanged()
        }
    }

    private fun resetFeedLayoutAfterStateItemChanged() {
        val currentBinding = binding ?: return
        val feedList = currentBinding.homeTabFeedList
        // Deferred by a post so that spans are not invalidated in the middle of an adapter
        // notification or layout pass.
        feedList.post {
            val currentFeedBinding = binding ?: return@post
            val layoutManager = currentFeedBinding.homeTabFeedList.layoutManager as? StaggeredGridLayoutManager ?: return@post
            layoutManager.invalidateSpanAssignments()
            currentFeedBinding.homeTabFeedList.requestLayout()
            notifyRefreshAvailabilityChanged()
        }
    }

    private fun notifyRefreshState(refreshing: Boolean) {
        (parentFragment as? Host)?.onTabFeedRefreshStateChanged(tab.toHomeTabKey(), refreshing)
    }

    private fun notifyRegistered() {
        (parentFragment as? Host)?.registerTabFeedFragment(tab.toHomeTabKey(), this)
    }

    private fun notifyUnregistered() {
        (parentFragment as? Host)?.unregisterTabFeedFragment(tab.toHomeTabKey(), this)
    }

    /**
     * 通知外层下拉容器重新判断当前栏目是否处于可刷新状态。
     */
    private fun notifyRefreshAvailabilityChanged() {
        (parentFragment as? Host)?.onTabFeedScrollStateChanged(tab.toHomeTabKey())
    }

    /**
     * 收集当前栏目里视频卡（contentType 为 3）解析出的目标 id，去重并保持顺序。
     */
    private fun currentFeedVideoIds(): List<Long> {
        // snapshot().items holds only loaded items, without placeholders, so ids come from pages
        // already fetched.
        val items = feedAdapter.snapshot().items
        return items
            .asSequence()
            .filter { item -> item.contentType == 3 }
            .mapNotNull(::feedTargetId)
            .distinct()
            .toList()
    }

    private fun feedTargetId(item: HomeFeedItem): Long? {
        // Takes the text after the first separator, or the whole id if there is none. "x_123"
        // gives 123 and "456" gives 456, while "a_b_7" gives "b_7" and therefore null, and "x_0"
        // is dropped because ids must be positive.
        return item.id.substringAfter(ITEM_ID_SEPARATOR, item.id).toLongOrNull()?.takeIf { id -> id > 0L }
    }

    /**
     * 按每列水平留白 5dp 计算瀑布流列宽。
     */
    private fun updateFeedColumnWidth(recyclerViewWidthPx: Int) {
        // A width of 0 or less means the list has not been measured yet; the layout listener calls
        // this again later.
        if (recyclerViewWidthPx <= 0) return
        // Truncates to whole pixels: at density 2.75, 5dp is 13.75 and becomes 13px.
        val marginPx = (FEED_ITEM_HORIZONTAL_MARGIN_DP * resources.displayMetrics.density).toInt()
        val feedList = binding?.homeTabFeedList ?: return
        // Horizontal padding is excluded so the columns are sized against the usable content
        // width.
        val contentWidthPx = recyclerViewWidthPx - feedList.paddingStart - feedList.paddingEnd
        feedAdapter.updateFeedColumnWidthPx(
            KitContentFeedCoverHeight.resolveFeedColumnWidthPx(
                contentWidthPx = contentWidthPx,
                spanCount = FEED_SPAN_COUNT,
                marginHorizontalPx = marginPx
            )
        )
    }
}
