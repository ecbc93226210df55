/*
 * Holds the state of a feed screen made of channels, tabs and a paged list of items, and turns
 * user actions into one-off navigation or message effects. `start` triggers `refresh`, which
 * fetches the config through the repository, maps it to channels and tabs, keeps the previous
 * selection where it still exists, and loads the first page. `switchChannel` and `switchTab` clear
 * the list and load a first page, and `loadMore` appends further pages. Paging uses a shared
 * `pageNo` and `fillOffset` cursor that moves only when a result is accepted. A generation counter
 * plus job cancellation makes sure that only the newest refresh or switch may write state.
 */
package com.brivelix.life.impl.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivelix.life.impl.data.repository.LifeRepository
import com.brivelix.life.impl.model.domain.LifeBanner
import com.brivelix.life.impl.model.domain.LifeContentDetailSourceExtras
import com.brivelix.life.impl.model.domain.LifeFeedItem
import com.brivelix.life.impl.model.domain.LifeMappers
import com.brivelix.life.impl.model.state.LifeEffect
import com.brivelix.life.impl.model.state.LifeUiState
import com.brivelix.life.impl.model.transmit.resp.LifeConfigResp
import com.brivelix.opsrouter.api.OpsRouteRequest
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The repository defaults to a fresh instance, so the ViewModel factory can build it without
 * arguments.
 */
class LifeViewModel(
    private val repository: LifeRepository = LifeRepository(),
) : ViewModel() {
    /**
     * Seeded from `fallbackState`, so channels and tabs can render before any network result;
     * `hasMore` starts false, so `loadMore` does nothing until a load reports more pages.
     */
    private val mutableUiState = MutableStateFlow(fallbackState())
    /**
     * A buffered channel lets `send` return at once while the buffer has room; `receiveAsFlow`
     * hands each effect to a single collector once.
     */
    private val effectChannel = Channel<LifeEffect>(Channel.BUFFERED)
    /**
     * Set by `start` so repeated calls, for example from re-created views, trigger only one
     * initial `refresh`.
     */
    private var started = false
    /**
     * Tracked so any refresh or switch can cancel work still running from an earlier request
     * before launching its own.
     */
    private var loadJob: Job? = null
    private var loadMoreJob: Job? = null
    /**
     * Only `nextRequestGeneration` increases it; `loadMore` reads it without bumping it, so a
     * later refresh or switch invalidates an in-flight page append.
     */
    private var requestGeneration = 0

    /**
     * Cached from the last successful refresh so `switchChannel` can rebuild tabs without another
     * fetch; before that it holds no channels.
     */
    private var config: LifeConfigResp = LifeConfigResp(emptyList())
    /**
     * The cursor for the next non-first page; only `commitPagingCursor` and the switch failure
     * paths write it.
     */
    private var pageNo: Int = FIRST_PAGE
    private var fillOffset: Int? = null

    val uiState: StateFlow<LifeUiState> = mutableUiState.asStateFlow()

    val effect: Flow<LifeEffect> = effectChannel.receiveAsFlow()

    /**
     * Idempotent: only the first call loads, and later reloads must go through `refresh`.
     */
    fun start() {
        if (started) return
        started = true
        refresh()
    }

    fun refresh() {
        val generation = nextRequestGeneration()
        loadJob?.cancel()
        loadMoreJob?.cancel()
        loadJob = viewModelScope.launch {
            // Captured before the state update so the chosen channel and tab can be restored after
            // the new config arrives.
            val previousState = uiState.value
            mutableUiState.update {
                // An empty list shows the initial loader; existing items stay visible behind a
                // refresh indicator instead.
                it.copy(
                    isInitialLoading = it.feedItems.isEmpty(),
                    isRefreshing = it.feedItems.isNotEmpty(),
                    isLoadingMore = false,
                    hasMore = true,
                    errorMessage = null,
                )
            }

            runCatching {
                config = repository.getLifeConfig()
                val channels = LifeMappers.channels(config)
                // Keeps the previous channel if it is still present, else takes the first, else
                // 0L; for example, previous 5 with new channels [3, 7] selects 3.
                val selectedChannelId = channels.firstOrNull { it.id == previousState.selectedChannelId }?.id
                    ?: channels.firstOrNull()?.id
                    ?: 0L
                // Tabs depend on the channel, so the tab selection is resolved only after the
                // channel is fixed.
                val tabs = LifeMappers.tabs(config, selectedChannelId)
                val selectedTabId = tabs.firstOrNull { it.id == previousState.selectedTabId }?.id
                    ?: tabs.firstOrNull()?.id
                    ?: 0L
                val page = loadFeedPage(selectedTabId, firstPage = true, startIndex = 0)

                Triple(channels, tabs, page)
            }
                .onSuccess { (channels, tabs, page) ->
                    if (!isActiveGeneration(generation)) return@onSuccess
                    // The cursor is committed only after the generation check, so a superseded
                    // response cannot move paging for the newer request.
                    commitPagingCursor(page)
                    // This repeats the tab resolution done inside `runCatching`, because only
                    // channels, tabs and page leave the block.
                    val selectedTabId = tabs.firstOrNull { it.id == previousState.selectedTabId }?.id
                        ?: tabs.firstOrNull()?.id
                        ?: 0L
                    // Banners are cleared on every successful refresh; the list is replaced, not
                    // merged.
                    mutableUiState.update {
                        it.copy(
                            channels = channels,
                            selectedChannelId = channels.firstOrNull { channel -> channel.id == previousState.selectedChannelId }?.id
                                ?: channels.firstOrNull()?.id
                                ?: 0L,
                            tabs = tabs,
                            selectedTabId = selectedTabId,
                            banners = emptyList(),
                            feedItems = page.items,
                            isInitialLoading = false,
                            isRefreshing = false,
                            isLoadingMore = false,
                            hasMore = page.hasMore,
                            errorMessage = null,
                        )
                    }
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    // Cancellations were already rethrown above, so only real load failures from
                    // the current generation reach the log and the error state.
                    if (!isActiveGeneration(generation)) return@onFailure
                    log(QuillLevel.ERROR, "Load life page failed.", throwable)
                    // The last accepted items stay in place when the screen had items before this
                    // refresh, so a failed refresh does not blank the list.
                    mutableUiState.update {
                        it.copy(
                            isInitialLoading = false,
                            isRefreshing = false,
                            isLoadingMore = false,
                            feedItems = if (previousState.feedItems.isEmpty()) emptyList() else it.feedItems,
                            errorMessage = throwable.message,
                        )
                    }
                }
        }
    }

    /**
     * Selecting the already active channel is a no-op, so no generation is spent and no job is
     * cancelled.
     */
    fun switchChannel(channelId: Long) {
        if (channelId == uiState.value.selectedChannelId) return
        val generation = nextRequestGeneration()
        loadJob?.cancel()
        loadMoreJob?.cancel()
        loadJob = viewModelScope.launch {
            val channels = uiState.value.channels
            // Tabs come from the cached config, and the first tab is selected, or 0L when the
            // channel has none.
            val tabs = LifeMappers.tabs(config, channelId)
            val selectedTabId = tabs.firstOrNull()?.id ?: 0L
            // The old feed is cleared at once so items from the previous channel never show under
            // the new one.
            mutableUiState.update {
                it.copy(
                    selectedChannelId = channelId,
                    channels = channels,
                    tabs = tabs,
                    selectedTabId = selectedTabId,
                    feedItems = emptyList(),
                    isInitialLoading = true,
                    isRefreshing = false,
                    isLoadingMore = false,
                    errorMessage = null,
                )
            }
            runCatching {
                ChannelPage(
                    banners = emptyList(),
                    feedPage = loadFeedPage(selectedTabId, firstPage = true, startIndex = 0),
                )
            }.onSuccess { page ->
                if (!isActiveGeneration(generation) || uiState.value.selectedChannelId != channelId) return@onSuccess
                commitPagingCursor(page.feedPage)
                mutableUiState.update {
                    it.copy(
                        banners = page.banners,
                        feedItems = page.feedPage.items,
                        hasMore = page.feedPage.hasMore,
                        isInitialLoading = false,
                    )
                }
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (!isActiveGeneration(generation) || uiState.value.selectedChannelId != channelId) return@onFailure
                log(QuillLevel.ERROR, "Switch life channel failed.", throwable)
                // The cursor is reset so a stale cursor from the previous tab cannot feed later
                // page requests.
                pageNo = FIRST_PAGE
                fillOffset = null
                mutableUiState.update {
                    it.copy(
                        isInitialLoading = false,
                        feedItems = emptyList(),
                        errorMessage = throwable.message,
                    )
                }
            }
        }
    }

    fun switchTab(tabId: Long) {
        // Re-selecting the current tab does nothing.
        if (tabId == uiState.value.selectedTabId) return
        val generation = nextRequestGeneration()
        loadJob?.cancel()
        loadMoreJob?.cancel()
        loadJob = viewModelScope.launch {
            // `hasMore` is set back to true because the new tab's paging is unknown until its
            // first page answers.
            mutableUiState.update {
                it.copy(
                    selectedTabId = tabId,
                    feedItems = emptyList(),
                    hasMore = true,
                    isInitialLoading = true,
                    isRefreshing = false,
                    isLoadingMore = false,
                    errorMessage = null,
                )
            }
            runCatching {
                loadFeedPage(tabId, firstPage = true, startIndex = 0)
            }.onSuccess { page ->
                if (!isActiveGeneration(generation) || uiState.value.selectedTabId != tabId) return@onSuccess
                commitPagingCursor(page)
                mutableUiState.update {
                    it.copy(
                        feedItems = page.items,
                        hasMore = page.hasMore,
                        isInitialLoading = false,
                    )
                }
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                // A failure counts only if this request is still current and the tab is still
                // selected.
                if (!isActiveGeneration(generation) || uiState.value.selectedTabId != tabId) return@onFailure
                log(QuillLevel.ERROR, "Switch life tab failed.", throwable)
                pageNo = FIRST_PAGE
                fillOffset = null
                mutableUiState.update {
                    it.copy(
                        isInitialLoading = false,
                        feedItems = emptyList(),
                        errorMessage = throwable.message,
                    )
                }
            }
        }
    }

    fun loadMore() {
        val state = uiState.value
        // Returns while any load runs, when no further pages exist, or when no real tab is
        // selected (id 0 or below).
        if (state.isLoadingMore || state.isInitialLoading || state.isRefreshing || !state.hasMore || state.selectedTabId <= 0L) {
            return
        }
        // Captures the current generation without bumping it, so a refresh started meanwhile makes
        // this result stale.
        val generation = requestGeneration
        val tabId = state.selectedTabId
        loadMoreJob = viewModelScope.launch {
            mutableUiState.update {
                it.copy(
                    isLoadingMore = true,
                )
            }
            runCatching {
                // The current item count serves as the start index, which the mapper and the
                // `hasMore` check in `loadFeedPage` use.
                loadFeedPage(tabId, firstPage = false, startIndex = uiState.value.feedItems.size)
            }.onSuccess { page ->
                if (!isActiveGeneration(generation) || uiState.value.selectedTabId != tabId) return@onSuccess
                commitPagingCursor(page)
                mutableUiState.update {
                    it.copy(
                        feedItems = it.feedItems + page.items,
                        hasMore = page.hasMore,
                        isLoadingMore = false,
                    )
                }
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (!isActiveGeneration(generation) || uiState.value.selectedTabId != tabId) return@onFailure
                log(QuillLevel.ERROR, "Load more life feed failed.", throwable)
                // Existing items stay, so a failed append only clears the loader and shows the
                // error.
                mutableUiState.update {
                    it.copy(
                        isLoadingMore = false,
                        errorMessage = throwable.message,
                    )
                }
            }
        }
    }

    // Each new load bumps the generation so results of superseded requests are ignored.
    private fun nextRequestGeneration(): Int = ++requestGeneration

    /**
     * True only for the most recent refresh, channel switch or tab switch.
     */
    private fun isActiveGeneration(generation: Int): Boolean = generation == requestGeneration

    /**
     * Content types 1 and 2 swap their jump type while 3 and 4 pass through unchanged; any other
     * type emits a message and opens nothing.
     */
    fun openFeed(item: LifeFeedItem) {
        val routeType = when (item.contentType) {
            1 -> 2
            2 -> 1
            3 -> 3
            4 -> 4
            else -> {
                emitMessage("内容暂不可查看")
                return
            }
        }
        emitRoute(
            OpsRouteRequest(
                jumpType = routeType,
                jumpTarget = item.targetId.toString(),
                nativeContentExtras = buildContentDetailSourceExtras(item),
            ),
        )
    }

    /**
     * Routes when there is a non-blank URL or an explicit jump type, passing an empty string for a
     * missing URL; otherwise it shows a message.
     */
    fun openBanner(banner: LifeBanner) {
        val target = banner.targetUrl
        if (!target.isNullOrBlank() || banner.jumpType != null) {
            emitRoute(
                OpsRouteRequest(
                    url = target.orEmpty(),
                    jumpType = banner.jumpType,
                    jumpTarget = banner.jumpTarget,
                ),
            )
        } else {
            emitMessage("活动暂不可查看")
        }
    }

    /**
     * Fetches only and returns the next cursor; callers commit it after their staleness checks, so
     * a dropped result leaves paging untouched.
     */
    private suspend fun loadFeedPage(
        tabId: Long,
        firstPage: Boolean,
        startIndex: Int,
    ): FeedPage {
        // A first page ignores the stored cursor and starts at page 1 with no fill offset.
        val requestPageNo = if (firstPage) FIRST_PAGE else pageNo
        val requestFillOffset = if (firstPage) null else fillOffset
        val response = repository.getTabContents(
            tabId = tabId,
            pageNo = requestPageNo,
            pageSize = PAGE_SIZE,
            fillOffset = requestFillOffset,
        )
        val items = LifeMappers.feedItems(response, startIndex)
        val total = response.total ?: 0
        // The list ends only on a short page that also reaches the total, or when there is no
        // usable total. With a size of 20: a full page of 20 keeps going; 12 items from index 40
        // with total 60 give 52 < 60, so it continues; with total 52, or total 0, it stops.
        val hasMore = !(items.size < PAGE_SIZE && (total <= 0 || startIndex + items.size >= total))
        // An empty page keeps the same page number, so the next call asks for that page again;
        // otherwise the page number advances by one.
        return FeedPage(
            items = items,
            hasMore = hasMore,
            nextPageNo = if (items.isEmpty()) requestPageNo else requestPageNo + 1,
            nextFillOffset = response.nextFillOffset,
        )
    }

    /**
     * Falls back to the banners passed in when the fetch fails, and returns none for a channel id
     * of 0 or below.
     */
    private suspend fun loadBannersSafely(
        channelId: Long,
        previousBanners: List<LifeBanner>,
    ): List<LifeBanner> {
        if (channelId <= 0L) return emptyList()
        return runCatching {
            LifeMappers.banners(repository.getLifeBanners(channelId))
        }.getOrElse { throwable ->
            if (throwable is CancellationException) throw throwable
            log(QuillLevel.ERROR, "Load life banners failed.", throwable)
            previousBanners
        }
    }

    /**
     * The single place where a non-failure path moves the paging cursor.
     */
    private fun commitPagingCursor(feedPage: FeedPage) {
        pageNo = feedPage.nextPageNo
        fillOffset = feedPage.nextFillOffset
    }

    /**
     * Starts from the extras derived from the selected tab, which is passed as null when no tab
     * matches.
     */
    private fun buildContentDetailSourceExtras(item: LifeFeedItem): Map<String, String> {
        val currentState = uiState.value
        val extras = LifeContentDetailSourceExtras.fromTab(
            currentState.tabs.firstOrNull { it.id == currentState.selectedTabId },
        )
        // Only content type 3 gets the extra feed-id list.
        if (item.contentType != 3) return extras
        // Collects positive target ids of type-3 items in feed order without repeats; for example,
        // ids [9, 0, 9, 4] become "9,4".
        val videoFeedIds = currentState.feedItems
            .filter { it.contentType == 3 }
            .map { it.targetId }
            .filter { it > 0L }
            .distinct()
        // The list is attached only when at least two distinct ids exist.
        return if (videoFeedIds.size > 1) {
            extras + ("video_feed_ids" to videoFeedIds.joinToString(VIDEO_FEED_ID_SEPARATOR))
        } else {
            extras
        }
    }

    /**
     * `first()` needs both fallback lists to be non-empty, or building the ViewModel throws.
     */
    private fun fallbackState(): LifeUiState {
        val channels = LifeMappers.fallbackChannels()
        val tabs = LifeMappers.fallbackTabs()
        return LifeUiState(
            banners = emptyList(),
            channels = channels,
            selectedChannelId = channels.first().id,
            tabs = tabs,
            selectedTabId = tabs.first().id,
            isInitialLoading = true,
            hasMore = false,
        )
    }

    /**
     * Sent from a new coroutine so callers don't suspend.
     */
    private fun emitRoute(request: OpsRouteRequest) {
        viewModelScope.launch {
            effectChannel.send(LifeEffect.OpenRoute(request))
        }
    }

    private fun emitMessage(message: String) {
        viewModelScope.launch {
            effectChannel.send(LifeEffect.ShowMessage(message))
        }
    }

    /**
     * Builds and publishes a log entry only when some writer is registered for this level and tag.
     */
    private fun log(level: QuillLevel, message: String, throwable: Throwable) {
        val writers = Quill.selectWriters(level, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, level, TAG, throwable, message)
        }
    }

    companion object {
        private const val TAG = "LifeViewModel"
        /**
         * Also the threshold `loadFeedPage` uses to tell a full page from a short one.
         */
        private const val PAGE_SIZE = 20
        private const val FIRST_PAGE = 1
        private const val VIDEO_FEED_ID_SEPARATOR = ","
    }

    /**
     * Pairs banners with the first feed page for a channel switch.
     */
    private data class ChannelPage(
        val banners: List<LifeBanner>,
        val feedPage: FeedPage,
    )

    /**
     * Carries one fetched page plus the cursor to commit if the result is accepted.
     */
    private data class FeedPage(
        val items: List<LifeFeedItem>,
        val hasMore: Boolean,
        val nextPageNo: Int,
        val nextFillOffset: Int?,
    )
}
