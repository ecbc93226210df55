/*
 * Drives the home screen by turning each HomeIntent passed to handle into updates of one
 * HomeUiState flow and into one-shot HomeEffect values sent through a buffered channel. Shell
 * content (banners, king-kong entries, feature floors, tabs) comes from a long-lived repository
 * subscription. Refreshes from intents, the foreground bus and the deferred network signal all
 * pass through refresh, where HomeRefreshGate admits or drops them before a new job replaces the
 * old one. A set of flags makes the first network shell sync run once, whether the page start, the
 * page resume or the network signal triggers it first. It also decides whether a resume should
 * reload the latest lives. The paged feed follows the selected tab key through a per-key cache of
 * PagingData flows. An external tab request stays pending until some tab list can resolve it.
 */
package com.brivelix.home.impl.viewmodel

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.home.impl.R
import com.brivelix.home.impl.data.repository.HomeRepositoryProvider
import com.brivelix.home.impl.data.sync.HomeDeferredNetworkSignal
import com.brivelix.home.impl.data.sync.HomeForegroundRefreshBus
import com.brivelix.home.impl.data.sync.HomeSyncReason
import com.brivelix.home.impl.data.sync.HomeSyncResult
import com.brivelix.home.impl.domain.HomeLiveDisplayPolicy
import com.brivelix.home.impl.model.domain.HomeFeedItem
import com.brivelix.home.impl.model.domain.HomeLiveDisplay
import com.brivelix.home.impl.model.domain.HomeLiveDisplayState
import com.brivelix.home.impl.model.domain.HomeTab
import com.brivelix.home.impl.model.domain.HomeTabKey
import com.brivelix.home.impl.model.domain.toHomeTabKey
import com.brivelix.home.impl.model.effect.HomeEffect
import com.brivelix.home.impl.model.state.HomeBlockingError
import com.brivelix.home.impl.model.state.HomeIntent
import com.brivelix.home.impl.model.state.HomeUiState
import com.brivelix.home.impl.tracker.HomeTrackEvent
import com.brivelix.opsrouter.api.OpsRouteRequest
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import com.brivelix.user.api.model.UserInfoBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

/**
 * The repository may be null. In that case refresh, onPageResumed and observeHomeShell show a
 * blocking error, and observeTabContent falls back to empty paging data.
 */
class HomeViewModel
    internal constructor(
        private val application: Application,
        internal val repository: HomeViewModelRepository? = HomeRepositoryProvider.create(),
        private val avatarUrlLoader: suspend () -> String? = CurrentUserAvatarUrlLoader,
        internal val storeChangedUserInfoLoader: suspend () -> UserInfoBean? = CurrentUserInfoLoader,
    ) : CommonViewModel() {
        // Every write goes through update with a copy of the current state, so concurrent changes
        // to different fields are not lost.
        internal val mutableUiState = MutableStateFlow(HomeUiState())
        val uiState: StateFlow<HomeUiState> = mutableUiState.asStateFlow()
        // BUFFERED capacity with receiveAsFlow delivers each effect to only one collector.
        // emitEffect uses trySend, so an effect that does not fit the buffer is dropped and
        // logged, not suspended on.
        private val effectChannel = Channel<HomeEffect>(Channel.BUFFERED)
        val effect: Flow<HomeEffect> = effectChannel.receiveAsFlow()
        internal val refreshGate = HomeRefreshGate()
        // The map is private and only touched by getOrPut, so entries are never removed. The first
        // flow built for a key is reused for the life of the ViewModel.
        private val tabContentFlows = mutableMapOf<HomeTabKey, Flow<PagingData<HomeFeedItem>>>()
        private var refreshJob: Job? = null
        private var latestLivesJob: Job? = null
        private var avatarJob: Job? = null
        // Set when an initial shell sync is admitted by refresh. Together with
        // initialHomeShellSyncCompleted, it lets onPageResumed tell that the initial sync is still
        // running.
        private var initialHomeShellSyncStarted = false
        internal var initialHomeShellSyncCompleted = false
        // Set when a resume lands during the running initial sync, or when that sync was started
        // from a resume.
        internal var pageResumedDuringInitialHomeShellSync = false
        internal var started = false
        // Starts true and is cleared by refreshInitialHomeShell before it calls refresh, so later
        // calls from the signal, start or resume return at once.
        internal var pendingInitialHomeShellSync = true
        // A one-shot flag: the next resume that finds no active refresh clears it instead of
        // loading the latest lives. Starting an initial shell sync resets it.
        internal var skipNextPageResumedLiveRefresh = false

        // 外部请求的 tab，在 tabs 能解析出它之前先暂存
        private var requestedTab: RequestedHomeTab? = null

        // distinctUntilChanged compares the resolved HomeTab, so state changes that keep the same
        // selected tab do not restart paging. flatMapLatest drops the old tab's flow on a switch.
        // When no tab matches the selected key, for example before the shell arrives, empty paging
        // data is shown.
        val tabContent: Flow<PagingData<HomeFeedItem>> =
            uiState
                .map { state ->
                    state.tabs.firstOrNull { it.toHomeTabKey() == state.selectedTabKey }
                }.distinctUntilChanged()
                .flatMapLatest { tab ->
                    tab?.let { observeTabContent(it) } ?: flowOf(PagingData.empty())
                }.cachedIn(viewModelScope)

        // The three subscriptions start at construction, before any page lifecycle intent arrives.
        init {
            observeHomeShell()
            observeDeferredNetworkSignal()
            observeForegroundRefreshEvents()
        }

        // Login, logout, tenant and store changes carry no data of their own here. Each becomes a
        // refresh with its own HomeSyncReason, which the gate and runRefresh act on.
        fun handle(intent: HomeIntent) {
            when (intent) {
                HomeIntent.PageStarted -> onPageStarted()
                HomeIntent.PageResumed -> onPageResumed()
                HomeIntent.PullToRefresh -> refresh(HomeSyncReason.PULL_TO_REFRESH)
                HomeIntent.RetryClicked -> refresh(HomeSyncReason.MANUAL_RETRY)
                is HomeIntent.TabClicked -> onTabClicked(intent)
                is HomeIntent.BannerClicked -> onBannerClicked(intent)
                is HomeIntent.KingKongClicked -> onKingKongClicked(intent)
                is HomeIntent.LiveClicked -> onLiveClicked(intent)
                is HomeIntent.FeatureFloorEntryClicked -> onFeatureFloorEntryClicked(intent)
                is HomeIntent.FeedClicked -> onFeedClicked(intent)
                is HomeIntent.FeedRecommendClicked -> onFeedRecommendClicked(intent)
                HomeIntent.LoginChanged -> refresh(HomeSyncReason.LOGIN_CHANGED)
                HomeIntent.Logout -> refresh(HomeSyncReason.LOGOUT)
                HomeIntent.TenantChanged -> refresh(HomeSyncReason.TENANT_CHANGED)
                HomeIntent.StoreChanged -> refresh(HomeSyncReason.STORE_CHANGED)
            }
        }

        // Keyed by tab key, not by the HomeTab object. A later tab with the same key but other
        // fields gets the flow built for the first one.
        fun observeTabContent(tab: HomeTab): Flow<PagingData<HomeFeedItem>> = tabContentFlows.getOrPut(tab.toHomeTabKey()) {
            repository?.observeTabContent(tab)?.cachedIn(viewModelScope)
                ?: flowOf(PagingData.empty())
        }

        // Example: requestTab(null, "  ") trims the name to empty, treats it as null and returns,
        // leaving any earlier request in place. Otherwise the request is stored, then tried at
        // once against the current tabs. If it resolves, it is cleared and the selection switches;
        // if not, it waits for selectedTabKeyForShell.
        fun requestTab(
            tabId: Long?,
            tabName: String?,
        ) {
            val normalizedTabName = tabName?.trim()?.takeIf { it.isNotEmpty() }
            if (tabId == null && normalizedTabName == null) return
            requestedTab = RequestedHomeTab(tabId, normalizedTabName)
            mutableUiState.update { state ->
                val preference = requestedTab ?: return@update state
                val selectedTabKey = preference.resolve(state.tabs) ?: return@update state
                requestedTab = null
                state.copy(selectedTabKey = selectedTabKey)
            }
        }

        // ---- 首屏 observe ----

        private fun observeHomeShell() {
            // With no repository, nothing is subscribed and the blocking error stays until a later
            // call changes the state.
            val homeRepository = repository
            if (homeRepository == null) {
                showRepositoryUnavailable()
                return
            }
            viewModelScope.launch {
                homeRepository.observeHomeShell().collect { content ->
                    mutableUiState.update { state ->
                        val defaultTabKey =
                            selectedTabKeyForShell(
                                tabs = content.shell.tabs,
                                state = state,
                            )
                        // Each shell emission replaces all shell sections, marks the shell as
                        // rendered and clears the refresh indicator and all errors, even ones set
                        // by renderSyncResult.
                        state.copy(
                            hasRenderedHomeShell = true,
                            banners = content.shell.banners,
                            kingKongs = content.shell.kingKongs,
                            featureFloors = content.shell.featureFloors,
                            tabs = content.shell.tabs,
                            selectedTabKey = defaultTabKey,
                            isRefreshing = false,
                            blockingError = null,
                            sectionErrors = emptyList(),
                        )
                    }
                }
            }
        }

        // The order of choice is: a pending request that resolves; then the current selection, if
        // the shell was already rendered and the key is still present; then the first non-product
        // tab; then the first tab; then DEFAULT for an empty list. Example: tabs [product P,
        // normal N] on first render with no request give N's key.
        internal fun selectedTabKeyForShell(
            tabs: List<HomeTab>,
            state: HomeUiState,
        ): HomeTabKey {
            // A request that does not resolve against these tabs stays pending for a later
            // emission.
            requestedTab?.let { preference ->
                preference.resolve(tabs)?.also {
                    requestedTab = null
                    return it
                }
            }
            // hasRenderedHomeShell is false before the first emission and after
            // clearIdentityScopedUi. In both cases the old selection is ignored and a default is
            // picked.
            if (state.hasRenderedHomeShell) {
                tabs
                    .firstOrNull { it.toHomeTabKey() == state.selectedTabKey }
                    ?.let { return it.toHomeTabKey() }
            }
            tabs
                .firstOrNull { !it.isProductTab }
                ?.let { return it.toHomeTabKey() }
            tabs.firstOrNull()?.let { return it.toHomeTabKey() }
            return HomeTabKey.DEFAULT
        }

        // ---- 前台刷新事件 / 网络信号订阅 ----

        private fun observeForegroundRefreshEvents() {
            viewModelScope.launch {
                // Each event is a HomeSyncReason handed straight to refresh, so the gate decides
                // whether it runs.
                HomeForegroundRefreshBus.events.collect { refresh(it) }
            }
        }

        private fun observeDeferredNetworkSignal() {
            viewModelScope.launch {
                // Every true value attempts the initial sync, but only the first attempt gets past
                // the pendingInitialHomeShellSync check.
                HomeDeferredNetworkSignal.allowedState.collect { isAllowed ->
                    if (isAllowed) refreshInitialHomeShell()
                }
            }
        }

        // ---- Page lifecycle ----

        private fun onPageStarted() {
            // Runs only once per ViewModel. If the network signal is not yet allowed, the signal
            // subscription starts the initial sync later.
            if (!started) {
                started = true
                if (HomeDeferredNetworkSignal.isAllowed()) refreshInitialHomeShell()
            }
        }

        private fun onPageResumed() {
            val homeRepository = repository
            if (homeRepository == null) {
                showRepositoryUnavailable()
                return
            }
            // While the network signal is not allowed, a resume does nothing, not even recording
            // that it happened during a sync.
            if (!HomeDeferredNetworkSignal.isAllowed()) return
            val activeRefreshJob = refreshJob
            // The latest lives are only considered when no refresh job exists or the last one has
            // finished. A running refresh is left to handle them.
            val shouldRefreshLatestLives = activeRefreshJob == null || !activeRefreshJob.isActive
            if (shouldRefreshLatestLives) {
                // The first resume with the network allowed and no sync yet starts the initial
                // sync. It passes pageResumedCovered so the sync records that this resume was
                // already counted.
                if (pendingInitialHomeShellSync) {
                    refreshInitialHomeShell(pageResumedCovered = true)
                } else if (skipNextPageResumedLiveRefresh) {
                    skipNextPageResumedLiveRefresh = false
                } else {
                    // Reuses an active lives job instead of starting a second one.
                    launchLatestLivesRefresh(homeRepository)
                }
            } else if (initialHomeShellSyncStarted && !initialHomeShellSyncCompleted) {
                pageResumedDuringInitialHomeShellSync = true
            }
        }

        internal fun refreshInitialHomeShell(pageResumedCovered: Boolean = false) {
            if (!pendingInitialHomeShellSync) return
            // Cleared before calling refresh, so a nested or repeated call cannot start a second
            // initial sync.
            pendingInitialHomeShellSync = false
            refresh(
                reason = HomeSyncReason.NETWORK_AVAILABLE,
                isInitialHomeShellSync = true,
                pageResumedCovered = pageResumedCovered,
            )
        }

        // ---- Intent handlers ----

        private fun onTabClicked(intent: HomeIntent.TabClicked) {
            val tab = intent.tab
            // A user click discards any pending external request, so a later shell emission cannot
            // override the user's choice.
            requestedTab = null
            mutableUiState.update {
                it.copy(selectedTabKey = tab.toHomeTabKey())
            }
            emitEffect(HomeEffect.TrackEvent(HomeTrackEvent("home_tab_click", mapOf("tab_id" to tab.id.toString(), "tab_name" to tab.name))))
        }

        private fun onBannerClicked(intent: HomeIntent.BannerClicked) {
            val banner = intent.banner
            emitEffect(HomeEffect.TrackEvent(HomeTrackEvent("home_banner_click", mapOf("banner_id" to banner.id.toString()))))
            // The entry is unroutable only when it has neither a non-blank URL nor a jump type. A
            // jump type alone is enough to attempt the route.
            if (banner.targetUrl.isNullOrBlank() && banner.jumpType == null) {
                emitEffect(HomeEffect.ShowMessage(stringOf(R.string.home_ops_route_unavailable)))
                return
            }
            // The failure text travels with the effect, so the screen can show it if opening the
            // route fails.
            emitEffect(HomeEffect.OpenOpsRoute(bannerRouteRequest(banner), stringOf(R.string.home_ops_route_failed)))
        }

        private fun onKingKongClicked(intent: HomeIntent.KingKongClicked) {
            val entry = intent.entry
            emitEffect(
                HomeEffect.TrackEvent(
                    HomeTrackEvent(
                        "home_king_kong_click",
                        mapOf("entry_id" to entry.id.toString(), "entry_title" to entry.title),
                    ),
                ),
            )
            // Same rule as banners: a blank URL with no jump type shows the unavailable message
            // after the click is tracked.
            if (entry.targetUrl.isNullOrBlank() && entry.jumpType == null) {
                emitEffect(HomeEffect.ShowMessage(stringOf(R.string.home_ops_route_unavailable)))
                return
            }
            emitEffect(HomeEffect.OpenOpsRoute(kingKongRouteRequest(entry), stringOf(R.string.home_ops_route_failed)))
        }

        private fun onLiveClicked(intent: HomeIntent.LiveClicked) {
            val live = intent.live
            emitEffect(
                HomeEffect.TrackEvent(
                    HomeTrackEvent("home_live_click", mapOf("live_id" to live.id, "live_name" to live.name.orEmpty())),
                ),
            )
            // Live items are opened with no URL or jump-type check. Tracking uses an empty name
            // when the live has none.
            emitEffect(HomeEffect.OpenLiveRoom(live, stringOf(R.string.home_live_open_failed)))
        }

        private fun onFeatureFloorEntryClicked(intent: HomeIntent.FeatureFloorEntryClicked) {
            val entry = intent.entry
            emitEffect(
                HomeEffect.TrackEvent(
                    HomeTrackEvent(
                        "home_feature_floor_click",
                        mapOf(
                            "entry_id" to entry.id.toString(),
                            "entry_title" to entry.title,
                            "floor_no" to entry.floorNo.toString(),
                            "entry_no" to entry.entryNo.toString(),
                        ),
                    ),
                ),
            )
            // Tracking is emitted first, so even unroutable entries are counted.
            if (entry.targetUrl.isNullOrBlank() && entry.jumpType == null) {
                emitEffect(HomeEffect.ShowMessage(stringOf(R.string.home_ops_route_unavailable)))
                return
            }
            emitEffect(
                HomeEffect.OpenOpsRoute(
                    OpsRouteRequest(
                        url = entry.targetUrl.orEmpty(),
                        jumpType = entry.jumpType,
                        jumpTarget = entry.jumpTarget,
                        tokenSource = entry.tokenSource,
                    ),
                    stringOf(R.string.home_ops_route_failed),
                ),
            )
        }

        private fun onFeedClicked(intent: HomeIntent.FeedClicked) {
            val item = intent.item
            // Content type 5 items have no target of their own. The click is redirected to their
            // first recommend item, and the same unavailable message is shown when the list is
            // empty.
            if (item.contentType == 5) {
                val recommendItem = item.recommendItems.firstOrNull()
                if (recommendItem == null) {
                    emitEffect(HomeEffect.ShowMessage(stringOf(R.string.home_feed_detail_unavailable)))
                    return
                }
                onFeedRecommendClicked(HomeIntent.FeedRecommendClicked(item, recommendItem))
                return
            }

            // Checked before the type branches, so types 6 and 1–4 both need a positive numeric
            // id.
            val targetId = feedTargetId(item)
            if (targetId == null) {
                emitEffect(HomeEffect.ShowMessage(stringOf(R.string.home_feed_detail_unavailable)))
                return
            }
            // Type 6 uses a product route and a product-specific failure message instead of the
            // generic feed one.
            if (item.contentType == 6) {
                openFeedRoute(item, productRouteRequest(targetId), stringOf(R.string.home_product_detail_failed))
                return
            }
            // Any content type other than 1–4, 5 or 6 ends here with the unavailable message.
            val jumpType = feedJumpType(item.contentType)
            if (jumpType == null) {
                emitEffect(HomeEffect.ShowMessage(stringOf(R.string.home_feed_detail_unavailable)))
                return
            }
            openFeedRoute(
                item = item,
                request =
                    OpsRouteRequest(
                        jumpType = jumpType,
                        jumpTarget = targetId.toString(),
                        nativeContentExtras = feedContentDetailExtras(item, intent.videoFeedIds),
                    ),
            )
        }

        private fun onFeedRecommendClicked(intent: HomeIntent.FeedRecommendClicked) {
            val request = recommendRouteRequest(intent.recommendItem)
            if (request == null) {
                emitEffect(HomeEffect.ShowMessage(stringOf(R.string.home_feed_detail_unavailable)))
                return
            }
            openFeedRoute(intent.item, request)
        }

        private fun openFeedRoute(
            item: HomeFeedItem,
            request: OpsRouteRequest,
            failureMessage: String = stringOf(R.string.home_feed_detail_failed),
        ) {
            // The route effect is queued before the tracking effect. When the request has no jump
            // target (a URL-only recommend route), the item's raw id is tracked instead.
            emitEffect(HomeEffect.OpenOpsRoute(request, failureMessage))
            emitEffect(
                HomeEffect.TrackEvent(
                    HomeTrackEvent(
                        "home_feed_click",
                        mapOf(
                            "content_type" to item.contentType.toString(),
                            "target_id" to (request.jumpTarget ?: item.id),
                        ),
                    ),
                ),
            )
        }

        // A jump type with a non-blank jump target takes priority and keeps the URL alongside.
        // Otherwise a non-blank URL alone is used. Example: jumpType 2, jumpTarget "", targetUrl
        // "u" gives a URL-only request. With neither, the result is null.
        private fun recommendRouteRequest(item: HomeFeedItem.RecommendItem): OpsRouteRequest? =
            when {
                item.jumpType != null && !item.jumpTarget.isNullOrBlank() ->
                    OpsRouteRequest(
                        url = item.targetUrl.orEmpty(),
                        jumpType = item.jumpType,
                        jumpTarget = item.jumpTarget,
                    )

                !item.targetUrl.isNullOrBlank() ->
                    OpsRouteRequest(url = item.targetUrl)

                else -> null
            }

        private fun feedTargetId(item: HomeFeedItem): Long? {
            // Takes the text after the first separator, or the whole id when there is none.
            // Examples: "feed_123" gives 123; "a_b_5" gives "b_5", which fails to parse and gives
            // null; "x_0" gives null because zero is rejected.
            val segment = item.id.substringAfter(ITEM_ID_SEPARATOR, item.id)
            return segment.toLongOrNull()?.takeIf { it > 0L }
        }

        // Content types 1 and 2 swap values; 3 and 4 map to themselves. Every other type has no
        // jump type.
        private fun feedJumpType(contentType: Int): Int? =
            when (contentType) {
                1 -> 2
                2 -> 1
                3 -> 3
                4 -> 4
                else -> null
            }

        private fun feedContentDetailExtras(
            item: HomeFeedItem,
            videoFeedIds: List<Long>,
        ): Map<String, String> {
            // Only content type 3 gets extras. Non-positive ids are dropped and duplicates
            // removed, keeping first-seen order. Example: [5, 0, 7, 5] becomes [5, 7] and is sent
            // as "5,7". [5, 5] leaves one id, so no extras are sent.
            if (item.contentType != 3) return emptyMap()
            val orderedVideoFeedIds =
                videoFeedIds
                    .filter { it > 0L }
                    .distinct()
            if (orderedVideoFeedIds.size <= 1) return emptyMap()
            return mapOf(
                "video_feed_ids" to orderedVideoFeedIds.joinToString(VIDEO_FEED_ID_SEPARATOR),
            )
        }

        // ---- 刷新编排 ----

        internal fun refresh(
            reason: HomeSyncReason,
            isInitialHomeShellSync: Boolean = false,
            pageResumedCovered: Boolean = false,
        ) {
            val homeRepository = repository
            if (homeRepository == null) {
                showRepositoryUnavailable()
                return
            }
            // The when is exhaustive over the gate's decisions, so a new decision value will not
            // compile until it is handled here. Only ADMIT continues.
            when (refreshGate.evaluate(reason)) {
                HomeRefreshGate.Decision.DEBOUNCE,
                HomeRefreshGate.Decision.FOLD,
                -> return
                HomeRefreshGate.Decision.ADMIT -> Unit
            }
            // Recorded before launching, so any later request is judged against this accepted one.
            refreshGate.onAccepted(reason)
            // An initial sync resets its tracking flags before launch. Whether a resume was
            // already counted comes from pageResumedCovered, and any pending one-shot skip of the
            // lives refresh is cancelled.
            if (isInitialHomeShellSync) {
                initialHomeShellSyncStarted = true
                initialHomeShellSyncCompleted = false
                pageResumedDuringInitialHomeShellSync = pageResumedCovered
                skipNextPageResumedLiveRefresh = false
            }
            val previousRefreshJob = refreshJob
            val previousLatestLivesJob = latestLivesJob
            refreshJob =
                viewModelScope.launch {
                    // runRefresh cancels the previous jobs first and releases the refresh gate when
                    // the run ends, fails or is cancelled.
                    runRefresh(previousRefreshJob, previousLatestLivesJob, reason, homeRepository, isInitialHomeShellSync)
                }
        }

        internal fun launchLatestLivesRefresh(homeRepository: HomeViewModelRepository): Job {
            // An active lives job is returned as is, so resumes in quick succession share one
            // load. A finished or cancelled job is replaced.
            val activeLatestLivesJob = latestLivesJob?.takeIf { it.isActive }
            if (activeLatestLivesJob != null) return activeLatestLivesJob
            return viewModelScope
                .launch {
                    refreshLatestLives(homeRepository)
                }.also { latestLivesJob = it }
        }

        // Resetting hasRenderedHomeShell makes the next shell emission choose a default tab rather
        // than keep the old selection. The tabs stay until that emission: a placeholder tab would take
        // the shown page off the tab pager and bring it back (its feed follows the new key anyway).
        internal fun clearIdentityScopedUi() {
            // Feature floors, tabs, the avatar and isRefreshing are left untouched. Only
            // identity-scoped sections, the selection and the errors are reset.
            mutableUiState.update {
                it.copy(
                    banners = emptyList(),
                    kingKongs = emptyList(),
                    liveDisplay = HomeLiveDisplay(state = HomeLiveDisplayState.HIDDEN),
                    selectedTabKey = HomeTabKey.DEFAULT,
                    hasRenderedHomeShell = false,
                    blockingError = null,
                    sectionErrors = emptyList(),
                )
            }
        }

        internal fun showRepositoryUnavailable() {
            // Stops any refresh indicator and replaces errors with a fixed blocking error, whose
            // key and text do not depend on the cause.
            mutableUiState.update {
                it.copy(
                    isRefreshing = false,
                    blockingError =
                        HomeBlockingError(
                            "home_repository_unavailable",
                            "Home repository is unavailable.",
                        ),
                    sectionErrors = emptyList(),
                )
            }
        }

        internal fun renderSyncResult(
            reason: HomeSyncReason,
            syncResult: HomeSyncResult,
        ) {
            mutableUiState.update {
                // The first error marked blocking becomes the blocking error; all errors, blocking
                // or not, become section errors. An empty list clears both.
                it.copy(
                    isRefreshing = false,
                    blockingError =
                        syncResult.errors
                            .firstOrNull { error -> error.blocking }
                            ?.let { error -> HomeBlockingError(error.messageKey, error.logSummary) },
                    sectionErrors = syncResult.errors,
                )
            }
            // A failure toast is shown only for reasons whose skipTtl is set. Other failures
            // surface only through the state.
            if (!syncResult.isSuccess && reason.skipTtl) {
                emitEffect(HomeEffect.ShowMessage(stringOf(R.string.home_refresh_failed)))
            }
        }

        private suspend fun refreshLatestLives(homeRepository: HomeViewModelRepository) {
            val display =
                try {
                    // If loading or resolving fails, the lives section is hidden and a warning is
                    // logged, rather than the job failing.
                    HomeLiveDisplayPolicy.resolve(homeRepository.loadLatestLives())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    val level = QuillLevel.WARN
                    val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
                    // The message is built only when some writer accepts WARN for this tag.
                    if (writers.isNotEmpty()) {
                        // 构造日志消息本身失败时也单独上报
                        val message =
                            try {
                                "Failed to load latest home lives: " + e.message
                            } catch (messageError: Throwable) {
                                Quill.publish(
                                    writers,
                                    level,
                                    TAG,
                                    Quill.preserveOriginalThrowable(messageError, null),
                                    Quill.messageSupplierFailureMessage(null),
                                )
                                null
                            }
                        // A null message means building it failed and the failure was already
                        // published, so nothing more is logged.
                        if (message != null) {
                            Quill.publish(writers, level, TAG, null, message)
                        }
                    }
                    HomeLiveDisplay(state = HomeLiveDisplayState.HIDDEN)
                }
            mutableUiState.update { it.copy(liveDisplay = display) }
        }

        // ---- Avatar sync ----

        internal fun syncAvatar(
            reason: HomeSyncReason,
            resolvedUserInfo: UserInfoBean? = null,
        ) {
            // Cancelling first keeps an older, slower avatar load from overwriting the result of
            // this call. On logout or store change, the old job is cancelled and no new one is
            // started.
            avatarJob?.cancel()

            // 退出登录时立即清空头像
            if (reason == HomeSyncReason.LOGOUT) {
                mutableUiState.update { it.copy(avatarUrl = null) }
                return
            }

            // 门店切换时直接使用传入的 UserInfoBean 中的头像，空白视为无头像
            if (reason == HomeSyncReason.STORE_CHANGED) {
                val nextAvatarUrl = resolvedUserInfo?.avatarUrl?.takeIf { it.isNotBlank() }
                mutableUiState.update { it.copy(avatarUrl = nextAvatarUrl) }
                return
            }

            // Any other reason reloads the avatar through the injected loader. A failed load
            // clears the avatar instead of keeping the old one.
            avatarJob =
                viewModelScope.launch {
                    val avatarUrl =
                        try {
                            avatarUrlLoader()
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            null
                        }
                    mutableUiState.update { it.copy(avatarUrl = avatarUrl) }
                }
        }

        private fun stringOf(
            @StringRes stringResId: Int,
        ): String = application.getString(stringResId)

        private fun emitEffect(effect: HomeEffect) {
            // trySend never suspends. It fails when the buffer is full or the channel is closed,
            // and the effect is then lost.
            if (effectChannel.trySend(effect).isSuccess) return
            val level = QuillLevel.WARN
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isEmpty()) return
            // The same guarded pattern as refreshLatestLives: a failure while building the message
            // is published with its throwable, and the plain warning is skipped.
            val message =
                try {
                    "Failed to emit home effect: " + effect::class.java.simpleName + "."
                } catch (e: Throwable) {
                    Quill.publish(
                        writers,
                        level,
                        TAG,
                        Quill.preserveOriginalThrowable(e, null),
                        Quill.messageSupplierFailureMessage(null),
                    )
                    return
                }
            Quill.publish(writers, level, TAG, null, message)
        }

        private companion object {
            private const val TAG = "HomeViewModel"
            /**
             * feedTargetId splits the feed item id on this separator.
             */
            private const val ITEM_ID_SEPARATOR = "_"
            /**
             * feedContentDetailExtras joins the video feed ids with this separator.
             */
            private const val VIDEO_FEED_ID_SEPARATOR = ","
        }
    }
