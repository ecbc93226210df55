/*
 * Shows a paged list of the user's feedback records. onCreate wires the buttons and the
 * RecyclerView, then loads page one. Pull-to-refresh and every resume after the first reload page
 * one, while scrolling down near the end appends the next page. Both loads run in lifecycleScope
 * and share items, currentPage, hasMore, isLoading and loadJob. A first-page load cancels the
 * running job, and only the job still held in loadJob clears isLoading, so a replaced job cannot
 * unlock paging; the adapter holds its own copy of the list and routes its buttons back to
 * openFeedbackDetail.
 */
package com.brivelix.user.impl.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.ActivityUserMineFeedbackListBinding
import com.brivelix.user.impl.databinding.ItemUserMineFeedbackRecordBinding
import com.brivelix.user.impl.model.domain.UserMineFeedbackRecord
import com.brivelix.user.impl.model.domain.UserMineFeedbackStatus
import com.brivelix.user.impl.repository.UserMineFeedbackRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 我的 - 意见反馈列表页面
 * 管理记录页支持下拉刷新和滑动触底加载。
 */
internal class UserMineFeedbackListActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUserMineFeedbackListBinding
    private val repository = UserMineFeedbackRepository()
    private val adapter = FeedbackRecordAdapter(::openFeedbackDetail)
    /**
     * Accumulates records across pages; the adapter only ever receives a toList copy, so later
     * appends here never change the list it is drawing.
     */
    private val items = mutableListOf<UserMineFeedbackRecord>()

    private var currentPage = FIRST_PAGE
    private var hasMore = false
    private var isLoading = false
    /**
     * Skips the reload on the resume that directly follows onCreate, which has already started
     * page one; later resumes, such as returning from the submit or detail screens, refresh the
     * list.
     */
    private var isFirstResume = true
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserMineSystemBars.applySecondaryPage(this)
        binding = ActivityUserMineFeedbackListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindActions()
        configureList()
        loadFirstPage()
    }

    override fun onResume() {
        super.onResume()
        if (isFirstResume) {
            isFirstResume = false
            return
        }
        loadFirstPage()
    }

    private fun bindActions() {
        binding.userFeedbackListBack.setOnClickListener { finish() }
        binding.userFeedbackListRefresh.setOnRefreshListener { loadFirstPage() }
        binding.userFeedbackListAdd.setOnClickListener {
            startActivity(Intent(this, UserMineFeedbackSubmitActivity::class.java))
        }
    }

    private fun configureList() {
        binding.userFeedbackList.layoutManager = LinearLayoutManager(this)
        binding.userFeedbackList.adapter = adapter
        binding.userFeedbackList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls (positive dy) can trigger a next-page check.
                if (dy <= 0) return
                maybeLoadMore()
            }
        })
    }

    private fun loadFirstPage() {
        // Cancelling whichever job is running, first-page or load-more, stops it from writing
        // stale rows after the reset below.
        loadJob?.cancel()
        currentPage = FIRST_PAGE
        hasMore = false
        isLoading = true
        binding.userFeedbackListRefresh.isRefreshing = true
        binding.userFeedbackListEmpty.root.visibility = View.GONE
        loadJob = lifecycleScope.launch {
            // Captures this coroutine's own Job so the finally block can tell whether a newer load
            // has since replaced it in loadJob.
            val job = coroutineContext[Job] ?: return@launch
            try {
                val page = repository.loadFeedbackPage(FIRST_PAGE, PAGE_SIZE)
                // The old rows are cleared only after a successful fetch, so a failed refresh
                // leaves the previous list on screen.
                items.clear()
                items.addAll(page.items)
                adapter.submitList(items.toList())
                hasMore = page.hasMore
                renderState()
            } catch (exception: CancellationException) {
                // Rethrowing keeps a deliberate cancel out of the generic handler, which would
                // otherwise toast a load failure.
                throw exception
            } catch (_: Exception) {
                // hasMore stays false from the reset before launch, so load-more is disabled until
                // a refresh succeeds.
                renderState()
                showMessage(R.string.user_mine_feedback_load_failed)
            } finally {
                // If loadFirstPage ran again meanwhile, loadJob holds the newer job, and this
                // older one leaves the flags and spinner to it.
                if (loadJob == job) {
                    isLoading = false
                    binding.userFeedbackListRefresh.isRefreshing = false
                }
            }
        }
    }

    private fun maybeLoadMore() {
        // isLoading stops repeated scroll events from starting overlapping page requests.
        if (isLoading || !hasMore) return
        val layoutManager = binding.userFeedbackList.layoutManager as? LinearLayoutManager ?: return
        val visibleCount = layoutManager.childCount
        val totalCount = layoutManager.itemCount
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        // Example with 4 visible children and 15 items: first visible 7 gives 11 >= 12, false;
        // first visible 8 gives 12 >= 12, so loading starts once the last visible row is within
        // three of the end.
        if (visibleCount + firstVisible >= totalCount - LOAD_MORE_THRESHOLD) {
            loadMore()
        }
    }

    /**
     * Unlike loadFirstPage, this does not cancel loadJob; the isLoading check in maybeLoadMore is
     * what keeps it from overlapping another load.
     */
    private fun loadMore() {
        isLoading = true
        val nextPage = currentPage + 1
        loadJob = lifecycleScope.launch {
            val job = coroutineContext[Job] ?: return@launch
            try {
                val page = repository.loadFeedbackPage(nextPage, PAGE_SIZE)
                // An empty page leaves currentPage unchanged, so a later attempt requests the same
                // page number again; hasMore is still taken from the response.
                if (page.items.isEmpty()) {
                    showMessage(R.string.user_mine_feedback_no_more_data)
                } else {
                    items.addAll(page.items)
                    adapter.submitList(items.toList())
                    currentPage = nextPage
                }
                hasMore = page.hasMore
                renderState()
            } catch (exception: CancellationException) {
                throw exception
            } catch (_: Exception) {
                // On failure currentPage and hasMore are untouched, so the next qualifying scroll
                // retries the same page.
                showMessage(R.string.user_mine_feedback_load_failed)
            } finally {
                if (loadJob == job) {
                    isLoading = false
                }
            }
        }
    }

    private fun renderState() {
        binding.userFeedbackListEmpty.root.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun showMessage(messageRes: Int) {
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show()
    }

    /**
     * autoOpenEvaluate is true only when the call comes from the evaluate button, and it is passed
     * through to the detail screen.
     */
    private fun openFeedbackDetail(item: UserMineFeedbackRecord, autoOpenEvaluate: Boolean) {
        val feedbackId = item.id
        // A record without an id cannot be opened, so a data-error message is shown instead.
        if (feedbackId == null) {
            showMessage(R.string.user_mine_feedback_data_error)
            return
        }
        startActivity(
            UserMineFeedbackDetailActivity.createIntent(
                this,
                feedbackId,
                autoOpenEvaluate,
            ),
        )
    }

    private class FeedbackRecordAdapter(
        private val onDetailClick: (UserMineFeedbackRecord, Boolean) -> Unit,
    ) : RecyclerView.Adapter<FeedbackRecordAdapter.FeedbackRecordViewHolder>() {
        private val items = mutableListOf<UserMineFeedbackRecord>()

        /**
         * Replaces the whole list and redraws every row on each call.
         */
        fun submitList(data: List<UserMineFeedbackRecord>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedbackRecordViewHolder {
            val binding = ItemUserMineFeedbackRecordBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
            return FeedbackRecordViewHolder(binding, onDetailClick)
        }

        override fun onBindViewHolder(holder: FeedbackRecordViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        private class FeedbackRecordViewHolder(
            private val binding: ItemUserMineFeedbackRecordBinding,
            private val onDetailClick: (UserMineFeedbackRecord, Boolean) -> Unit,
        ) : RecyclerView.ViewHolder(binding.root) {

            fun bind(item: UserMineFeedbackRecord) {
                val context = binding.root.context
                binding.userFeedbackRecordTime.text = item.createTime.toFeedbackTime()
                binding.userFeedbackRecordContent.text = item.description
                binding.userFeedbackRecordStatus.setText(item.status.labelRes)
                binding.userFeedbackRecordStatus.setTextColor(context.getColor(item.status.colorRes))
                binding.userFeedbackRecordActions.visibility = View.VISIBLE
                // The evaluate button replaces the detail button only for processed records that
                // allow evaluation; every other record shows detail.
                val showEvaluate = item.status == UserMineFeedbackStatus.PROCESSED && item.allowEvaluation
                binding.userFeedbackRecordDetail.visibility = if (showEvaluate) View.GONE else View.VISIBLE
                binding.userFeedbackRecordEvaluate.visibility = if (showEvaluate) View.VISIBLE else View.GONE
                // Listeners are reassigned on every bind because holders are recycled for
                // different items.
                binding.userFeedbackRecordDetail.setOnClickListener { onDetailClick(item, false) }
                binding.userFeedbackRecordEvaluate.setOnClickListener { onDetailClick(item, true) }
            }
        }
    }

    private companion object {
        private const val FIRST_PAGE = 1
        private const val PAGE_SIZE = 10
        private const val LOAD_MORE_THRESHOLD = 3

        /**
         * Raw times below this bound are taken as seconds and multiplied by 1000: 1_700_000_000
         * becomes 1_700_000_000_000 ms, while 1_700_000_000_000 is already above the bound and is
         * used as is.
         */
        private const val SECOND_TIMESTAMP_UPPER_BOUND = 100_000_000_000L
        /**
         * SimpleDateFormat is not thread-safe, so ThreadLocal gives each thread its own instance.
         */
        private val FEEDBACK_TIME_FORMATTER = ThreadLocal.withInitial {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        }

        private fun Long?.toFeedbackTime(): String {
            // A null time renders as an empty string.
            val rawTime = this ?: return ""
            val millis = if (rawTime < SECOND_TIMESTAMP_UPPER_BOUND) rawTime * 1000L else rawTime
            return FEEDBACK_TIME_FORMATTER.get()?.format(Date(millis)).orEmpty()
        }
    }
}
