/*
 * Runs the home screen: a vertical header list of banners, live, entry and floor items, a
 * horizontal tab strip, and a pager of per-tab feed fragments that cannot be swiped, all inside a
 * pull-to-refresh layout. User actions become HomeIntent calls on the view model, and the fragment
 * collects uiState to render views and collects effects to show toasts, track events or open
 * routes. Tab feed fragments register through the Host callbacks, so the fragment can route
 * refreshes to the selected tab and ask whether its list can scroll up. A user pull ends only
 * after the view model stops refreshing and the refreshed tab feed reports that it is done. Tab
 * requests that arrive before the view model exists are stored in arguments and replayed in
 * onCreate.
 */
package com.brivelix.home.impl.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.home.api.HomeHostEventCallback
import com.brivelix.home.impl.R
import com.brivelix.home.impl.databinding.HomeFragmentBinding
import com.brivelix.home.impl.model.domain.HomeTab
import com.brivelix.home.impl.model.domain.HomeTabKey
import com.brivelix.home.impl.model.domain.toHomeTabKey
import com.brivelix.home.impl.model.effect.HomeEffect
import com.brivelix.home.impl.model.state.HomeHeaderState
import com.brivelix.home.impl.model.state.HomeIntent
import com.brivelix.home.impl.model.state.HomeUiState
import com.brivelix.home.impl.tracker.HomeTracker
import com.brivelix.home.impl.tracker.NoOpHomeTracker
import com.brivelix.home.impl.ui.adapter.HomeHeaderAdapter
import com.brivelix.home.impl.ui.adapter.HomeTabAdapter
import com.brivelix.home.impl.ui.adapter.HomeTabPagerAdapter
import com.brivelix.home.impl.viewmodel.HomeViewModel
import com.brivelix.kit.view.refresh.KitRefreshLoadLayout
import com.brivelix.opsrouter.api.OpsRouter
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.ui.activity.BrivelixWebActivity
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.launch

class HomeFragment : Fragment(), HomeTabFeedFragment.Host {
    /**
     * Every TrackEvent effect is handed to this instance, which is fixed when the fragment is
     * constructed.
     */
    private val tracker: HomeTracker = NoOpHomeTracker()
    /**
     * Tab clicks go through handleTabClick, so the product-tab login check runs before any intent
     * is sent.
     */
    private val tabAdapter = HomeTabAdapter(::handleTabClick)
    /**
     * These lambdas read viewModel only when an item is clicked, which happens after onCreate has
     * assigned the lateinit.
     */
    private val headerAdapter = HomeHeaderAdapter(
        onBannerClick = { banner -> viewModel.handle(HomeIntent.BannerClicked(banner)) },
        onLiveClick = { live -> viewModel.handle(HomeIntent.LiveClicked(live)) },
        onKingKongClick = { entry -> viewModel.handle(HomeIntent.KingKongClicked(entry)) },
        onFeatureFloorEntryClick = { entry -> viewModel.handle(HomeIntent.FeatureFloorEntryClicked(entry)) }
    )
    private lateinit var viewModel: HomeViewModel
    private lateinit var tabPagerAdapter: HomeTabPagerAdapter
    /**
     * Kept so that onDestroyView can unregister the same callback instance it registered.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Set by a user pull and cleared only in finishPullToRefreshIfReady or onDestroyView, so the
     * indicator stays up until both refresh sources are done.
     */
    private var pendingPullToRefresh = false
    /**
     * True while the feed named by feedRefreshTabKey reports that it is refreshing. Reports from
     * other tabs never change it.
     */
    private var feedRefreshInFlight = false
    private var feedRefreshTabKey: HomeTabKey? = null
    /**
     * Holds the live feed fragment for each tab key. It is filled and emptied by the register and
     * unregister callbacks, and the refresh and scroll checks use it.
     */
    private val tabFeedFragments = mutableMapOf<HomeTabKey, HomeTabFeedFragment>()
    /**
     * Overwritten both by render and by pager page selection.
     */
    private var selectedTabKey: HomeTabKey = HomeTabKey.DEFAULT
    private var binding: HomeFragmentBinding? = null
    /**
     * Stores the last AppBar offset: 0 when fully expanded and more negative as it collapses. The
     * insets listener and render posts reuse it because they receive no offset of their own.
     */
    private var appBarVerticalOffset = 0

    private val appBarOffsetListener = AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
        appBarVerticalOffset = verticalOffset
        updateHomeTopBackgroundTransform(verticalOffset)
        updateHomeStatusBarBackgroundVisibility(verticalOffset)
        updatePullToRefreshAvailability()
    }

    private val tabListLayoutChangeListener = View.OnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
        if (right - left == oldRight - oldLeft) {
            return@OnLayoutChangeListener
        }
        updateHomeTabListPadding()
    }

    /**
     * 初始化首页 ViewModel，并消费外部 Route 传入的初始 Tab。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val application = requireActivity().application
        // The factory exists because HomeViewModel needs the Application. The check rejects any
        // other requested class.
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    check(modelClass.isAssignableFrom(HomeViewModel::class.java)) { "Unsupported ViewModel class ${modelClass.name}." }
                    return modelClass.cast(HomeViewModel(application)) ?: error("Create ViewModel failed.")
                }
            }
        )[HomeViewModel::class.java]
        // Reads arguments written by newInstance or by an early requestTab call, now that the view
        // model exists.
        consumeRouteTabRequest(arguments)
    }

    /**
     * 创建首页视图绑定。
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflatedBinding = HomeFragmentBinding.inflate(inflater, container, false)
        binding = inflatedBinding
        return inflatedBinding.root
    }

    /**
     * 装配首页内容、列表、状态栏和下拉刷新手势。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pager must be configured before pull-to-refresh and collection.
        // updatePullToRefreshAvailability checks that tabPagerAdapter is initialized, and render
        // uses it directly.
        configureHeaderAndTabs()
        configurePager()
        configureWindowInsets()
        configurePullToRefresh()
        // Retry also refreshes the current tab feed. That call does nothing when no feed fragment
        // is registered for the current tab.
        binding?.homeRetryAction?.setOnClickListener {
            viewModel.handle(HomeIntent.RetryClicked)
            refreshCurrentTabContent()
        }
        collectViewModel()
        // Sent on every view creation, after collection has been launched.
        viewModel.handle(HomeIntent.PageStarted)
    }

    /**
     * 页面销毁时主动清理视图监听、适配器和 view binding，避免 Fragment view 生命周期长于视图树导致旧 View 泄漏。
     */
    override fun onDestroyView() {
        binding?.homeAppBar?.removeOnOffsetChangedListener(appBarOffsetListener)
        binding?.homeTabList?.removeOnLayoutChangeListener(tabListLayoutChangeListener)
        binding?.homeRefreshLayout?.setOnChildScrollUpCallback(null)
        // headerAdapter and tabAdapter are fields that outlive the view. Detaching them here and
        // reattaching them in configureHeaderAndTabs ties them only to the current view tree.
        binding?.homeHeaderList?.adapter = null
        binding?.homeTabList?.adapter = null
        binding?.homeTabPager?.let { pager ->
            pageChangeCallback?.let(pager::unregisterOnPageChangeCallback)
            pager.adapter = null
        }
        pageChangeCallback = null
        // Resetting the refresh bookkeeping means a recreated view starts with no pending or
        // in-flight pull.
        tabFeedFragments.clear()
        pendingPullToRefresh = false
        feedRefreshInFlight = false
        feedRefreshTabKey = null
        appBarVerticalOffset = 0
        // Cleared last, so every binding-guarded helper, including runnables posted by render,
        // returns early from now on.
        binding = null
        super.onDestroyView()
    }

    /**
     * 页面恢复时通知 ViewModel。
     */
    override fun onResume() {
        super.onResume()
        viewModel.handle(HomeIntent.PageResumed)
    }

    /**
     * ViewModel 尚未创建时把目标 Tab 写入页面参数，否则直接交给 ViewModel。
     */
    fun requestTab(tabId: Long?, tabName: String?) {
        if (!::viewModel.isInitialized) {
            // Merges into the existing bundle so other keys survive. A null id leaves any earlier
            // stored id in place, and names that are blank after trimming are not stored.
            arguments = (arguments ?: Bundle()).apply {
                if (tabId != null) {
                    putLong(ARG_TAB_ID, tabId)
                }
                tabName?.trim()?.takeIf(String::isNotEmpty)?.let { putString(ARG_TAB_NAME, it) }
            }
            return
        }
        viewModel.requestTab(tabId, tabName)
    }

    /**
     * Tab Fragment 回传当前列表刷新状态，统一由宿主维护下拉刷新 loading。
     */
    override fun onTabFeedRefreshStateChanged(tabKey: HomeTabKey, refreshing: Boolean) {
        // Reports are ignored unless they come from the tab that a pull refreshed. When no feed
        // refresh is tracked, the key is null and nothing matches.
        if (tabKey != feedRefreshTabKey) {
            return
        }
        feedRefreshInFlight = refreshing
        if (!refreshing) {
            feedRefreshTabKey = null
            // No new state arrives with this callback, so the current uiState value is checked
            // instead.
            finishPullToRefreshIfReady(viewModel.uiState.value)
        }
    }

    /**
     * Tab Fragment 注册后，宿主才知道是否允许下拉刷新接管当前页面。
     */
    override fun registerTabFeedFragment(tabKey: HomeTabKey, fragment: HomeTabFeedFragment) {
        // Registering again under the same key replaces the earlier fragment.
        tabFeedFragments[tabKey] = fragment
        updatePullToRefreshAvailability()
    }

    /**
     * Tab Fragment 销毁或 Adapter 卸载时移除引用，避免隐藏页面继续参与手势判断。
     */
    override fun unregisterTabFeedFragment(tabKey: HomeTabKey, fragment: HomeTabFeedFragment) {
        // The identity check stops a stale fragment from removing a newer fragment registered
        // under the same key.
        if (tabFeedFragments[tabKey] === fragment) {
            tabFeedFragments.remove(tabKey)
            updatePullToRefreshAvailability()
        }
    }

    /**
     * 当前推荐 Tab 列表滚动状态变化后，重新判断是否允许接管下拉刷新。
     */
    override fun onTabFeedScrollStateChanged(tabKey: HomeTabKey) {
        // Scroll changes from tabs that are not selected are ignored.
        if (tabKey == selectedTabKey) {
            updatePullToRefreshAvailability()
        }
    }

    /**
     * 配置轮播瀑布流和 Tab 列表。
     */
    private fun configureHeaderAndTabs() {
        val safeBinding = binding ?: return
        // The header list holds back restoring saved scroll state until it has items.
        headerAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        safeBinding.homeHeaderList.adapter = headerAdapter
        safeBinding.homeHeaderList.layoutManager = LinearLayoutManager(
            safeBinding.homeHeaderList.context,
            LinearLayoutManager.VERTICAL,
            false
        )
        // With no item animator, state updates apply without change animations, on both lists.
        safeBinding.homeHeaderList.itemAnimator = null

        safeBinding.homeTabList.adapter = tabAdapter
        safeBinding.homeTabList.layoutManager = LinearLayoutManager(
            safeBinding.homeTabList.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        safeBinding.homeTabList.itemAnimator = null
        safeBinding.homeTabList.addOnLayoutChangeListener(tabListLayoutChangeListener)
        safeBinding.homeAppBar.addOnOffsetChangedListener(appBarOffsetListener)
        // Applies the expanded position. It returns early if the background is not laid out yet,
        // and insets and render posts apply it again later.
        updateHomeTopBackgroundTransform(0)
    }

    /**
     * 初始化 Tab 内容 Pager，并将 Tab 切换交互收敛到底部 Tab 栏。
     */
    private fun configurePager() {
        val safeBinding = binding ?: return
        tabPagerAdapter = HomeTabPagerAdapter(this)
        safeBinding.homeTabPager.adapter = tabPagerAdapter
        // With swiping off, the page changes only through setCurrentItem in render.
        safeBinding.homeTabPager.isUserInputEnabled = false
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // If the position is outside the current tab list, for example while tabs are
                // being replaced, the previous key is kept.
                selectedTabKey = tabPagerAdapter.currentTabs().getOrNull(position)?.toHomeTabKey()
                    ?: selectedTabKey
                updatePullToRefreshAvailability()
            }
        }.also(safeBinding.homeTabPager::registerOnPageChangeCallback)
    }

    /**
     * 将 KitRefreshLoadLayout 手势判断接入首页滚动状态。
     */
    private fun configurePullToRefresh() {
        val safeBinding = binding ?: return
        // Gives the layout the home-level answer from isHomeContentScrollableUp instead of
        // inspecting a single child.
        safeBinding.homeRefreshLayout.setOnChildScrollUpCallback { _, _ ->
            isHomeContentScrollableUp(safeBinding)
        }
        safeBinding.homeRefreshLayout.setOnRefreshLoadListener { action ->
            if (action == KitRefreshLoadLayout.RefreshLoadAction.Refresh) {
                startPullToRefresh()
            }
        }
        updatePullToRefreshAvailability()
    }

    /**
     * 首页宿主接管状态栏 inset，让首次进入内容能从系统状态栏下方开始。
     */
    private fun configureWindowInsets() {
        val safeBinding = binding ?: return
        ViewCompat.setOnApplyWindowInsetsListener(safeBinding.root) { _, insets ->
            val statusBarInsets = insets.getInsets(
                WindowInsetsCompat.Type.statusBars() or
                    WindowInsetsCompat.Type.displayCutout()
            )
            val statusBarParams = safeBinding.homeStatusBarBackground.layoutParams
            statusBarParams.height = statusBarInsets.top
            safeBinding.homeStatusBarBackground.layoutParams = statusBarParams
            val refreshLayout = safeBinding.homeRefreshLayout
            val refreshLayoutParams = refreshLayout.layoutParams as ViewGroup.MarginLayoutParams
            refreshLayoutParams.topMargin = statusBarInsets.top
            refreshLayout.layoutParams = refreshLayoutParams
            updateHomeTopBackgroundTransform(appBarVerticalOffset)
            updateHomeStatusBarBackgroundVisibility(appBarVerticalOffset)
            // Returns the insets unchanged.
            insets
        }
        // Asks for insets to be dispatched again so the listener runs for this freshly created
        // view.
        ViewCompat.requestApplyInsets(safeBinding.root)
    }

    /**
     * 收集 ViewModel 状态和副作用。
     */
    private fun collectViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled below STARTED and restarted on return. State and effects run
            // in sibling coroutines so that neither blocks the other.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collect(::render)
                }
                launch {
                    viewModel.effect.collect(::handleEffect)
                }
            }
        }
    }

    /**
     * 根据页面状态刷新首页区域。
     */
    private fun render(state: HomeUiState) {
        val safeBinding = binding ?: return
        selectedTabKey = state.selectedTabKey
        // View visibility is set here because shouldEnablePullToRefresh reads the view, not the
        // state.
        safeBinding.homeBlockingError.isVisible = state.blockingError != null
        safeBinding.homeRetryAction.isVisible = state.blockingError != null
        // Must run before finishPullToRefreshIfReady. If tab A was being refreshed and the new
        // state drops A, feedRefreshInFlight clears and the pull can finish once isRefreshing is
        // false.
        resetMissingFeedRefreshTab(state)
        finishPullToRefreshIfReady(state)
        headerAdapter.submitState(
            HomeHeaderState(
                avatarUrl = state.avatarUrl,
                banners = state.banners,
                liveDisplay = state.liveDisplay,
                kingKongs = state.kingKongs,
                featureFloors = state.featureFloors
            )
        )
        // updateHomeTabListPadding is passed as the callback so the padding can be recomputed
        // against the new item count.
        tabAdapter.submitTabs(state.tabs, state.selectedTabKey) {
            updateHomeTabListPadding()
        }
        tabPagerAdapter.submitTabs(state.tabs)
        // When the selected key is not among the tabs, or the list is empty, indexOfFirst gives -1
        // and this falls back to page 0.
        val selectedIndex = state.tabs.indexOfFirst { tab -> tab.toHomeTabKey() == state.selectedTabKey }.coerceAtLeast(0)
        if (safeBinding.homeTabPager.currentItem != selectedIndex) {
            // Jumps without animation, and only when the page actually differs.
            safeBinding.homeTabPager.setCurrentItem(selectedIndex, false)
        }
        // Posted so that height and totalScrollRange reflect the layout after this state has been
        // applied.
        safeBinding.homeTopBackground.post {
            updateHomeTopBackgroundTransform(appBarVerticalOffset)
            updateHomeStatusBarBackgroundVisibility(appBarVerticalOffset)
            updatePullToRefreshAvailability()
        }
    }

    /**
     * 用户下拉刷新时同时触发首页装修请求和当前推荐 Tab 内容请求。
     */
    private fun startPullToRefresh() {
        // Handles the intent first, then picks the feed. With no registered feed for the current
        // tab, the key is null, nothing is marked in flight, and only isRefreshing is waited on.
        pendingPullToRefresh = true
        viewModel.handle(HomeIntent.PullToRefresh)
        feedRefreshTabKey = currentTabFeedKey()
        feedRefreshInFlight = feedRefreshTabKey != null
        feedRefreshTabKey?.let(::refreshTabContent)
        // Only an activity that implements HomeHostEventCallback is told. Otherwise nothing
        // happens.
        notifyHostPullToRefresh()
    }

    /**
     * 通知宿主 Activity 用户主动触发下拉刷新。
     */
    private fun notifyHostPullToRefresh() {
        (activity as? HomeHostEventCallback)?.onHomePullToRefresh()
    }

    /**
     * 刷新当前选中 Tab 的内容页，返回实际刷新的 Tab key。
     */
    private fun refreshCurrentTabContent(): HomeTabKey? {
        val tabKey = currentTabFeedKey() ?: return null
        refreshTabContent(tabKey)
        return tabKey
    }

    /**
     * 返回当前选中 Tab 对应的 Fragment key。
     */
    private fun currentTabFeedKey(): HomeTabKey? {
        val safeBinding = binding ?: return null
        val currentTab = tabPagerAdapter.currentTabs().getOrNull(safeBinding.homeTabPager.currentItem) ?: return null
        val tabKey = currentTab.toHomeTabKey()
        // Returns null for a tab whose feed fragment has not registered, so callers skip it.
        return tabKey.takeIf(tabFeedFragments::containsKey)
    }

    /**
     * 通知指定 Tab 内容页刷新或重试当前列表数据。
     */
    private fun refreshTabContent(tabKey: HomeTabKey) {
        // Does nothing when no fragment is registered for the key.
        tabFeedFragments[tabKey]?.refreshContent()
    }

    /**
     * 当前 Tab 在刷新中被移除时，释放对应的刷新中状态。
     */
    private fun resetMissingFeedRefreshTab(state: HomeUiState) {
        val refreshTabKey = feedRefreshTabKey ?: return
        val tabMissing = state.tabs.none { tab -> tab.toHomeTabKey() == refreshTabKey }
        if (!tabMissing) {
            return
        }
        feedRefreshTabKey = null
        feedRefreshInFlight = false
    }

    /**
     * 在装修和当前 Tab 数据同时完成后结束下拉刷新。
     */
    private fun finishPullToRefreshIfReady(state: HomeUiState) {
        val safeBinding = binding ?: return
        // With no user pull pending, the layout is still finished whenever the state is not
        // refreshing. This ends any indicator shown by a refresh the user did not start.
        if (!pendingPullToRefresh) {
            if (!state.isRefreshing) {
                safeBinding.homeRefreshLayout.finishRefresh()
            }
            return
        }
        // Both sources must be done. If isRefreshing turns false while the feed is still in
        // flight, the indicator stays until onTabFeedRefreshStateChanged reports false.
        if (!state.isRefreshing && !feedRefreshInFlight) {
            pendingPullToRefresh = false
            safeBinding.homeRefreshLayout.finishRefresh()
        }
    }

    /**
     * 消费一次性副作用。
     */
    private fun handleEffect(effect: HomeEffect) {
        when (effect) {
            is HomeEffect.ShowMessage -> {
                Toast.makeText(requireContext(), effect.message, Toast.LENGTH_SHORT).show()
            }

            is HomeEffect.TrackEvent -> tracker.track(effect.event)
            is HomeEffect.OpenOpsRoute -> openOpsRoute(effect)
            is HomeEffect.OpenLiveRoom -> openLiveRoom(effect)
        }
    }

    /**
     * 通过 OpsRouter 打开运营入口，路由不可用或分发失败时提示。
     */
    private fun openOpsRoute(effect: HomeEffect.OpenOpsRoute) {
        // A null resolve result is treated as no router. A missing router and a false dispatch
        // both show the same failure message.
        val opsRouter = Aster.resolve(OpsRouter::class.java)
        if (opsRouter == null) {
            Toast.makeText(requireContext(), effect.failureMessage, Toast.LENGTH_SHORT).show()
            return
        }
        val opened = opsRouter.dispatch(requireContext(), effect.request)
        if (!opened) {
            Toast.makeText(requireContext(), effect.failureMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 按直播活动 ID 拼接 H5 直播间路径并打开，打开失败时提示。
     */
    private fun openLiveRoom(effect: HomeEffect.OpenLiveRoom) {
        // The id is appended as it is to the path prefix.
        val liveRoomUrl = LIVE_ROOM_PATH + effect.live.id
        // Any exception thrown while starting the web activity is caught, and the failure message
        // is shown instead.
        runCatching {
            BrivelixWebActivity.enter(
                context = requireContext(),
                url = liveRoomUrl,
                immersive = true,
                authMode = WebAuthMode.TENANT
            )
        }.onFailure {
            Toast.makeText(requireContext(), effect.failureMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 商品 Tab 需先确认登录态，通过后将 Tab 点击交给 ViewModel。
     */
    private fun handleTabClick(tab: HomeTab) {
        // Non-product tabs skip the check. A product-tab click while logged out is dropped, not
        // queued, so the user taps again after logging in.
        if (tab.isProductTab && !ensureLoggedIn()) {
            return
        }
        viewModel.handle(HomeIntent.TabClicked(tab))
    }

    /**
     * 确认登录态，未登录时发起登录；登录能力不可用时视为未登录。
     */
    private fun ensureLoggedIn(): Boolean {
        // With no AuthCapability, the user counts as logged out and product tabs cannot be
        // selected.
        val authCapability = Aster.resolve(AuthCapability::class.java) ?: return false
        if (authCapability.isLoggedIn()) {
            return true
        }
        // Login starts in the view-lifecycle scope, so it is cancelled if the view is destroyed,
        // and this method returns false at once.
        viewLifecycleOwner.lifecycleScope.launch {
            authCapability.startLogin(requireContext())
        }
        return false
    }

    /**
     * 消费页面参数中的 Tab ID 或名称，使首页 Aster Route `arguments` 能直接命中目标标签。
     */
    private fun consumeRouteTabRequest(arguments: Bundle?) {
        val routeTabRequest = arguments.readRouteTabRequest() ?: return
        viewModel.requestTab(routeTabRequest.tabId, routeTabRequest.tabName)
    }

    /**
     * 背景层跟随头部折叠量向上偏移，最多移出自身高度。
     */
    private fun updateHomeTopBackgroundTransform(verticalOffset: Int) {
        val safeBinding = binding ?: return
        // The height is 0 before layout, so there is nothing to clamp against yet.
        val backgroundHeight = safeBinding.homeTopBackground.height
        if (backgroundHeight <= 0) {
            return
        }
        // The clamp keeps the shift between its full height and 0. With a height of 200, an offset
        // of -80 moves it -80, and -350 stops at -200.
        safeBinding.homeTopBackground.translationY = verticalOffset
            .toFloat()
            .coerceIn(-backgroundHeight.toFloat(), 0f)
    }

    /**
     * 头部完全折叠后才显示状态栏背景，其余情况保持占位但不可见。
     */
    private fun updateHomeStatusBarBackgroundVisibility(verticalOffset: Int) {
        val safeBinding = binding ?: return
        val scrollRange = safeBinding.homeAppBar.totalScrollRange
        // With a scroll range of 300, an offset of -300 shows the background and -299 keeps it
        // invisible. A range of 0 never shows it. INVISIBLE keeps the space reserved.
        val revealStatusBarBackground = scrollRange > 0 && verticalOffset <= -scrollRange
        safeBinding.homeStatusBarBackground.visibility =
            if (revealStatusBarBackground) View.VISIBLE else View.INVISIBLE
    }

    /**
     * 同步底部 Tab 的左右留白，保持固定单页 Tab 始终居中。
     */
    private fun updateHomeTabListPadding() {
        val safeBinding = binding ?: return
        val paddingHorizontal = resources.getDimensionPixelSize(R.dimen.home_tab_list_horizontal_padding)
        val tabCount = tabAdapter.itemCount
        // Falls back to the minimum padding before the list has a width or when there are no tabs.
        if (safeBinding.homeTabList.width <= 0 || tabCount <= 0) {
            safeBinding.homeTabList.setPadding(
                paddingHorizontal,
                safeBinding.homeTabList.paddingTop,
                paddingHorizontal,
                safeBinding.homeTabList.paddingBottom
            )
            return
        }
        val tabContentWidth = resources
            .getDimensionPixelSize(R.dimen.home_tab_item_width) * tabCount
        // With a 1080 px list, 200 px items and 3 tabs, the content is 600 and the padding is 240
        // per side. With 6 tabs the content is 1200, the result is negative, and the minimum
        // padding applies instead.
        val centeredPadding = ((safeBinding.homeTabList.width - tabContentWidth) / 2).coerceAtLeast(paddingHorizontal)
        safeBinding.homeTabList.setPadding(
            centeredPadding,
            safeBinding.homeTabList.paddingTop,
            centeredPadding,
            safeBinding.homeTabList.paddingBottom
        )
    }

    /**
     * 根据页面错误态控制下拉刷新是否可用。
     */
    private fun updatePullToRefreshAvailability() {
        val safeBinding = binding ?: return
        safeBinding.homeRefreshLayout.setRefreshEnabled(shouldEnablePullToRefresh(safeBinding))
    }

    /**
     * Pager 已初始化且页面未展示阻塞错误时才开放下拉刷新。
     */
    private fun shouldEnablePullToRefresh(currentBinding: HomeFragmentBinding): Boolean =
        ::tabPagerAdapter.isInitialized && currentBinding.homeBlockingError.visibility != View.VISIBLE

    /**
     * 由首页宿主判断内容是否能向上滚动，优先让头部折叠或当前 Tab 列表消费手势。
     */
    private fun isHomeContentScrollableUp(currentBinding: HomeFragmentBinding): Boolean {
        // While the AppBar is partly collapsed, content counts as scrollable up, so the gesture
        // expands the header before any refresh.
        if (!isAppBarAtExpandedBoundary(currentBinding)) {
            return true
        }
        // Falls back to selectedTabKey when the pager position is out of range.
        val currentTabKey = tabPagerAdapter.currentTabs()
            .getOrNull(currentBinding.homeTabPager.currentItem)
            ?.toHomeTabKey()
            ?: selectedTabKey
        // With no registered feed, this reports true.
        val contentFragment = tabFeedFragments[currentTabKey] ?: return true
        return contentFragment.canScrollUp()
    }

    /**
     * AppBar 没有可折叠范围或已接近完全展开时，视为处于展开边界。
     */
    private fun isAppBarAtExpandedBoundary(currentBinding: HomeFragmentBinding): Boolean {
        val scrollRange = currentBinding.homeAppBar.totalScrollRange
        if (scrollRange <= 0) {
            return true
        }
        // With a tolerance of 1, an offset of -1 still counts as expanded and -2 does not.
        return appBarVerticalOffset >= -APP_BAR_EXPANDED_OFFSET_TOLERANCE_PX
    }

    companion object {
        /**
         * H5 直播间路径前缀，后接直播活动 ID。
         */
        private const val LIVE_ROOM_PATH = "/pages/index/alive?activityId="

        /**
         * 页面参数中的 Tab ID。
         */
        private const val ARG_TAB_ID: String = "home_tab_id"

        /**
         * 页面参数中的 Tab 名称。
         */
        private const val ARG_TAB_NAME: String = "home_tab_name"

        /**
         * 读取 Long 形式 Tab ID 时的缺省值。
         */
        private const val INVALID_TAB_ID = -1L

        /**
         * AppBar 展开态偏移允许的误差。
         */
        private const val APP_BAR_EXPANDED_OFFSET_TOLERANCE_PX = 1

        /**
         * 创建首页宿主，并允许外部通过 Fragment 参数指定初始 Tab。
         */
        fun newInstance(tabId: Long? = null, tabName: String? = null): HomeFragment {
            // A null id is omitted, and a name is stored only if it is non-empty after trimming.
            // This matches the rules in requestTab.
            return HomeFragment().also { fragment ->
                fragment.arguments = Bundle().apply {
                    if (tabId != null) {
                        putLong(ARG_TAB_ID, tabId)
                    }
                    tabName?.trim()?.takeIf(String::isNotEmpty)?.let { name ->
                        putString(ARG_TAB_NAME, name)
                    }
                }
            }
        }

        /**
         * 读取 Route 参数中的 Tab 定位信息。
         */
        private fun Bundle?.readRouteTabRequest(): RouteTabRequest? {
            val tabId = readTabId()
            val tabName = this?.getString(ARG_TAB_NAME)
                ?.trim()
                ?.takeIf(String::isNotEmpty)
            // Returns null only when neither a usable id nor a non-blank name is present.
            return if (tabId == null && tabName == null) {
                null
            } else {
                RouteTabRequest(tabId = tabId, tabName = tabName)
            }
        }

        /**
         * 读取 Route 参数中的正数 Tab ID，依次兼容字符串、Long 和 Int 形式。
         */
        private fun Bundle?.readTabId(): Long? {
            // Typed Bundle getters return their default when the stored type differs, so trying
            // string, then Long, then Int covers each form. Only values above 0 are accepted: "42"
            // gives 42, an Int 7 gives 7, and "0" or "abc" falls through every step to null.
            if (this == null || !containsKey(ARG_TAB_ID)) {
                return null
            }
            getString(ARG_TAB_ID)?.toLongOrNull()?.takeIf { tabId -> tabId > 0L }?.let { return it }
            getLong(ARG_TAB_ID, INVALID_TAB_ID).takeIf { tabId -> tabId > 0L }?.let { return it }
            return getInt(ARG_TAB_ID, -1)
                .toLong()
                .takeIf { tabId -> tabId > 0L }
        }
    }

    /**
     * 首页 Route 参数解析结果，收敛数字 ID 和名称两种定位方式。
     */
    private data class RouteTabRequest(
        val tabId: Long?,
        val tabName: String?
    )
}
