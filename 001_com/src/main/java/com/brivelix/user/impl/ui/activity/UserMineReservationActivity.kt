/*
 * Shows the user's live reservations under three status tabs, loads them page by page from a
 * repository, and lets the user cancel one pending reservation or all of them. Choosing a tab
 * clears the list and calls loadFirstPage. Scrolling down near the end calls loadMore for the next
 * page. Both loads write into the shared items list, pass a copy to the adapter and update
 * hasMore, while isLoading and loadJob make sure only the newest job clears the loading state.
 * Cancel actions go through runReservationAction, which on success asks the home screen to refresh
 * and reloads the first page of the current tab.
 */
package com.brivelix.user.impl.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.aster.runtime.Aster
import com.brivelix.common.function.loadMedia
import com.brivelix.home.api.HomeRefreshCapability
import com.brivelix.home.api.HomeRefreshReason
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.ActivityUserMineReservationBinding
import com.brivelix.user.impl.databinding.ItemUserMineReservationBinding
import com.brivelix.user.impl.model.domain.UserMineLiveBook
import com.brivelix.user.impl.model.domain.UserMineLiveBookStatus
import com.brivelix.user.impl.repository.UserMineRemoteRepository
import com.brivelix.user.impl.repository.UserMineRepository
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class UserMineReservationActivity : AppCompatActivity() {
  private lateinit var binding: ActivityUserMineReservationBinding

  private val repository: UserMineRepository = UserMineRemoteRepository()

  /**
   * Row clicks on actionable items come back to cancelReservation through this callback.
   */
  private val adapter: ReservationAdapter = ReservationAdapter(::cancelReservation)

  /**
   * The order here is the tab order, because onTabSelected maps a tab position to an index in this
   * list.
   */
  private val statusTabs: List<UserMineLiveBookStatus> = listOf(
    UserMineLiveBookStatus.TO_BE_AIRED,
    UserMineLiveBookStatus.HAVE_AIRED,
    UserMineLiveBookStatus.CANCELED,
  )

  /**
   * Holds every page loaded so far for currentStatus. The adapter gets a copy through toList, so
   * later appends here do not change the adapter's list in place.
   */
  private val items = mutableListOf<UserMineLiveBook>()

  private var currentStatus = UserMineLiveBookStatus.TO_BE_AIRED

  /**
   * The last page that loaded successfully. loadMore asks for currentPage + 1 and moves this
   * forward only on success.
   */
  private var currentPage = FIRST_PAGE

  /**
   * Stays false until a page reports more data, so loadMore is blocked before the first page
   * arrives.
   */
  private var hasMore = false

  private var isLoading = false

  /**
   * The most recent load job, either first page or next page. Each job compares itself to this
   * field in its finally block.
   */
  private var loadJob: Job? = null

  /**
   * Blocks a second cancel request while one is still running. It is set before the coroutine
   * starts and cleared in its finally block.
   */
  private var canceling = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    UserMineSystemBars.applySecondaryPage(this)
    binding = ActivityUserMineReservationBinding.inflate(layoutInflater)
    setContentView(binding.root)
    bindActions()
    configureList()
    configureTabs()
    // The tab listener is attached after the tabs are added, and the first load is started by this
    // call.
    selectStatus(UserMineLiveBookStatus.TO_BE_AIRED)
  }

  private fun bindActions() {
    binding.userReservationBack.setOnClickListener {
      finish()
    }
    binding.userReservationRefresh.setOnRefreshListener {
      // Pull-to-refresh reloads the current status from page 1 and cancels any load in flight.
      loadFirstPage(currentStatus)
    }
    binding.userReservationCancelAll.setOnClickListener {
      showCancelAllDialog()
    }
  }

  private fun configureList() = with(binding.userReservationList) {
    layoutManager = LinearLayoutManager(this@UserMineReservationActivity)
    adapter = this@UserMineReservationActivity.adapter
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only downward scrolls (dy > 0) can trigger paging.
        if (dy <= 0) return
        maybeLoadMore()
      }
    })
  }

  private fun configureTabs() {
    statusTabs.forEach { status ->
      binding.userReservationTabs.addTab(
        binding.userReservationTabs.newTab().setText(status.title(this)),
      )
    }
    binding.userReservationTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null position, or one outside statusTabs, falls back to TO_BE_AIRED.
        selectStatus(statusTabs.getOrElse(tab?.position ?: 0) { UserMineLiveBookStatus.TO_BE_AIRED })
      }

      override fun onTabUnselected(tab: TabLayout.Tab?) = Unit

      // Reselecting a tab does nothing, so a reload comes only from pull-to-refresh.
      override fun onTabReselected(tab: TabLayout.Tab?) = Unit
    })
  }

  private fun selectStatus(status: UserMineLiveBookStatus) {
    // Choosing the same status while a load is active is ignored. Choosing it when no load is
    // running clears the list and reloads.
    if (currentStatus == status && loadJob?.isActive == true) return
    currentStatus = status
    // The list is cleared first, so the old tab's rows do not show while the new tab loads.
    items.clear()
    adapter.submitList(emptyList())
    loadFirstPage(status)
  }

  private fun loadFirstPage(status: UserMineLiveBookStatus) {
    // Cancelling the previous job stops its results from landing in the new list. Because loadJob
    // then points at the new job, the old job's finally leaves isLoading alone.
    loadJob?.cancel()
    currentPage = FIRST_PAGE
    hasMore = false
    isLoading = true
    binding.userReservationRefresh.isRefreshing = true
    binding.userReservationEmpty.visibility = View.GONE
    loadJob = lifecycleScope.launch {
      // The coroutine keeps its own Job so the finally block can check whether it is still the
      // newest load.
      val currentJob = coroutineContext[Job] ?: return@launch
      try {
        val result = repository.loadReservations(status, FIRST_PAGE, PAGE_SIZE)
        // On a refresh the old rows stay visible until this point, and then they are replaced, not
        // appended to.
        items.clear()
        items += result.items
        adapter.submitList(items.toList())
        hasMore = result.hasMore
        renderState()
      } catch (e: CancellationException) {
        throw e
      } catch (exception: Exception) {
        // After a failure items keeps its earlier contents: empty after a tab switch, the old rows
        // after a refresh. The empty view follows from that.
        renderState()
        showMessage(R.string.user_mine_reservation_load_failed)
      } finally {
        // Only the most recent load may reset the loading state.
        if (loadJob === currentJob) {
          isLoading = false
          binding.userReservationRefresh.isRefreshing = false
        }
      }
    }
  }

  private fun maybeLoadMore() {
    if (isLoading || !hasMore) return
    val layoutManager = binding.userReservationList.layoutManager as? LinearLayoutManager ?: return
    val visibleCount = layoutManager.childCount
    val totalCount = layoutManager.itemCount
    val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
    // With LOAD_MORE_THRESHOLD 3, for example 5 visible rows starting at position 6 out of 14
    // gives 11 >= 11, so the next page is requested.
    if (visibleCount + firstVisiblePosition >= totalCount - LOAD_MORE_THRESHOLD) {
      loadMore()
    }
  }

  /**
   * This is only reached when isLoading is false, so no other load is running. The job it stores
   * can still be cancelled by a later tab switch or refresh.
   */
  private fun loadMore() {
    isLoading = true
    val targetPage = currentPage + 1
    // The status is captured at request time, so the page is fetched for the tab that was showing
    // when scrolling triggered it.
    val status = currentStatus
    loadJob = lifecycleScope.launch {
      val currentJob = coroutineContext[Job] ?: return@launch
      try {
        val result = repository.loadReservations(status, targetPage, PAGE_SIZE)
        items += result.items
        adapter.submitList(items.toList())
        currentPage = targetPage
        hasMore = result.hasMore
        renderState()
      } catch (e: CancellationException) {
        throw e
      } catch (exception: Exception) {
        // On failure currentPage and hasMore stay the same, so the next qualifying scroll asks for
        // the same page again.
        showMessage(R.string.user_mine_reservation_load_failed)
      } finally {
        // The refresh indicator is not touched here, because loadMore never turns it on.
        if (loadJob === currentJob) {
          isLoading = false
        }
      }
    }
  }

  private fun renderState() {
    val isEmpty = items.isEmpty()
    binding.userReservationEmpty.isVisible = isEmpty
    binding.userReservationEmptyText.text = getString(emptyTextRes(currentStatus))
    // Cancel-all is offered only on the pending tab, and only when it has rows.
    val canCancelAll = currentStatus == UserMineLiveBookStatus.TO_BE_AIRED && !isEmpty
    binding.userReservationCancelAll.isVisible = canCancelAll
  }

  private fun cancelReservation(item: UserMineLiveBook) {
    if (canceling) return
    val liveBookId = item.id
    // An item without an id cannot be cancelled, so the user gets a message and no request is
    // sent.
    if (liveBookId == null) {
      showMessage(R.string.user_mine_reservation_unavailable)
      return
    }
    runReservationAction {
      repository.cancelReservation(liveBookId)
    }
  }

  private fun cancelAllReservations() {
    if (canceling) return
    runReservationAction {
      repository.cancelAllReservations()
    }
  }

  /**
   * The action's Boolean decides the result: false or an exception shows the failure message, and
   * true shows success, notifies the home screen and reloads.
   */
  private fun runReservationAction(action: suspend () -> Boolean) {
    canceling = true
    lifecycleScope.launch {
      try {
        if (!action()) {
          showMessage(R.string.user_mine_reservation_cancel_failed)
          return@launch
        }
        showMessage(R.string.user_mine_reservation_cancel_success)
        notifyLiveBookChanged()
        // Reloading page 1 shows the new statuses and cancels any paging job still running.
        loadFirstPage(currentStatus)
      } catch (e: CancellationException) {
        throw e
      } catch (exception: Exception) {
        showMessage(R.string.user_mine_reservation_cancel_failed)
      } finally {
        // This runs on failure and on cancellation too, so cancel actions never stay blocked.
        canceling = false
      }
    }
  }

  private fun notifyLiveBookChanged() {
    // runCatching swallows any error from resolving or refreshing. A null from resolve means
    // nothing is notified.
    runCatching {
      Aster.resolve(HomeRefreshCapability::class.java)
        ?.requestRefresh(HomeRefreshReason.LIVE_BOOK_CHANGED)
    }
  }

  private fun showCancelAllDialog() {
    // Only the positive button sends the cancel-all request, and the negative button just closes
    // the dialog.
    AlertDialog.Builder(this)
      .setMessage(R.string.user_mine_reservation_cancel_all_message)
      .setNegativeButton(R.string.user_mine_cancel, null)
      .setPositiveButton(R.string.user_mine_reservation_cancel_all_confirm) { _, _ ->
        cancelAllReservations()
      }
      .show()
  }

  private fun showMessage(messageRes: Int) {
    Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show()
  }

  private fun UserMineLiveBookStatus.title(context: Context): String {
    return context.getString(
      when (this) {
        UserMineLiveBookStatus.TO_BE_AIRED -> R.string.user_mine_reservation_tab_to_be_aired
        UserMineLiveBookStatus.HAVE_AIRED -> R.string.user_mine_reservation_tab_have_aired
        UserMineLiveBookStatus.CANCELED -> R.string.user_mine_reservation_tab_canceled
      },
    )
  }

  private fun emptyTextRes(status: UserMineLiveBookStatus): Int {
    return when (status) {
      UserMineLiveBookStatus.TO_BE_AIRED -> R.string.user_mine_reservation_empty_to_be_aired
      UserMineLiveBookStatus.HAVE_AIRED -> R.string.user_mine_reservation_empty_have_aired
      UserMineLiveBookStatus.CANCELED -> R.string.user_mine_reservation_empty_canceled
    }
  }

  private class ReservationAdapter(
    private val onCancelClick: (UserMineLiveBook) -> Unit,
  ) : RecyclerView.Adapter<ReservationAdapter.ReservationViewHolder>() {
    private val items = mutableListOf<UserMineLiveBook>()

    /**
     * The whole contents are replaced and every row is redrawn through notifyDataSetChanged.
     */
    fun submitList(data: List<UserMineLiveBook>) {
      items.clear()
      items += data
      notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReservationViewHolder {
      val binding = ItemUserMineReservationBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false,
      )
      return ReservationViewHolder(binding, onCancelClick)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ReservationViewHolder, position: Int) {
      holder.bind(items[position])
    }

    class ReservationViewHolder(
      private val binding: ItemUserMineReservationBinding,
      private val onCancelClick: (UserMineLiveBook) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
      fun bind(item: UserMineLiveBook) {
        val context = binding.root.context
        binding.userReservationCover.loadMedia(item.coverUrl)
        binding.userReservationName.text = item.liveName
        binding.userReservationTime.text = item.liveStartTime
          .ifBlank {
            context.getString(R.string.user_mine_reservation_time_empty)
          }
        // Pending items show the cancel label, and other statuses reuse their tab titles as a
        // fixed label.
        val actionTextRes = when (item.status) {
          UserMineLiveBookStatus.TO_BE_AIRED -> R.string.user_mine_reservation_action_cancel
          UserMineLiveBookStatus.HAVE_AIRED -> R.string.user_mine_reservation_tab_have_aired
          UserMineLiveBookStatus.CANCELED -> R.string.user_mine_reservation_tab_canceled
        }
        binding.userReservationAction.text = context.getString(actionTextRes)
        binding.userReservationAction.setBackgroundResource(
          if (item.status.actionable) {
            R.drawable.user_bg_reservation_action_cancel
          } else {
            R.drawable.user_bg_reservation_action_disabled
          },
        )
        binding.userReservationAction.setTextColor(
          context.getColor(
            if (item.status.actionable) R.color.user_mine_brand else R.color.user_mine_text_secondary,
          ),
        )
        binding.userReservationAction.isEnabled = item.status.actionable
        binding.userReservationAction.setOnClickListener {
          // The listener is set for every row, so this check keeps non-actionable rows from
          // calling the callback.
          if (item.status.actionable) {
            onCancelClick(item)
          }
        }
      }
    }
  }

  private companion object {
    /**
     * Pages are numbered from 1 and hold 10 items, and paging starts when the last visible row is
     * within 3 of the end.
     */
    private const val FIRST_PAGE = 1
    private const val PAGE_SIZE = 10
    private const val LOAD_MORE_THRESHOLD = 3
  }
}
