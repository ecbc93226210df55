/*
 * Hosts a search screen that switches between keyword suggestions and a two-column staggered
 * result feed, while the search state itself lives in LifeSearchViewModel. Input arrives through
 * the text watcher, the IME search action and keyword taps, and each of these ends in a ViewModel
 * call. State comes back through uiState into render, and one-off events come back through effect
 * into handleEffect. Search history belongs to this activity: it is stored in SharedPreferences as
 * one newline-joined string and pushed to the ViewModel through start and replaceHistory whenever
 * it changes.
 */
package com.brivelix.life.impl.ui.activity

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.brivelix.aster.runtime.Aster
import com.brivelix.common.ui.CommonActivity
import com.brivelix.life.impl.R
import com.brivelix.life.impl.databinding.LifeActivitySearchBinding
import com.brivelix.life.impl.model.domain.LifeContentDetailSourceExtras
import com.brivelix.life.impl.model.domain.LifeFeedItem
import com.brivelix.life.impl.model.domain.LifeSearchKeyword
import com.brivelix.life.impl.model.state.LifeSearchEffect
import com.brivelix.life.impl.model.state.LifeSearchUiState
import com.brivelix.life.impl.ui.adapter.LifeSearchKeywordAdapter
import com.brivelix.life.impl.ui.adapter.LifeSearchResultAdapter
import com.brivelix.life.impl.ui.widget.SafeStaggeredGridLayoutManager
import com.brivelix.life.impl.viewmodel.LifeSearchViewModel
import com.brivelix.opsrouter.api.OpsRouteRequest
import com.brivelix.opsrouter.api.OpsRouter
import kotlinx.coroutines.launch

/**
 * 独立搜索页壳层，搜索动作与状态收敛到 ViewModel。
 */
class LifeSearchActivity : CommonActivity<LifeSearchViewModel>() {

    override val viewModel: LifeSearchViewModel by viewModels()

    /**
     * History and recommendation chips share one submit path, so a tap behaves the same as typing
     * the keyword and pressing search.
     */
    private val historyAdapter = LifeSearchKeywordAdapter { keyword ->
        submitKeywordSearch(keyword)
    }
    private val recommendAdapter = LifeSearchKeywordAdapter { keyword ->
        submitKeywordSearch(keyword)
    }
    /**
     * Result taps go to the ViewModel rather than routing here directly; actual navigation happens
     * in openFeed once an OpenFeed effect is collected.
     */
    private val resultAdapter = LifeSearchResultAdapter { item ->
        viewModel.openFeed(item)
    }
    private val searchHistoryPrefs by lazy {
        getSharedPreferences(SEARCH_HISTORY_PREFS, MODE_PRIVATE)
    }
    private val resultSpacingDecoration = ResultSpacingDecoration()

    /**
     * Asks for the next page when a downward scroll brings either column within
     * LOAD_MORE_THRESHOLD items of the end. With 20 items, a last visible position of 16 passes
     * because 16 >= 20 - 4. With an empty adapter the bound is -4, so NO_POSITION (-1) passes as
     * well.
     */
    private val loadMoreScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Upward and zero scrolls are ignored, so scrolling back toward the top never asks for
            // more.
            if (dy <= 0) return
            val layoutManager = recyclerView.layoutManager as? StaggeredGridLayoutManager ?: return
            // There is one slot per span, because StaggeredGridLayoutManager reports a last
            // position for each column; the larger of the two is the one compared.
            val spans = IntArray(FEED_SPAN_COUNT) { RecyclerView.NO_POSITION }
            layoutManager.findLastVisibleItemPositions(spans)
            if ((spans.maxOrNull() ?: RecyclerView.NO_POSITION) >= resultAdapter.itemCount - LOAD_MORE_THRESHOLD) {
                viewModel.loadMore()
            }
        }
    }

    private lateinit var binding: LifeActivitySearchBinding

    /**
     * Each list is configured before collectViewModel, so the first rendered state lands in
     * attached adapters. The ViewModel is then started with the history already saved in
     * preferences.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LifeActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        configureWindowInsets()
        configureSearchBar()
        configureKeywordLists()
        configureResultList()
        configureRefresh()
        collectViewModel()
        viewModel.start(loadSearchHistory())
        focusInput()
    }

    private fun configureWindowInsets() {
        // The height and padding are captured once, outside the listener, so each inset dispatch
        // adds the inset to the original values and never stacks. For example, a 144 px bar with a
        // 72 px top inset becomes 216 px on every pass, not 288 px on the second.
        val originalHeight = binding.lifeSearchBar.layoutParams.height
        val paddingLeft = binding.lifeSearchBar.paddingLeft
        val paddingTop = binding.lifeSearchBar.paddingTop
        val paddingRight = binding.lifeSearchBar.paddingRight
        val paddingBottom = binding.lifeSearchBar.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(binding.lifeSearchBar) { view, insets ->
            val statusInsets = insets.getInsets(
                WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()
            )
            view.updateLayoutParams<ViewGroup.LayoutParams> {
                // Only a fixed height is grown by the inset; WRAP_CONTENT and MATCH_PARENT are
                // negative constants and are kept as they are.
                height = when (originalHeight) {
                    ViewGroup.LayoutParams.WRAP_CONTENT -> ViewGroup.LayoutParams.WRAP_CONTENT
                    ViewGroup.LayoutParams.MATCH_PARENT -> ViewGroup.LayoutParams.MATCH_PARENT
                    else -> originalHeight + statusInsets.top
                }
            }
            view.updatePadding(
                left = paddingLeft,
                top = paddingTop + statusInsets.top,
                right = paddingRight,
                bottom = paddingBottom
            )
            // The insets are returned unconsumed, so other views still receive them.
            insets
        }
        // Forces a first dispatch, because the listener alone would wait for the next inset
        // change.
        ViewCompat.requestApplyInsets(binding.lifeSearchBar)
    }

    /**
     * Detaches the adapters, the scroll listener and the decoration from the lists before the
     * activity is torn down.
     */
    override fun onDestroy() {
        binding.lifeSearchHistoryList.adapter = null
        binding.lifeSearchRecommendList.adapter = null
        binding.lifeSearchResultList.removeOnScrollListener(loadMoreScrollListener)
        binding.lifeSearchResultList.removeItemDecoration(resultSpacingDecoration)
        binding.lifeSearchResultList.adapter = null
        super.onDestroy()
    }

    private fun configureSearchBar() {
        binding.lifeSearchCancel.setOnClickListener {
            finish()
        }
        binding.lifeSearchClear.setOnClickListener {
            // Clearing the text goes through the watcher, which hides the clear button and reports
            // the empty keyword to the ViewModel.
            binding.lifeSearchInput.setText("")
        }
        binding.lifeSearchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                val keyword = s?.toString().orEmpty()
                binding.lifeSearchClear.isVisible = keyword.isNotBlank()
                viewModel.onKeywordChanged(keyword)
            }
        })
        // Only the IME search action is consumed; returning false for other actions leaves them to
        // the default handling.
        binding.lifeSearchInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitKeywordSearch(binding.lifeSearchInput.text?.toString().orEmpty())
                true
            } else {
                false
            }
        }
        binding.lifeSearchDeleteHistory.setOnClickListener {
            confirmClearHistory()
        }
    }

    private fun configureKeywordLists() {
        binding.lifeSearchHistoryList.apply {
            adapter = historyAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            itemAnimator = null
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        binding.lifeSearchRecommendList.apply {
            adapter = recommendAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            itemAnimator = null
            overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    private fun configureResultList() {
        binding.lifeSearchResultList.apply {
            adapter = resultAdapter
            layoutManager = SafeStaggeredGridLayoutManager(FEED_SPAN_COUNT, LinearLayoutManager.VERTICAL)
            itemAnimator = null
            addItemDecoration(resultSpacingDecoration)
            addOnScrollListener(loadMoreScrollListener)
            // The column width depends on the measured list width, so it is recomputed on every
            // layout change, such as a rotation or the list first becoming visible.
            addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                updateResultColumnWidth(view.width)
            }
        }
        // On the first call the width is usually still 0, and updateResultColumnWidth returns
        // early until the layout listener fires.
        updateResultColumnWidth(binding.lifeSearchResultList.width)
    }

    private fun configureRefresh() {
        binding.lifeSearchRefreshLayout.setColorSchemeResources(R.color.life_primary)
        // A pull-to-refresh and the retry button both go to the same retry call.
        binding.lifeSearchRefreshLayout.setOnRefreshListener {
            viewModel.retry()
        }
        binding.lifeSearchStateRetry.setOnClickListener {
            viewModel.retry()
        }
    }

    private fun collectViewModel() {
        lifecycleScope.launch {
            // Both flows are collected only while the activity is at least STARTED and are
            // cancelled when it stops, so effects are not handled in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collect { state -> render(state) }
                }
                launch {
                    viewModel.effect.collect { effect -> handleEffect(effect) }
                }
            }
        }
    }

    private fun render(state: LifeSearchUiState) {
        binding.lifeSearchRefreshLayout.isVisible = state.isSearchMode
        // The keyword suggestions and the result area are mutually exclusive, and isSearchMode
        // picks which one is shown.
        binding.lifeSearchKeywordContainer.isVisible = !state.isSearchMode
        binding.lifeSearchRefreshLayout.isRefreshing = state.isLoading

        // History is stored as plain strings, so each entry is wrapped as a keyword whose title
        // and search text are the same.
        historyAdapter.submit(
            state.historyKeywords.map { keyword -> LifeSearchKeyword(title = keyword, keyword = keyword) }
        )
        recommendAdapter.submit(state.recommendKeywords)
        resultAdapter.submit(state.resultItems)

        binding.lifeSearchHistorySection.isVisible = state.historyKeywords.isNotEmpty()
        binding.lifeSearchRecommendSection.isVisible = state.recommendKeywords.isNotEmpty()

        // The state panel appears only for a settled search with no results. errorMessage then
        // picks the failure text and the retry button, and otherwise the empty-result text is
        // shown.
        val stateVisible = state.isSearchMode && !state.isLoading && state.resultItems.isEmpty()
        binding.lifeSearchStateContainer.isVisible = stateVisible
        val hasError = state.errorMessage != null
        binding.lifeSearchStateText.setText(
            if (hasError) R.string.life_load_failed else R.string.life_search_empty_result
        )
        binding.lifeSearchStateRetry.isVisible = hasError

        // Posted so the width is read after any visibility change above has been laid out.
        binding.lifeSearchResultList.post {
            updateResultColumnWidth(binding.lifeSearchResultList.width)
        }
    }

    private fun handleEffect(effect: LifeSearchEffect) {
        when (effect) {
            is LifeSearchEffect.OpenFeed -> openFeed(effect.item)
            is LifeSearchEffect.ShowMessage -> {
                Toast.makeText(this, effect.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Trims the keyword and, if it is not blank, writes it back into the input with the cursor at
     * the end. It then saves it to history and reloads the list into the ViewModel. Setting the
     * text fires the watcher, so onKeywordChanged runs before search. A blank keyword skips all of
     * this but is still passed to search.
     */
    private fun submitKeywordSearch(keyword: String) {
        val normalized = keyword.trim()
        if (normalized.isNotBlank()) {
            binding.lifeSearchInput.setText(normalized)
            binding.lifeSearchInput.setSelection(binding.lifeSearchInput.text?.length ?: 0)
            saveSearchHistory(normalized)
            // The history is reloaded from preferences rather than built in memory, so the
            // ViewModel sees exactly the deduplicated, capped list that was stored.
            viewModel.replaceHistory(loadSearchHistory())
            hideInput()
        }
        viewModel.search(normalized)
    }

    private fun openFeed(item: LifeFeedItem) {
        // Content type to detail page route; types 1 and 2 map crosswise.
        val pageRoute = when (item.contentType) {
            1 -> 2
            2 -> 1
            3 -> 3
            4 -> 4
            else -> {
                showDetailUnavailable()
                return
            }
        }
        // The router is resolved on every call. A missing router, an unmapped content type and a
        // rejected dispatch all end in the same toast.
        val opsRouter = Aster.resolve(OpsRouter::class.java)
        if (opsRouter == null) {
            showDetailUnavailable()
            return
        }
        val intent = OpsRouteRequest(
            jumpType = pageRoute,
            jumpTarget = item.targetId.toString(),
            nativeContentExtras = LifeContentDetailSourceExtras.fromSearch()
        )
        if (!opsRouter.dispatch(context = this, request = intent)) {
            showDetailUnavailable()
        }
    }

    private fun confirmClearHistory() {
        AlertDialog.Builder(this)
            .setMessage(R.string.life_search_clear_history_message)
            .setNegativeButton(R.string.life_search_clear_history_cancel, null)
            .setPositiveButton(R.string.life_search_clear_history_confirm) { _, _ ->
                searchHistoryPrefs.edit().remove(SEARCH_HISTORY_KEY).apply()
                viewModel.replaceHistory(emptyList())
            }
            .show()
    }

    private fun focusInput() {
        // Posted so focus and the keyboard request run after the input is attached to the window;
        // SHOW_IMPLICIT leaves the final choice to the input method.
        binding.lifeSearchInput.post {
            binding.lifeSearchInput.requestFocus()
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                ?: return@post
            inputMethodManager.showSoftInput(binding.lifeSearchInput, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun hideInput() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
            ?: return
        inputMethodManager.hideSoftInputFromWindow(binding.lifeSearchInput.windowToken, 0)
    }

    /**
     * Splits the stored string on newlines, trims each entry, drops empty ones, keeps the first
     * occurrence of any duplicate, and caps the result at MAX_HISTORY_COUNT. A missing key gives
     * an empty list.
     */
    private fun loadSearchHistory(): List<String> {
        return searchHistoryPrefs.getString(SEARCH_HISTORY_KEY, null)
            .orEmpty()
            .split(SEARCH_HISTORY_SEPARATOR)
            .map { keyword -> keyword.trim() }
            .filter { keyword -> keyword.isNotEmpty() }
            .distinct()
            .take(MAX_HISTORY_COUNT)
    }

    /**
     * Prepends the new keyword, so distinct moves an existing copy to the front. Saving "c" over
     * [a, b, c] gives [c, a, b], and an eleventh entry falls off the end.
     */
    private fun saveSearchHistory(keyword: String) {
        val updatedHistory = listOf(keyword)
            .plus(loadSearchHistory())
            .map { item -> item.trim() }
            .filter { item -> item.isNotEmpty() }
            .distinct()
            .take(MAX_HISTORY_COUNT)
        searchHistoryPrefs.edit()
            .putString(SEARCH_HISTORY_KEY, updatedHistory.joinToString(SEARCH_HISTORY_SEPARATOR.toString()))
            .apply()
    }

    private fun updateResultColumnWidth(recyclerViewWidthPx: Int) {
        if (recyclerViewWidthPx <= 0) {
            return
        }
        val horizontalPadding = binding.lifeSearchResultList.paddingLeft + binding.lifeSearchResultList.paddingRight
        val columnGap = resources.getDimensionPixelSize(R.dimen.life_feed_gap)
        // Example: a width of 1080 with padding of 24 + 24 and a gap of 24 gives (1080 - 48 - 24)
        // / 2 = 504 px. Integer division drops any odd remainder.
        val columnWidth = (recyclerViewWidthPx - horizontalPadding - columnGap) / FEED_SPAN_COUNT
        resultAdapter.updateColumnWidthPx(columnWidth)
    }

    private fun showDetailUnavailable() {
        Toast.makeText(this, R.string.life_detail_unavailable, Toast.LENGTH_SHORT).show()
    }

    /**
     * Splits one gap between the two columns. With a gap of 25, halfGap is 12 and remainGap is 13,
     * so the left column gets 13 on its right and the right column gets 12 on its left, which adds
     * up to 25 with no outer margins.
     */
    private inner class ResultSpacingDecoration : RecyclerView.ItemDecoration() {
        private val gapPx by lazy {
            resources.getDimensionPixelSize(R.dimen.life_feed_gap)
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Views with no adapter position get no offset.
            if (parent.getChildAdapterPosition(view) == RecyclerView.NO_POSITION) {
                outRect.setEmpty()
                return
            }
            val layoutParams = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams
            // Views without staggered layout params are treated as the left column.
            val spanIndex = layoutParams?.spanIndex ?: 0
            val halfGap = gapPx / 2
            val remainGap = gapPx - halfGap
            if (spanIndex == 0) {
                outRect.set(0, 0, remainGap, 0)
            } else {
                outRect.set(halfGap, 0, 0, 0)
            }
        }
    }

    private companion object {
        const val SEARCH_HISTORY_PREFS = "life_search"
        const val SEARCH_HISTORY_KEY = "life_search_history"
        /**
         * A keyword containing a newline would be read back as separate entries.
         */
        const val SEARCH_HISTORY_SEPARATOR = '\n'
        const val MAX_HISTORY_COUNT = 10
        const val LOAD_MORE_THRESHOLD = 4
        const val FEED_SPAN_COUNT = 2
    }
}
