/*
 * Drives a keyword search screen. start loads recommended keywords once and refreshes the history
 * list on every call. search fetches page one and loadMore appends later pages, both writing into
 * one StateFlow, while messages and feed navigation go out as one-shot effects through a buffered
 * channel. A generation counter, bumped by search and by clearing, lets a finished request from a
 * superseded search be ignored. pageNo and currentKeyword are shared, so loadMore continues from
 * whatever the last search stored.
 */
package com.brivelix.life.impl.viewmodel

import androidx.lifecycle.viewModelScope
import com.brivelix.aster.runtime.Aster
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.life.impl.data.repository.LifeRepository
import com.brivelix.life.impl.model.domain.LifeFeedItem
import com.brivelix.life.impl.model.domain.LifeMappers
import com.brivelix.life.impl.model.state.LifeSearchEffect
import com.brivelix.life.impl.model.state.LifeSearchUiState
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.api.capability.TenantCapability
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

class LifeSearchViewModel(
    private val repository: LifeRepository = LifeRepository()
) : CommonViewModel() {

    private val mutableUiState = MutableStateFlow(LifeSearchUiState())
    /**
     * receiveAsFlow hands each effect to a single collector, and effects sent while nothing
     * collects wait in the buffer instead of being dropped.
     */
    private val effectChannel = Channel<LifeSearchEffect>(Channel.BUFFERED)

    val uiState: StateFlow<LifeSearchUiState> = mutableUiState.asStateFlow()
    val effect: Flow<LifeSearchEffect> = effectChannel.receiveAsFlow()

    /**
     * Guards the recommended-keyword fetch so that repeated start calls only refresh history.
     */
    private var started = false
    private var currentKeyword: String = ""
    private var pageNo: Int = FIRST_PAGE
    /**
     * Each launched request captures this value and applies its result only while it still
     * matches, so cancellation alone is not relied on.
     */
    private var requestGeneration: Int = 0
    private var loadJob: Job? = null
    private var loadMoreJob: Job? = null

    fun start(historyKeywords: List<String>) {
        // History is replaced before the started check, so every call updates it, not just the
        // first.
        replaceHistory(historyKeywords)
        if (started) return
        started = true

        viewModelScope.launch {
            // runCatching also catches cancellation, so the failure branch rethrows it, while
            // mapCatching routes mapping errors into the same branch.
            runCatching { repository.getSearchKeywords() }
                .mapCatching { response -> LifeMappers.searchKeywords(response) }
                .onSuccess { keywords ->
                    mutableUiState.update { it.copy(recommendKeywords = keywords) }
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    // Publishing is skipped when no writers are selected for ERROR under this tag.
                    val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
                    if (writers.isNotEmpty()) {
                        Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, "Load life search keywords failed.")
                    }
                }
        }
    }

    /**
     * distinct keeps first occurrences in order before the cap, e.g. [a, b, a, c] becomes [a, b,
     * c], and at most ten remain.
     */
    fun replaceHistory(historyKeywords: List<String>) {
        mutableUiState.update {
            it.copy(
                historyKeywords = historyKeywords.distinct().take(MAX_HISTORY_COUNT)
            )
        }
    }

    /**
     * Empty or whitespace-only input resets the whole search, including cancelling jobs, while
     * other input only updates the text without searching.
     */
    fun onKeywordChanged(keyword: String) {
        if (keyword.isBlank()) {
            clearSearch()
            return
        }
        mutableUiState.update { it.copy(keyword = keyword) }
    }

    fun search(rawKeyword: String) {
        // Trimming first means "  " gets the prompt message instead of a search.
        val keyword = rawKeyword.trim()
        if (keyword.isBlank()) {
            emitMessage("请输入您想要搜索的内容")
            return
        }

        currentKeyword = keyword
        pageNo = FIRST_PAGE
        // Bumping the generation and cancelling both jobs before launching keeps an in-flight
        // loadMore from appending to the new result list.
        val generation = nextRequestGeneration()
        loadJob?.cancel()
        loadMoreJob?.cancel()
        loadJob = viewModelScope.launch {
            // Empty results with hasMore false make loadMore return at its guard while page one
            // loads.
            mutableUiState.update {
                it.copy(
                    keyword = keyword,
                    isSearchMode = true,
                    isLoading = true,
                    isLoadingMore = false,
                    hasMore = false,
                    errorMessage = null,
                    resultItems = emptyList()
                )
            }
            // refresh true forces page one and item indexing from zero.
            runCatching { loadSearchPage(keyword, true, 0) }
                .onSuccess { page ->
                    if (!isActiveGeneration(generation)) return@onSuccess
                    pageNo = page.nextPageNo
                    mutableUiState.update {
                        it.copy(
                            resultItems = page.items,
                            isLoading = false,
                            errorMessage = null,
                            hasMore = page.hasMore
                        )
                    }
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    // A failure from a superseded search is dropped without logging or touching
                    // state.
                    if (!isActiveGeneration(generation)) return@onFailure
                    val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
                    if (writers.isNotEmpty()) {
                        Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, "Search life page failed.")
                    }
                    mutableUiState.update {
                        it.copy(
                            isLoading = false,
                            hasMore = false,
                            errorMessage = throwable.message,
                            resultItems = emptyList()
                        )
                    }
                }
        }
    }

    fun retry() {
        // Falls back to the displayed keyword when none is stored; search trims it again.
        val keyword = currentKeyword.ifBlank { uiState.value.keyword }
        search(keyword)
    }

    fun loadMore() {
        val state = uiState.value
        // Only one append at a time, and only after a successful search reported more items.
        if (!state.isSearchMode || state.isLoading || state.isLoadingMore || !state.hasMore) return

        val keyword = currentKeyword.ifBlank { state.keyword.trim() }
        if (keyword.isBlank()) return
        // Reads the generation without bumping it, so a later search or clear invalidates this
        // append.
        val generation = requestGeneration

        loadMoreJob = viewModelScope.launch {
            // Set before the request so a second loadMore call is rejected by the guard.
            mutableUiState.update { it.copy(isLoadingMore = true) }
            // The current count is passed as startIndex, e.g. 20 after one full page.
            val startIndex = uiState.value.resultItems.size
            runCatching { loadSearchPage(keyword, false, startIndex) }
                .onSuccess { page ->
                    if (!isActiveGeneration(generation)) return@onSuccess
                    pageNo = page.nextPageNo
                    mutableUiState.update {
                        it.copy(
                            resultItems = it.resultItems + page.items,
                            isLoadingMore = false,
                            hasMore = page.hasMore,
                            errorMessage = null
                        )
                    }
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    if (!isActiveGeneration(generation)) return@onFailure
                    val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
                    if (writers.isNotEmpty()) {
                        Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, "Load more life search failed.")
                    }
                    mutableUiState.update {
                        it.copy(
                            isLoadingMore = false,
                            hasMore = false,
                            errorMessage = throwable.message
                        )
                    }
                    emitMessage("加载失败，请重试")
                }
        }
    }

    fun openFeed(item: LifeFeedItem) {
        viewModelScope.launch {
            // Sent from a coroutine so the caller never suspends.
            effectChannel.send(LifeSearchEffect.OpenFeed(item))
        }
    }

    private suspend fun loadSearchPage(
        keyword: String,
        refresh: Boolean,
        startIndex: Int
    ): SearchPage {
        // Refreshes always ask for page one, while appends use the pageNo stored by the previous
        // success.
        val targetPageNo = if (refresh) FIRST_PAGE else pageNo
        val response = repository.searchLifePage(
            keyword,
            targetPageNo,
            PAGE_SIZE,
            currentTenantId(),
            false
        )
        val items = LifeMappers.searchFeedItems(response, startIndex)
        val loadedCount = response.list.orEmpty().size
        // Example: page 2 returning 15 items with total 35 gives (2-1)*20+15 = 35 >= 35, so
        // hasMore is false. A full 20-item page keeps hasMore true whatever the total, and an
        // empty page leaves nextPageNo unchanged.
        val total = response.total ?: 0
        // A short page ends the list unless a known total says more items remain.
        return SearchPage(
            items = items,
            hasMore = !(loadedCount < PAGE_SIZE && (total <= 0 || (targetPageNo - FIRST_PAGE) * PAGE_SIZE + loadedCount >= total)),
            nextPageNo = if (loadedCount > 0) targetPageNo + 1 else targetPageNo
        )
    }

    /**
     * Yields an empty string when the capability is not resolved, has no tenant, or throws.
     */
    private fun currentTenantId(): String {
        return runCatching {
            Aster.resolve(TenantCapability::class.java)?.currentTenant()?.readTenantId()
        }.getOrNull().orEmpty()
    }

    private fun clearSearch() {
        // Bumping the generation makes results from jobs that already finished their request be
        // ignored too.
        nextRequestGeneration()
        loadJob?.cancel()
        loadMoreJob?.cancel()
        currentKeyword = ""
        pageNo = FIRST_PAGE
        mutableUiState.update {
            it.copy(
                keyword = "",
                isSearchMode = false,
                isLoading = false,
                isLoadingMore = false,
                hasMore = false,
                errorMessage = null,
                resultItems = emptyList()
            )
        }
    }

    private fun nextRequestGeneration(): Int {
        requestGeneration += 1
        return requestGeneration
    }

    private fun isActiveGeneration(generation: Int): Boolean {
        return generation == requestGeneration
    }

    private fun emitMessage(message: String) {
        // Launched so non-suspending callers can emit.
        viewModelScope.launch {
            effectChannel.send(LifeSearchEffect.ShowMessage(message))
        }
    }

    /**
     * Carries one mapped page and the paging values that the caller stores only if its generation
     * is still current.
     */
    private data class SearchPage(
        val items: List<LifeFeedItem>,
        val hasMore: Boolean,
        val nextPageNo: Int
    )

    private companion object {
        /**
         * Pages are numbered from one, which the hasMore arithmetic subtracts out.
         */
        const val FIRST_PAGE = 1
        const val PAGE_SIZE = 20
        const val MAX_HISTORY_COUNT = 10
        const val TAG = "LifeSearchViewModel"
    }
}
