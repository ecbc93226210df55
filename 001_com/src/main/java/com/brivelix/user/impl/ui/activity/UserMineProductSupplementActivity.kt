/*
 * Shows a paged, pull-to-refresh list of products fetched from
 * UserMineProductSupplementRepository, each row with cover images, prices, sale state and, for
 * seckill products, a countdown. onCreate wires the back and refresh actions, sets up the list
 * with a scroll listener and loads page one; scrolling down near the end calls loadMore for the
 * next page. Both loads run in lifecycleScope, fill the activity's items list and push a copy into
 * ProductAdapter, while currentPage, hasMore, isLoading and loadJob stop a second page load from
 * starting while one is in flight and let a refresh replace an older load. Row holders own their
 * countdown coroutines, which are cancelled on rebind, on recycling and by release in onDestroy.
 */
package com.brivelix.user.impl.ui.activity

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.common.function.loadMedia
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.ActivityUserMineProductSupplementBinding
import com.brivelix.user.impl.databinding.ItemUserMineProductCoverBinding
import com.brivelix.user.impl.databinding.ItemUserMineProductSupplementBinding
import com.brivelix.user.impl.model.domain.UserMineProduct
import com.brivelix.user.impl.repository.UserMineProductSupplementRepository
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.cookie.WebCookieInjectionPolicy
import com.brivelix.web.ui.activity.BrivelixWebActivity
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserMineProductSupplementActivity : AppCompatActivity() {
    private lateinit var binding: ActivityUserMineProductSupplementBinding
    private val repository = UserMineProductSupplementRepository()
    /**
     * The adapter gets the activity's lifecycleScope, so row countdowns launched through it also
     * end when the activity is destroyed, even if release were skipped.
     */
    private val adapter = ProductAdapter(lifecycleScope, ::openProductDetail)
    /**
     * The list of every page loaded so far; the adapter only ever receives a copy made with
     * toList, so later appends here do not change what the adapter is showing until the next
     * submitList.
     */
    private val items = mutableListOf<UserMineProduct>()

    /**
     * Page number of the last page that actually returned items; loadMore requests currentPage + 1
     * and only advances this when that page is non-empty.
     */
    private var currentPage = FIRST_PAGE
    private var hasMore = false
    /**
     * Set before a load starts and cleared in its finally block; maybeLoadMore checks it so scroll
     * events do not start a second page load while one is running.
     */
    private var isLoading = false
    /**
     * Holds the most recent load; the finally blocks compare against it so that a superseded load
     * does not clear the loading state of the newer one.
     */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserMineSystemBars.applySecondaryPage(this)
        binding = ActivityUserMineProductSupplementBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindActions()
        configureList()
        loadFirstPage()
    }

    override fun onDestroy() {
        // Cancel the pending load and every row countdown before the view hierarchy goes away,
        // then detach the adapter from the RecyclerView.
        loadJob?.cancel()
        adapter.release()
        binding.userProductSupplementList.adapter = null
        super.onDestroy()
    }

    private fun bindActions() {
        binding.userProductSupplementBack.setOnClickListener { finish() }
        // A pull-to-refresh restarts from page one and cancels any page load still running.
        binding.userProductSupplementRefresh.setOnRefreshListener { loadFirstPage() }
    }

    private fun configureList() {
        binding.userProductSupplementList.layoutManager = LinearLayoutManager(this)
        binding.userProductSupplementList.adapter = adapter
        binding.userProductSupplementList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can request more; scrolling up or a layout pass with dy of
                // 0 returns early.
                if (dy <= 0) return
                maybeLoadMore()
            }
        })
    }

    private fun loadFirstPage() {
        // Cancelling first means a slower earlier request cannot later overwrite the list with
        // stale data.
        loadJob?.cancel()
        currentPage = FIRST_PAGE
        hasMore = false
        isLoading = true
        binding.userProductSupplementRefresh.isRefreshing = true
        // The empty view stays hidden while loading and is shown again by renderState only if the
        // result leaves items empty.
        binding.userProductSupplementEmpty.root.isVisible = false
        loadJob = lifecycleScope.launch {
            // The coroutine captures its own Job so the finally block can tell whether it is still
            // the latest load.
            val currentJob = coroutineContext[Job] ?: return@launch
            try {
                val data = repository.loadProductPage(FIRST_PAGE, PAGE_SIZE)
                // Items are cleared only after the request succeeds, so a failed refresh keeps the
                // rows already on screen.
                items.clear()
                items += data.items
                adapter.submitList(items.toList())
                hasMore = data.hasMore
                renderState()
            } catch (cancel: CancellationException) {
                // Cancellation is rethrown so a cancelled load is not reported as a failure by the
                // general handler below.
                throw cancel
            } catch (_: Exception) {
                renderState()
                showMessage(R.string.user_mine_product_supplement_load_failed)
            } finally {
                // Only the most recent load resets the loading state.
                if (loadJob === currentJob) {
                    isLoading = false
                    binding.userProductSupplementRefresh.isRefreshing = false
                }
            }
        }
    }

    /**
     * Loads the next page when the last visible position comes within LOAD_MORE_THRESHOLD of the
     * end. Example: 8 children shown from first position 10 gives 18, and with 20 items the limit
     * is 16, so 18 >= 16 triggers loadMore.
     */
    private fun maybeLoadMore() {
        if (isLoading || !hasMore) return
        val layoutManager = binding.userProductSupplementList.layoutManager as? LinearLayoutManager ?: return
        val visibleCount = layoutManager.childCount + layoutManager.findFirstVisibleItemPosition()
        if (visibleCount >= layoutManager.itemCount - LOAD_MORE_THRESHOLD) {
            loadMore()
        }
    }

    private fun loadMore() {
        isLoading = true
        val targetPage = currentPage + 1
        loadJob = lifecycleScope.launch {
            val currentJob = coroutineContext[Job] ?: return@launch
            try {
                val data = repository.loadProductPage(targetPage, PAGE_SIZE)
                // An empty page leaves currentPage unchanged but still takes hasMore from the
                // response, so a false value stops further requests.
                if (data.items.isEmpty()) {
                    showMessage(R.string.user_mine_product_supplement_no_more_data)
                } else {
                    items += data.items
                    adapter.submitList(items.toList())
                    currentPage = targetPage
                }
                hasMore = data.hasMore
                renderState()
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (_: Exception) {
                // On failure hasMore and currentPage are left as they were, so the next downward
                // scroll tries the same page again.
                showMessage(R.string.user_mine_product_supplement_load_failed)
            } finally {
                // Unlike loadFirstPage, this never touches the refresh indicator.
                if (loadJob === currentJob) isLoading = false
            }
        }
    }

    private fun renderState() {
        binding.userProductSupplementEmpty.root.isVisible = items.isEmpty()
    }

    private fun openProductDetail(product: UserMineProduct) {
        val productId = product.id
        // Without an id there is no detail path to build, so the user gets the failure message
        // instead.
        if (productId == null) {
            showMessage(R.string.user_mine_product_detail_open_failed)
            return
        }
        // Any exception thrown while starting the web activity is turned into the same failure
        // message instead of crashing.
        runCatching {
            BrivelixWebActivity.enter(
                this,
                PRODUCT_DETAIL_PATH + productId,
                authMode = WebAuthMode.TENANT,
                cookieInjectionPolicy = WebCookieInjectionPolicy.DEFAULT
            )
        }.onFailure {
            showMessage(R.string.user_mine_product_detail_open_failed)
        }
    }

    private fun showMessage(messageRes: Int) {
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show()
    }

    private class ProductAdapter(
        private val scope: LifecycleCoroutineScope,
        private val onProductClick: (UserMineProduct) -> Unit
    ) : RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {
        private val items = mutableListOf<UserMineProduct>()
        /**
         * Holders bound since their last recycle; release uses this set to cancel countdowns that
         * onViewRecycled will not reach once the adapter is detached.
         */
        private val activeHolders = mutableSetOf<ProductViewHolder>()

        fun submitList(data: List<UserMineProduct>) {
            items.clear()
            items += data
            // The whole list is redrawn on each submit, so each visible holder is rebound and
            // restarts its countdown.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
            val binding = ItemUserMineProductSupplementBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ProductViewHolder(binding, scope, onProductClick)
        }

        override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
            activeHolders += holder
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        override fun onViewRecycled(holder: ProductViewHolder) {
            holder.clear()
            activeHolders -= holder
            super.onViewRecycled(holder)
        }

        fun release() {
            activeHolders.forEach { it.clear() }
            activeHolders.clear()
        }

        class ProductViewHolder(
            private val binding: ItemUserMineProductSupplementBinding,
            private val scope: LifecycleCoroutineScope,
            private val onProductClick: (UserMineProduct) -> Unit
        ) : RecyclerView.ViewHolder(binding.root) {
            private var coverAdapter: ProductCoverAdapter? = null
            private var countdownJob: Job? = null

            fun bind(product: UserMineProduct) {
                // Cancels any countdown left from the product this holder showed before, since
                // holders are reused across positions.
                clear()
                binding.root.setOnClickListener { onProductClick(product) }
                binding.userProductBuyNow.setOnClickListener { onProductClick(product) }
                bindImages(product.imageUrls)
                bindSeckill(product)
                binding.userProductName.text = product.name
                binding.userProductKeyword.isVisible = !product.keyword.isNullOrBlank()
                // Both the ASCII comma and the full-width comma are shown as " | " separators.
                binding.userProductKeyword.text = product.keyword.orEmpty()
                    .replace(",", " | ")
                    .replace("，", " | ")
                binding.userProductPrice.text = formatPrice(product.price)
                binding.userProductMarketPrice.text = marketPriceText(product.marketPrice)
                // OR-ing the strike-through flag is idempotent, so rebinding the same view does
                // not change it further.
                binding.userProductMarketPrice.paintFlags =
                    binding.userProductMarketPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                // Off-sale products show both the sold-out label and the off-shelf mask.
                binding.userProductSoldOut.isVisible = !product.onSale
                binding.userProductOffShelfMask.isVisible = !product.onSale
            }

            private fun marketPriceText(price: Int?): String {
                return itemView.context.getString(
                    R.string.user_mine_product_market_price_format,
                    formatPrice(price)
                )
            }

            private fun bindImages(imageUrls: List<String>) {
                if (imageUrls.isEmpty()) {
                    binding.userProductImageList.isVisible = false
                    return
                }
                binding.userProductImageList.isVisible = true
                // The cover adapter and its horizontal layout manager are created on first use and
                // reused on later binds of this holder.
                val adapter = coverAdapter ?: ProductCoverAdapter().also {
                    coverAdapter = it
                    binding.userProductImageList.layoutManager = object : LinearLayoutManager(
                        itemView.context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    ) {
                        // The horizontal cover row reports that it cannot scroll vertically,
                        // leaving vertical drags to the outer product list.
                        override fun canScrollVertically(): Boolean = false
                    }
                    binding.userProductImageList.adapter = it
                }
                adapter.submitList(imageUrls)
            }

            private fun bindSeckill(product: UserMineProduct) {
                if (!product.seckill) {
                    binding.userProductCountLayout.isVisible = false
                    binding.userProductCountdown.isVisible = false
                    return
                }
                binding.userProductCountLayout.isVisible = true
                // The countdown text is shown only while the product is on sale; off-sale seckill
                // rows keep the stock and sold-percent display.
                binding.userProductCountdown.isVisible = product.onSale
                binding.userProductCountProgress.progress = product.soldPercent
                binding.userProductCountPercent.text = itemView.context.getString(
                    R.string.user_mine_product_count_percent_format,
                    product.soldPercent
                )
                binding.userProductCountRemain.text = itemView.context.getString(
                    R.string.user_mine_product_count_remain_format,
                    (product.stock ?: 0).coerceAtLeast(0)
                )
                // A missing end time becomes 0, which the countdown treats as already past, so it
                // shows the end text once and stops.
                if (product.onSale) startCountdown(product.expectSaleDownTime ?: 0L)
            }

            private fun startCountdown(endTimeMillis: Long) {
                countdownJob?.cancel()
                countdownJob = scope.launch {
                    while (true) {
                        // Remaining whole seconds until endTimeMillis, clamped at 0 once the time
                        // has passed.
                        val seconds = ((endTimeMillis - System.currentTimeMillis()) / MILLIS_PER_SECOND).coerceAtLeast(0)
                        binding.userProductCountdown.text = if (seconds <= 0) {
                            itemView.context.getString(R.string.user_mine_product_countdown_end)
                        } else {
                            itemView.context.getString(
                                R.string.user_mine_product_countdown_format,
                                formatDuration(seconds)
                            )
                        }
                        // The loop stops after writing the end text; otherwise it refreshes the
                        // text about once a second.
                        if (seconds <= 0) break
                        delay(MILLIS_PER_SECOND)
                    }
                }
            }

            /**
             * Converts a price in hundredths to a decimal string with trailing zero decimals
             * dropped: 1200 gives "12", 1250 gives "12.5" and 1234 gives "12.34"; null gives the
             * empty-price string.
             */
            private fun formatPrice(value: Int?): String {
                if (value == null) {
                    return itemView.context.getString(R.string.user_mine_product_supplement_price_empty)
                }
                val yuan = value / 100.0
                val fractionDigits = when {
                    value % 100 == 0 -> 0
                    value % 10 == 0 -> 1
                    else -> 2
                }
                return when (fractionDigits) {
                    0 -> String.format(Locale.US, "%.0f", yuan)
                    1 -> String.format(Locale.US, "%.1f", yuan)
                    else -> String.format(Locale.US, "%.2f", yuan)
                }
            }

            /**
             * Formats seconds as hours, minutes and seconds, each padded to two digits: 3725 gives
             * "01:02:05". Hours are not capped, so 100 hours gives "100:00:00".
             */
            private fun formatDuration(totalSeconds: Long): String {
                val hours = totalSeconds / SECONDS_PER_HOUR
                val minutes = (totalSeconds % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE
                val seconds = totalSeconds % SECONDS_PER_MINUTE
                return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
            }

            /**
             * Called on rebind, on recycling and from release; safe to call repeatedly because the
             * job is cancelled and then dropped.
             */
            fun clear() {
                countdownJob?.cancel()
                countdownJob = null
            }
        }

        private class ProductCoverAdapter : RecyclerView.Adapter<ProductCoverAdapter.CoverViewHolder>() {
            private val items = mutableListOf<String>()

            fun submitList(data: List<String>) {
                items.clear()
                items += data
                notifyDataSetChanged()
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoverViewHolder {
                val binding = ItemUserMineProductCoverBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                // Every cover is a square of the computed size, with a start margin in front of
                // each image.
                val coverSize = resolveCoverSize(parent)
                binding.root.layoutParams = RecyclerView.LayoutParams(coverSize, coverSize).apply {
                    marginStart = parent.toPx(COVER_IMAGE_SPACE_DP)
                }
                return CoverViewHolder(binding)
            }

            override fun onBindViewHolder(holder: CoverViewHolder, position: Int) {
                holder.bind(items[position])
            }

            override fun getItemCount(): Int = items.size

            /**
             * Splits the screen width, minus the card margins on both sides and the extra spacing,
             * by COVER_IMAGE_COUNT; if a share would exceed the maximum size, the fallback size is
             * used. Example at density 2 and 1080 px width: 1080 - 48 - 64 = 968, 968 / 3 = 322,
             * which is above 300, so the result is 216.
             */
            private fun resolveCoverSize(view: View): Int {
                val cardHorizontalPadding = view.toPx(CARD_HORIZONTAL_MARGIN_DP) * 2
                val spaceWidth =
                    view.toPx(COVER_IMAGE_EXTRA_SPACE_DP)
                val availableWidth =
                    view.resources.displayMetrics.widthPixels - cardHorizontalPadding - spaceWidth
                val fourImageSize = availableWidth / COVER_IMAGE_COUNT
                return if (fourImageSize > view.toPx(MAX_COVER_IMAGE_SIZE_DP)) {
                    view.toPx(FALLBACK_COVER_IMAGE_SIZE_DP)
                } else {
                    fourImageSize
                }
            }

            /**
             * Converts dp to px rounding to nearest, by adding 0.5 before truncating: 12 dp at
             * density 2.625 is 31.5 + 0.5 = 32 px.
             */
            private fun View.toPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

            class CoverViewHolder(
                private val binding: ItemUserMineProductCoverBinding
            ) : RecyclerView.ViewHolder(binding.root) {
                fun bind(url: String) {
                    binding.userProductCoverImage.loadMedia(url)
                }
            }
        }
    }

    private companion object {
        private const val FIRST_PAGE = 1
        private const val PAGE_SIZE = 20
        /**
         * Number of items before the end of the list at which the next page is requested.
         */
        private const val LOAD_MORE_THRESHOLD = 4
        private const val MILLIS_PER_SECOND = 1000L
        private const val SECONDS_PER_HOUR = 3600L
        private const val SECONDS_PER_MINUTE = 60L
        private const val COVER_IMAGE_COUNT = 3
        private const val CARD_HORIZONTAL_MARGIN_DP = 12
        private const val COVER_IMAGE_SPACE_DP = 8
        private const val COVER_IMAGE_EXTRA_SPACE_DP = 32
        private const val MAX_COVER_IMAGE_SIZE_DP = 150
        private const val FALLBACK_COVER_IMAGE_SIZE_DP = 108
        /**
         * The product id is appended directly to this path when opening the detail page.
         */
        private const val PRODUCT_DETAIL_PATH = "/pages/type/productDetails?id="
    }
}
