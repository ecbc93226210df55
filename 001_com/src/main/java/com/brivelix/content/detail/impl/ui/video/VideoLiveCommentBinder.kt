/*
 * Shows a list of live-comment strings in a RecyclerView laid out by VideoLiveCommentLayoutManager
 * and scrolls it sideways on a timer while the video plays. init must run first: it sizes the view
 * and installs the adapter and layout manager. render then swaps in the items, sets visibility and
 * pauses or resumes scrolling. release cancels the loop and detaches the adapter. scrollPaused and
 * scrollJob are the shared state that keeps at most one scroll loop running from this binder.
 */
package com.brivelix.content.detail.impl.ui.video

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 视频详情页实时评论队列的绑定器：样式固定，并按固定间隔横向滚动。
 */
class VideoLiveCommentBinder(
    private val recyclerView: RecyclerView,
    private val lifecycleScope: LifecycleCoroutineScope,
) {
    private val adapter = LiveCommentAdapter()
    private var scrollJob: Job? = null
    /**
     * Starts as true, so the first render that is visible and playing flips it to false and
     * launches the loop.
     */
    private var scrollPaused: Boolean = true

    fun init(heightBasePx: Int) {
        recyclerView.layoutParams = recyclerView.layoutParams.apply {
            // Height is 25% of heightBasePx, rounded and raised to at least dp(MIN_HEIGHT_DP). For
            // example, a base of 1000 px gives 250 px, which is kept only if it is not below that
            // minimum.
            this.height = (heightBasePx * LIVE_COMMENT_HEIGHT_RATIO)
                .roundToInt()
                .coerceAtLeast(recyclerView.context.dp(MIN_HEIGHT_DP))
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = VideoLiveCommentLayoutManager().apply {
            horizontalGapPx = recyclerView.context.dp(HORIZONTAL_GAP_DP)
            verticalGapPx = recyclerView.context.dp(VERTICAL_GAP_DP)
        }
        // With no item animator, the full refreshes from submit redraw without change animations.
        recyclerView.itemAnimator = null
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
    }

    fun render(comments: List<String>, enabled: Boolean, playing: Boolean) {
        val shouldShow = enabled && comments.isNotEmpty()
        // List equality compares contents, so the same strings in a new list object keep the
        // scroll position. Only changed content resubmits and jumps back to the first item.
        if (adapter.items != comments) {
            adapter.submit(comments)
            recyclerView.scrollToPosition(0)
        }
        recyclerView.visibility = if (shouldShow) View.VISIBLE else View.GONE
        // 未播放或不显示时停止滚动。
        setScrollPaused(!playing || !shouldShow)
    }

    fun release() {
        // Scrolling is stopped before the adapter is detached, so the loop doesn't keep scrolling
        // an emptied list.
        stopScroll()
        recyclerView.adapter = null
    }

    fun setScrollPaused(paused: Boolean) {
        // Returns early when the state is unchanged, so repeated render calls neither restart nor
        // re-cancel the loop.
        if (scrollPaused == paused) {
            return
        }
        scrollPaused = paused
        if (paused) {
            stopScroll()
        } else if (recyclerView.visibility == View.VISIBLE && adapter.itemCount > 0) {
            startScrollIfNeeded()
        }
    }

    private fun startScrollIfNeeded() {
        // Guards against a second concurrent loop if resumed while one is still active.
        if (scrollJob?.isActive == true) {
            return
        }
        // Every 60 ms the list moves 10 px, about 167 px per second. Because the job runs in
        // lifecycleScope, it also ends when that lifecycle ends.
        scrollJob = lifecycleScope.launch {
            while (isActive) {
                delay(SCROLL_INTERVAL_MS)
                recyclerView.smoothScrollBy(SCROLL_STEP_PX, 0)
            }
        }
    }

    private fun stopScroll() {
        // Clearing the reference lets the next start check see no active job.
        scrollJob?.cancel()
        scrollJob = null
    }

    private class LiveCommentAdapter : RecyclerView.Adapter<LiveCommentViewHolder>() {
        var items: List<String> = emptyList()
            private set

        @SuppressLint("NotifyDataSetChanged")
        fun submit(newItems: List<String>) {
            items = newItems
            // The whole list is replaced at once, so every visible item is rebound.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveCommentViewHolder {
            val context = parent.context
            val textView = TextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    context.dp(COMMENT_HEIGHT_DP),
                )
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = context.dp(COMMENT_RADIUS_DP).toFloat()
                    setColor(COMMENT_BACKGROUND_COLOR)
                }
                gravity = Gravity.CENTER
                includeFontPadding = false
                setPadding(
                    context.dp(COMMENT_HORIZONTAL_PADDING_DP),
                    0,
                    context.dp(COMMENT_HORIZONTAL_PADDING_DP),
                    0,
                )
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, COMMENT_TEXT_SIZE_SP)
                typeface = Typeface.DEFAULT
            }
            return LiveCommentViewHolder(textView)
        }

        override fun onBindViewHolder(holder: LiveCommentViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size
    }

    private class LiveCommentViewHolder(
        private val textView: TextView,
    ) : RecyclerView.ViewHolder(textView) {
        fun bind(text: String) {
            // Comment strings are parsed as HTML in legacy mode, so any markup in them shows as
            // styled spans rather than raw tags.
            textView.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
    }

    private companion object {
        const val LIVE_COMMENT_HEIGHT_RATIO: Float = 0.25f
        const val MIN_HEIGHT_DP: Int = 120
        const val HORIZONTAL_GAP_DP: Int = 16
        const val VERTICAL_GAP_DP: Int = 12
        const val COMMENT_HEIGHT_DP: Int = 24
        /**
         * This radius is far larger than the 24dp item height, so GradientDrawable clamps it and
         * the background ends up pill-shaped.
         */
        const val COMMENT_RADIUS_DP: Int = 129
        const val COMMENT_HORIZONTAL_PADDING_DP: Int = 8
        const val COMMENT_TEXT_SIZE_SP: Float = 12f
        /**
         * ARGB black with alpha 0x66, about 40% opaque, so the video shows through behind each
         * comment.
         */
        const val COMMENT_BACKGROUND_COLOR: Int = 0x66000000
        const val SCROLL_INTERVAL_MS: Long = 60L
        const val SCROLL_STEP_PX: Int = 10
    }
}
