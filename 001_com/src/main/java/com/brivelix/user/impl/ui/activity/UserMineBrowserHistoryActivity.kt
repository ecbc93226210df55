/*
 * Shows the browse history as a two-column grid, loaded page by page from UserMineRemoteRepository
 * and filtered by a content-type tab, where null means all types. Tab clicks go through
 * selectFilter, which clears the list and calls loadFirstPage. Scrolling down calls maybeLoadMore,
 * which calls loadMore once the visible rows come near the end of the list. Both loaders share
 * items, currentPage, hasMore, isLoading and loadJob, and each drops its result if selectedFilter
 * changed while it ran. Tapping a card passes its target to openContentDetail, which routes
 * through Aster by type and shows a toast if there is no target or navigation fails.
 */
package com.brivelix.user.impl.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.aster.runtime.Aster
import com.brivelix.aster.runtime.Postcard
import com.brivelix.common.function.loadMedia
import com.brivelix.kit.recyclerview.decoration.ItemSpaceDecoration
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.ActivityUserMineBrowserHistoryBinding
import com.brivelix.user.impl.databinding.ItemUserMineHistoryContentCardBinding
import com.brivelix.user.impl.model.domain.UserMineContent
import com.brivelix.user.impl.model.domain.UserMineContentTarget
import com.brivelix.user.impl.model.domain.UserMineContentTargetType
import com.brivelix.user.impl.repository.UserMineRemoteRepository
import com.brivelix.user.impl.repository.UserMineRepository
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** 浏览历史页面，支持按内容类型筛选并分页加载。 */
class UserMineBrowserHistoryActivity : AppCompatActivity() {
    private lateinit var binding: ActivityUserMineBrowserHistoryBinding

    private val repository: UserMineRepository = UserMineRemoteRepository()

    /**
     * Holds the most recently launched load coroutine; the finally blocks compare against it so
     * that only the latest load clears isLoading.
     */
    private var loadJob: Job? = null

    // null 表示“全部”
    private var selectedFilter: UserMineContentTargetType? = null

    private val adapter = BrowserHistoryAdapter(::openContentDetail)

    /**
     * Pages accumulated for the current filter; the adapter always receives a copy made with
     * toList, so later changes here don't alter the adapter's list.
     */
    private val items = mutableListOf<UserMineContent>()

    /**
     * Advances only after a page has arrived, so a page that fails or is discarded is requested
     * again on the next scroll.
     */
    private var currentPage = FIRST_PAGE

    /**
     * Stays false until the first page reports otherwise, so scrolling cannot trigger loadMore
     * before page one has loaded.
     */
    private var hasMore = false

    /**
     * Blocks maybeLoadMore while any request is running, which keeps loadMore from firing again on
     * every scroll event.
     */
    private var isLoading = false

    /**
     * Binding must be inflated before bindActions and configureList use it; selectFilter(null)
     * then starts the first load with the All tab selected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserMineSystemBars.applySecondaryPage(this)
        binding = ActivityUserMineBrowserHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindActions()
        configureList()
        selectFilter(null)
    }

    private fun bindActions() = with(binding) {
        userBrowserHistoryBack.setOnClickListener { finish() }
        userBrowserHistoryTabAll.setOnClickListener { selectFilter(null) }
        userBrowserHistoryTabCourse.setOnClickListener { selectFilter(UserMineContentTargetType.COURSE) }
        userBrowserHistoryTabArticle.setOnClickListener { selectFilter(UserMineContentTargetType.ARTICLE) }
        userBrowserHistoryTabVideo.setOnClickListener { selectFilter(UserMineContentTargetType.VIDEO) }
    }

    /**
     * Converts the dp spacing constants to pixels with the screen density; for example, at density
     * 3.0 the row and column spaces become 30 px and 24 px.
     */
    private fun configureList() = with(binding) {
        val spanCount = BROWSER_HISTORY_SPAN_COUNT
        val view = userBrowserHistoryList
        val density = resources.displayMetrics.density
        view.layoutManager = GridLayoutManager(this@UserMineBrowserHistoryActivity, spanCount)
        view.addItemDecoration(
            ItemSpaceDecoration(
                (BROWSER_HISTORY_ROW_SPACE_DP * density).roundToInt(),
                (BROWSER_HISTORY_COLUMN_SPACE_DP * density).roundToInt()
            )
        )
        view.adapter = adapter
        view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can bring the end of the list closer, so upward scrolls
                // and horizontal-only scrolls are ignored.
                if (dy <= 0) {
                    return
                }
                maybeLoadMore()
            }
        })
    }

    private fun selectFilter(filter: UserMineContentTargetType?) {
        // Tapping the current tab again while its load is still running does nothing; once that
        // load has finished, the same tap clears the list and reloads it.
        if (selectedFilter == filter && loadJob?.isActive == true) {
            return
        }
        selectedFilter = filter
        items.clear()
        adapter.submitList(emptyList())
        renderSelectedFilter()
        loadFirstPage(filter)
    }

    /**
     * The previous job is cancelled and the paging state is reset before launching, so a cancelled
     * load can't append its page to the new filter's list.
     */
    private fun loadFirstPage(filter: UserMineContentTargetType?) {
        loadJob?.cancel()
        currentPage = FIRST_PAGE
        hasMore = false
        isLoading = true
        binding.userBrowserHistoryEmpty.visibility = View.GONE
        loadJob = lifecycleScope.launch {
            // Captures this coroutine's own Job so the finally block can tell whether a newer load
            // has replaced it in loadJob.
            val job = coroutineContext[Job] ?: return@launch
            try {
                val result = repository.loadWatchHistoryPage(filter, FIRST_PAGE, PAGE_SIZE)
                // Discards the result if the user switched tabs during the request.
                if (selectedFilter != filter) {
                    return@launch
                }
                items.clear()
                items.addAll(result.items)
                adapter.submitList(items.toList())
                hasMore = result.hasMore
                renderListState()
            } finally {
                // Only the latest load may clear isLoading; an older, cancelled load finishing
                // late must not let maybeLoadMore start while the newer load is still running.
                if (loadJob === job) {
                    isLoading = false
                }
            }
        }
    }

    private fun maybeLoadMore() {
        if (isLoading || !hasMore) {
            return
        }
        val layoutManager = binding.userBrowserHistoryList.layoutManager as? GridLayoutManager ?: return
        val visibleCount = layoutManager.childCount
        val totalCount = layoutManager.itemCount
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        // Example: with 6 children showing from position 12 out of 20 items, 6 + 12 = 18 is at
        // least 20 − 4 = 16, so the next page is requested.
        if (visibleCount + firstVisible >= totalCount - LOAD_MORE_THRESHOLD) {
            loadMore()
        }
    }

    /**
     * Callers reach this only through maybeLoadMore, which has already checked isLoading and
     * hasMore. The filter and page number are captured before launching so that the later checks
     * compare against the values used for the request.
     */
    private fun loadMore() {
        isLoading = true
        val nextPage = currentPage + 1
        val filter = selectedFilter
        loadJob = lifecycleScope.launch {
            val job = coroutineContext[Job] ?: return@launch
            try {
                val result = repository.loadWatchHistoryPage(filter, nextPage, PAGE_SIZE)
                if (selectedFilter != filter) {
                    return@launch
                }
                // New items are appended after the earlier pages, and the whole list is then
                // handed to the adapter again.
                items.addAll(result.items)
                adapter.submitList(items.toList())
                currentPage = nextPage
                hasMore = result.hasMore
                renderListState()
            } finally {
                if (loadJob === job) {
                    isLoading = false
                }
            }
        }
    }

    private fun renderSelectedFilter() = with(binding) {
        renderTab(userBrowserHistoryTabAll, selectedFilter == null)
        renderTab(userBrowserHistoryTabCourse, selectedFilter == UserMineContentTargetType.COURSE)
        renderTab(userBrowserHistoryTabArticle, selectedFilter == UserMineContentTargetType.ARTICLE)
        renderTab(userBrowserHistoryTabVideo, selectedFilter == UserMineContentTargetType.VIDEO)
    }

    private fun renderTab(tab: TextView, selected: Boolean) {
        tab.isSelected = selected
        tab.setTextColor(getColor(if (selected) R.color.user_mine_brand else R.color.user_mine_text_secondary))
    }

    /**
     * The empty view is shown only after a load has returned zero items; loadFirstPage hides it
     * while a request is running.
     */
    private fun renderListState() = with(binding) {
        userBrowserHistoryEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openContentDetail(target: UserMineContentTarget?) {
        if (target == null) {
            showOpenFailed()
            return
        }
        // Any exception thrown while building or navigating becomes false, and navigate's Boolean
        // result decides whether the failure toast appears.
        val opened = runCatching {
            when (target.type) {
                UserMineContentTargetType.COURSE -> Aster.build("/content_detail/course_detail")
                    .putLong("course_id", target.contentId)
                    .putString("content_type", "course")
                    .navigate(this)

                // Articles flagged videoArticle open the video player by article id instead of the
                // article page.
                UserMineContentTargetType.ARTICLE -> if (target.videoArticle) {
                    createVideoArticlePostcard(target.contentId).navigate(this)
                } else {
                    Aster.build("/content_detail/article_detail")
                        .putLong("article_id", target.contentId)
                        .putString("content_type", "article")
                        .navigate(this)
                }

                UserMineContentTargetType.VIDEO -> createVideoPostcard(target.contentId).navigate(this)
            }
        }.getOrDefault(false)
        if (!opened) {
            showOpenFailed()
        }
    }

    private fun createVideoPostcard(videoId: Long): Postcard {
        return Aster.build("/content_detail/video_play")
            .putLong("video_id", videoId)
            .putString("content_type", "video")
            .putString("entry_mode", "single_video")
    }

    /**
     * Uses the same video_play route as createVideoPostcard but passes article_id and the
     * video_article entry mode.
     */
    private fun createVideoArticlePostcard(articleId: Long): Postcard {
        return Aster.build("/content_detail/video_play")
            .putLong("article_id", articleId)
            .putString("content_type", "article")
            .putString("entry_mode", "video_article")
    }

    private fun showOpenFailed() {
        Toast.makeText(
            this,
            R.string.user_mine_content_open_failed,
            Toast.LENGTH_SHORT
        ).show()
    }

    private class BrowserHistoryAdapter(
        private val onItemClick: (UserMineContentTarget?) -> Unit
    ) : RecyclerView.Adapter<BrowserHistoryAdapter.ViewHolder>() {
        private val items = mutableListOf<UserMineContent>()

        /**
         * Replaces the whole list and redraws every row; the caller passes a copy, so this list is
         * separate from the activity's items.
         */
        fun submitList(data: List<UserMineContent>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemUserMineHistoryContentCardBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ViewHolder(binding, onItemClick)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        class ViewHolder(
            private val binding: ItemUserMineHistoryContentCardBinding,
            private val onItemClick: (UserMineContentTarget?) -> Unit
        ) : RecyclerView.ViewHolder(binding.root) {
            fun bind(item: UserMineContent) = with(binding) {
                userHistoryContentImage.loadMedia(item.coverUrl)
                // Shows the play badge for videos and for articles marked videoArticle; a null
                // target hides it.
                userHistoryContentPlay.visibility = if (
                    item.target?.type == UserMineContentTargetType.VIDEO ||
                    item.target?.videoArticle == true
                ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                userHistoryContentCourseTag.visibility = if (item.target?.type == UserMineContentTargetType.COURSE) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                userHistoryContentTitle.text = item.title
                userHistoryContentViews.text = item.desc
                // Hides the description line when desc is blank, so no empty row takes up space.
                userHistoryContentViews.visibility = if (item.desc.isNotBlank()) View.VISIBLE else View.GONE
                // The listener is set on each bind, so a recycled view always opens the target of
                // the item it currently shows.
                root.setOnClickListener { onItemClick(item.target) }
            }
        }
    }

    private companion object {
        const val FIRST_PAGE = 1
        const val PAGE_SIZE = 20
        /**
         * The number of items from the end at which maybeLoadMore requests the next page.
         */
        const val LOAD_MORE_THRESHOLD = 4
        const val BROWSER_HISTORY_SPAN_COUNT = 2
        const val BROWSER_HISTORY_ROW_SPACE_DP = 10
        const val BROWSER_HISTORY_COLUMN_SPACE_DP = 8
    }
}
