/*
 * Shows a vertical three-row picker column whose middle row is the selection, built on a
 * fixed-height RecyclerView padded by one row above and below, with LinearSnapHelper settling
 * flings onto a row. Code-driven changes through setItems and scrollToIndex set selectedIndex,
 * raise suppressCallback, and center the row through applyScrollToIndex, centerOnIndex and a
 * posted alignItemToCenter, which then clears the flag. User scrolls go through
 * updateSelectionFromScroll, which finds the row nearest the middle, repaints the highlight, and
 * reports the index to the listener once the scroll goes idle. lastNotifiedIndex keeps the same
 * index from being reported twice in a row.
 */
package com.brivelix.iot.scale.impl.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.iot.scale.impl.R
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 单列连续滚动选择器（3 行：上一位 / 当前 / 下一位）
 * 滚动结束后自动吸附到中心行，严格按 selectedIndex / items 数据驱动。
 */
class ScaleWheelColumnView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    companion object {
        private const val VISIBLE_COUNT = 3
        private const val ITEM_HEIGHT_DP = 44
    }

    /**
     * Row height in pixels, for example 44 dp at density 2.75 gives 121 px, so the column is 363
     * px tall.
     */
    private val itemHeightPx = (ITEM_HEIGHT_DP * resources.displayMetrics.density).roundToInt()
    private val visibleHeightPx = itemHeightPx * VISIBLE_COUNT

    private val recyclerView: RecyclerView
    private val adapter = WheelAdapter()
    private val snapHelper = LinearSnapHelper()

    private var items: List<String> = emptyList()
    private var selectedIndex = 0
    /**
     * Stays true from a code-driven change until the posted centering finishes; while set, scroll
     * events are ignored and the highlight follows selectedIndex instead of row positions.
     */
    private var suppressCallback = false
    private var onSelectionChanged: ((Int) -> Unit)? = null
    /**
     * Starts at -1 and is set to selectedIndex after each code-driven centering, so the idle event
     * that follows does not call the listener.
     */
    private var lastNotifiedIndex = -1

    init {
        recyclerView = RecyclerView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, visibleHeightPx)
            overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            clipToPadding = false
            // One row of padding at each end, with clipToPadding off, lets the first and last
            // items reach the middle row while the padded strips still draw neighbouring rows.
            setPadding(0, itemHeightPx, 0, itemHeightPx)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = this@ScaleWheelColumnView.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Updates the highlight while moving but never notifies.
                    updateSelectionFromScroll(notifySelection = false)
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The listener is called only here, after the snap has settled.
                        updateSelectionFromScroll(notifySelection = true)
                    }
                }
            })
        }
        addView(recyclerView)
        snapHelper.attachToRecyclerView(recyclerView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is forced to exactly three rows whatever the parent offers, so every center
        // calculation works on the same height.
        val fixedHeightMeasureSpec = MeasureSpec.makeMeasureSpec(visibleHeightPx, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, fixedHeightMeasureSpec)
    }

    fun setItems(values: List<String>, initialIndex: Int = 0) {
        // For an empty list the upper bound is held at 0 so coerceIn(0, -1) cannot throw and the
        // target is 0; with 5 values and initialIndex 9 the target is 4.
        val target = initialIndex.coerceIn(0, (values.size - 1).coerceAtLeast(0))
        // Equal lists keep the adapter as it is and only move the selection.
        if (items == values) {
            if (selectedIndex != target) {
                scrollToIndex(target)
            }
            return
        }

        val previousItems = items
        val previousSelected = selectedIndex
        items = values
        selectedIndex = target
        // Set before notifying the adapter so rebinding highlights selectedIndex and the scrolls
        // caused by layout do not count as user picks.
        suppressCallback = true

        when {
            previousItems.isEmpty() -> {
                adapter.notifyDataSetChanged()
                applyScrollToIndex(target)
            }
            // Pure append, for example [a,b,c] to [a,b,c,d,e] inserts 2 items at position 3 and
            // keeps existing views.
            values.size > previousItems.size &&
                previousItems == values.subList(0, previousItems.size) -> {
                adapter.notifyItemRangeInserted(previousItems.size, values.size - previousItems.size)
                finishItemsUpdate(target, previousSelected)
            }
            // Pure truncation, for example [a,b,c,d,e] to [a,b,c] removes 2 items from position 3.
            values.size < previousItems.size &&
                values == previousItems.subList(0, values.size) -> {
                adapter.notifyItemRangeRemoved(values.size, previousItems.size - values.size)
                finishItemsUpdate(target, previousSelected)
            }
            else -> {
                // Any other change rebinds everything and recenters.
                adapter.notifyDataSetChanged()
                applyScrollToIndex(target)
            }
        }
    }

    fun getSelectedIndex(): Int = selectedIndex

    /**
     * Programmatic changes do not reach this listener; only a user scroll that ends on a new row
     * does.
     */
    fun setOnSelectionChanged(listener: (Int) -> Unit) {
        onSelectionChanged = listener
    }

    fun scrollToIndex(index: Int, animate: Boolean = true) {
        if (items.isEmpty()) return
        // Clamps into range, so index -2 on three items becomes 0.
        val target = index.coerceIn(0, items.lastIndex)
        if (selectedIndex == target && isIndexVisuallyCentered(target)) {
            return
        }

        selectedIndex = target
        suppressCallback = true
        applyScrollToIndex(target)
    }

    private fun finishItemsUpdate(target: Int, previousSelected: Int) {
        // When the selection is unchanged and still centered after an insert or remove, the flag
        // is released here; otherwise the centering releases it later.
        if (target == previousSelected && isIndexVisuallyCentered(target)) {
            refreshVisibleItemsHighlight()
            lastNotifiedIndex = selectedIndex
            suppressCallback = false
            return
        }

        applyScrollToIndex(target)
    }

    /**
     * 判断目标项是否已居中显示。
     */
    private fun isIndexVisuallyCentered(index: Int): Boolean {
        if (index !in items.indices) return false
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return false
        val view = layoutManager.findViewByPosition(index) ?: return false

        val recyclerCenterY = recyclerView.height / 2
        val itemCenterY = (view.top + view.bottom) / 2
        // A 1 px tolerance absorbs the rounding from integer halving.
        return abs(itemCenterY - recyclerCenterY) <= 1
    }

    /**
     * 若控件尚未完成布局，等待布局回调后再居中目标项。
     */
    private fun applyScrollToIndex(target: Int) {
        val doScroll: () -> Unit = {
            centerOnIndex(target, finishSuppress = true)
        }

        // Before the first layout the sizes are 0 and the center math would be wrong, so the
        // scroll waits for one global layout.
        if (recyclerView.width > 0 && recyclerView.height > 0) {
            doScroll.invoke()
        } else {
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed at once so the scroll runs only for this one layout pass.
                        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        doScroll.invoke()
                    }
                }
            )
        }
    }

    /**
     * 将指定索引滚到中心；列表为空或 LayoutManager 不是 LinearLayoutManager 时不做处理。
     */
    private fun centerOnIndex(index: Int, finishSuppress: Boolean) {
        if (items.isEmpty()) return
        val target = index.coerceIn(0, items.lastIndex)
        selectedIndex = target

        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        // This places the row near the middle; the post then lets layout finish so the real child
        // position can be measured and corrected.
        layoutManager.scrollToPositionWithOffset(target, centerScrollOffsetPx())
        recyclerView.post {
            alignItemToCenter(target)
            refreshVisibleItemsHighlight()
            // The flag is cleared only after alignment, and lastNotifiedIndex is set then as well,
            // so the programmatic move is never reported.
            if (finishSuppress) {
                lastNotifiedIndex = selectedIndex
                suppressCallback = false
            }
        }
    }

    /**
     * 中心行基准滚动偏移，由控件高度推导。
     */
    private fun centerScrollOffsetPx(): Int {
        val recyclerCenterY = recyclerView.height / 2f
        // Example: density 1 gives rows of 44 px, a height of 132 and top padding of 44, so the
        // offset is 66 - 22 - 44 = 0, measured from the padded top edge.
        return (recyclerCenterY - itemHeightPx / 2f - recyclerView.paddingTop).roundToInt().coerceAtLeast(0)
    }

    private fun alignItemToCenter(index: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val view = layoutManager.findViewByPosition(index)
            ?: run {
                // If the row has no view yet, jump to it and look again; before layout this can
                // still find nothing, and the method returns.
                layoutManager.scrollToPosition(index)
                layoutManager.findViewByPosition(index)
            }
            ?: return

        // 目标项已经居中时不再补滚。
        val recyclerCenterY = recyclerView.height / 2
        val itemCenterY = (view.top + view.bottom) / 2
        // For example, an item center at 70 with a middle at 66 gives deltaY 4, and scrollBy moves
        // the content up 4 px.
        val deltaY = itemCenterY - recyclerCenterY
        if (deltaY != 0) {
            recyclerView.scrollBy(0, deltaY)
        }
        selectedIndex = index
    }

    private fun findCenteredPosition(): Int {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return selectedIndex
        if (layoutManager.childCount == 0) return selectedIndex

        val recyclerCenterY = recyclerView.height / 2
        // This starting value is returned only when no child can be read in the loop below.
        var nearestPosition = layoutManager.findFirstVisibleItemPosition()
        var minDistance = Int.MAX_VALUE

        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            val position = layoutManager.getPosition(child)
            val itemCenterY = (child.top + child.bottom) / 2
            val distance = abs(itemCenterY - recyclerCenterY)
            if (distance < minDistance) {
                minDistance = distance
                nearestPosition = position
            }
        }
        // Clamped to the current items range.
        return nearestPosition.coerceIn(0, items.lastIndex)
    }

    private fun updateSelectionFromScroll(notifySelection: Boolean) {
        // Scrolls caused by code-driven centering are skipped here, so they cannot overwrite
        // selectedIndex.
        if (suppressCallback || items.isEmpty()) return
        val centered = findCenteredPosition()
        if (centered != selectedIndex) {
            selectedIndex = centered
        }

        refreshVisibleItemsHighlight()

        if (notifySelection && selectedIndex != lastNotifiedIndex) {
            lastNotifiedIndex = selectedIndex
            onSelectionChanged?.invoke(selectedIndex)
        }
    }

    private fun refreshVisibleItemsHighlight() {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        // During a code-driven change the rows may still be moving, so the highlight trusts
        // selectedIndex instead of their positions.
        val centeredPosition = if (suppressCallback) selectedIndex else findCenteredPosition()
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            val position = layoutManager.getPosition(child)
            // Skips children whose adapter position lies outside the current list, such as rows
            // left over after a removal.
            if (position !in items.indices) continue

            (recyclerView.getChildViewHolder(child) as? WheelViewHolder)?.bind(
                text = items[position],
                selected = position == centeredPosition,
            )
        }
    }

    private class WheelViewHolder(private val textView: TextView) : RecyclerView.ViewHolder(textView) {
        /**
         * Every style property is set on each bind because recycled holders keep the look of their
         * last row.
         */
        fun bind(text: String, selected: Boolean) {
            textView.text = text
            textView.textSize = 18f
            if (selected) {
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.comm_red))
                textView.paint.isFakeBoldText = true
                textView.alpha = 1f
            } else {
                textView.setTextColor(Color.parseColor("#333333"))
                textView.paint.isFakeBoldText = false
                textView.alpha = 0.9f
            }
        }
    }

    private inner class WheelAdapter : RecyclerView.Adapter<WheelViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WheelViewHolder {
            val itemView = TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    itemHeightPx,
                )
                gravity = Gravity.CENTER
                includeFontPadding = false
                textSize = 18f
            }
            return WheelViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: WheelViewHolder, position: Int) {
            // Uses the same rule as refreshVisibleItemsHighlight, so new rows match the rows that
            // are repainted.
            val highlighted = if (suppressCallback) position == selectedIndex else position == findCenteredPosition()
            holder.bind(items[position], highlighted)
        }

        override fun getItemCount(): Int = items.size
    }
}
