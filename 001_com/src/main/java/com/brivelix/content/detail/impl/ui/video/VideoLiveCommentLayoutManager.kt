/*
 * Lays out comments as horizontal lanes stacked from the top, where each lane is a queue that
 * takes new items in at its right edge while scrolling moves every child left. onLayoutChildren
 * builds the first lanes from adapter position 0 through fillLanes and layoutView, which either
 * append to the last lane or open a new lane below it, until the height or the lane limit runs
 * out. After that, scrollBy gives the next adapter item to each lane whose tail is about to enter
 * the screen, and recycles each lane's leftmost view once it leaves. Lanes track their views by
 * child index, so every removal must be followed by updateLaneIndexAfterRecycle. Adapter callbacks
 * only set flags, which onLayoutChildren reads to decide between keeping the current views and
 * rebuilding.
 */
package com.brivelix.content.detail.impl.ui.video

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 横向飞入评论：按“行”分层，每行是一个独立横向队列。
 * 稀疏自适应：低数量时优先分散，高数量时逐步收紧。
 */
internal class VideoLiveCommentLayoutManager : RecyclerView.LayoutManager() {

    /**
     * Base gap between lanes in px; effectiveVerticalGap enlarges it in sparse mode and shrinks it
     * otherwise, so the value in use is rarely this number itself.
     */
    var verticalGapPx: Int = 12

    /**
     * Base gap between neighbours in a lane; only sparse mode scales it, and emptyLane subtracts
     * this raw value, so in dense mode a lane's first view starts exactly at the right edge.
     */
    var horizontalGapPx: Int = 16

    /**
     * 全局条数阈值：当前 item 数在 (0, threshold] 内视为「低密度」，优先分散。
     */
    var sparseItemThreshold: Int = 20

    /** 稀疏态下「单行最多排几条」，超过后强制换行。 */
    var maxItemsPerLaneSparse: Int = 4

    /**
     * 存储每行（lane）的信息。
     * @param end 当前行最右侧子 View 的右边缘位置
     * @param endLayoutIndex 当前行最右侧子 View 在 RecyclerView 中的索引
     * @param startLayoutIndex 当前行最左侧（最早展示）子 View 在 RecyclerView 中的索引
     */
    private data class Lane(
        var end: Int,
        var endLayoutIndex: Int,
        var startLayoutIndex: Int
    )

    // 当前布局的所有行
    private val lanes = mutableListOf<Lane>()
    /**
     * Also counts how many adapter items have been laid out, because items are consumed strictly
     * in order; onItemsAdded compares insert positions against it.
     */
    private var adapterIndex = 0 // 当前需要填充的 Adapter 索引
    /**
     * Set only when a new lane is opened, so it holds the first view of the newest lane, and its
     * bottom fixes where the next lane starts.
     */
    private var lastLaneEndView: View? = null // 记录最后一次布局的 View，用于确定新行的 top 位置
    /**
     * Size and item count seen by the last onLayoutChildren, which canReuseCurrentLayout compares
     * against.
     */
    private var lastLayoutWidth = 0
    private var lastLayoutHeight = 0
    private var lastLayoutItemCount = 0
    /**
     * Number of items inserted at or after adapterIndex since the last layout.
     */
    private var pendingTailAppendCount = 0
    /**
     * Set by any adapter change other than such tail inserts, and forces the next onLayoutChildren
     * to rebuild.
     */
    private var pendingFullRelayout = false

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        // 为子 View 设置默认的布局参数，通常是包裹内容
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Either keeps the current views, when only tail items were appended and the size is
     * unchanged, or scraps everything and fills the lanes again from adapter position 0; both
     * paths clear the change flags and record the new size.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        if (recycler == null) return

        // With no items, all views are scrapped and the lane state is reset, so a later insert
        // starts from an empty layout.
        if (itemCount == 0) {
            detachAndScrapAttachedViews(recycler)
            resetLayoutState()
            updateLastLayoutInfo()
            return
        }
        if (canReuseCurrentLayout(state)) {
            clearAdapterChangeState()
            updateLastLayoutInfo()
            return
        }

        // 布局前先分离所有 View，则在后续填充时会重新获取 View
        detachAndScrapAttachedViews(recycler)
        // Lanes and the adapter cursor restart from zero, so a rebuild replays the feed from the
        // first item instead of keeping scroll progress.
        lanes.clear()
        adapterIndex = 0
        lastLaneEndView = null
        // 填充初始的行
        fillLanes(recycler)
        clearAdapterChangeState()
        updateLastLayoutInfo()
    }

    // 判断是否还能继续填充：仍有剩余高度且还有未布局的 item
    private fun hasMoreLane(remainSpace: Int): Boolean {
        return remainSpace > 0 && itemCount > 0 && adapterIndex >= 0 && adapterIndex < itemCount
    }

    override fun canScrollHorizontally(): Boolean = true

    override fun onItemsAdded(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        // An insert before adapterIndex shifts items that were already laid out, so it forces a
        // rebuild; inserts at or after it are only queued for scrolling to pick up.
        if (pendingFullRelayout || positionStart < adapterIndex) {
            markFullRelayout()
            return
        }
        pendingTailAppendCount += itemCount
    }

    override fun onItemsChanged(recyclerView: RecyclerView) {
        markFullRelayout()
    }

    override fun onItemsRemoved(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        markFullRelayout()
    }

    override fun onItemsUpdated(
        recyclerView: RecyclerView,
        positionStart: Int,
        itemCount: Int,
        payload: Any?
    ) {
        markFullRelayout()
    }

    override fun onItemsMoved(recyclerView: RecyclerView, from: Int, to: Int, itemCount: Int) {
        markFullRelayout()
    }

    // 水平滚动处理
    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        // 返回消耗的滚动距离
        return scrollBy(dx, recycler)
    }

    private fun canReuseCurrentLayout(state: RecyclerView.State?): Boolean {
        // Pre-layout always takes the full rebuild path.
        if (state != null && state.isPreLayout) return false
        if (!pendingFullRelayout && childCount != 0 && lanes.isNotEmpty() &&
            lastLayoutWidth == width && lastLayoutHeight == height
        ) {
            // Example: with 30 items laid out, 5 appended at the end give pendingTailAppendCount
            // 5, and itemCount 35 reaches 30 + 5, so the views stay and scrolling feeds the new
            // items.
            if (itemCount == lastLayoutItemCount) return true
            // 仅在尾部追加了数据时，沿用当前布局
            if (pendingTailAppendCount > 0 && itemCount >= lastLayoutItemCount + pendingTailAppendCount) return true
        }
        return false
    }

    private fun markFullRelayout() {
        pendingTailAppendCount = 0
        pendingFullRelayout = true
    }

    private fun clearAdapterChangeState() {
        pendingTailAppendCount = 0
        pendingFullRelayout = false
    }

    private fun resetLayoutState() {
        lanes.clear()
        adapterIndex = 0
        lastLaneEndView = null
        clearAdapterChangeState()
    }

    private fun updateLastLayoutInfo() {
        lastLayoutWidth = width
        lastLayoutHeight = height
        lastLayoutItemCount = itemCount
    }

    // 滚动的具体处理逻辑
    private fun scrollBy(dx: Int, recycler: RecyclerView.Recycler?): Int {
        if (childCount == 0 || dx == 0) return 0
        // Lane ends are read again from the views, because offsetChildrenHorizontal moves the
        // views but not the stored lane.end values.
        updateLanesEnd() // 更新行的末端位置

        val absDx = abs(dx)

        // 对末尾已进入屏幕的行，新建一个 View 并放置在该行的末尾
        lanes.forEach {
            // Each lane gets at most one new view per call; appending runs before recycling, so
            // the index shift done by recycling also corrects the endLayoutIndex of views just
            // appended.
            if (isDrainOut(it, absDx)) {
                layoutViewByScroll(recycler, it)
            }
        }
        // 清理已经滑出屏幕的 View
        recycleGoneView(absDx, recycler)

        // Children always move left by the size of dx, whatever its sign, and the full dx is
        // reported as consumed, so neither direction has a scroll bound.
        offsetChildrenHorizontal(-absDx) // 移动所有子 View
        return dx // 消耗了所有的滚动距离
    }

    // 填充初始的所有行
    private fun fillLanes(recycler: RecyclerView.Recycler) {
        // 只要还有剩余高度和未布局的 item 就一直填充；-1 表示无法继续布局（比如高度不够或数据已用完）
        while (hasMoreLane(height - bottom(lanes)) && layoutView(recycler) != -1) {
        }
    }

    // 回收那些已经完全滑出屏幕的 View
    private fun recycleGoneView(dx: Int, recycler: RecyclerView.Recycler?) {
        if (recycler == null) return
        // Only each lane's leftmost view is checked, so at most one view per lane is recycled per
        // call.
        lanes.forEach {
            // 获取每行最左侧（最早展示）的 View
            val child = getChildAt(it.startLayoutIndex)
            // 如果该 View 滑出了屏幕
            if (child != null && isGoneByScroll(child, dx)) {
                // The top is read before removal because it is the lane's only key:
                // findLaneStartIndex finds the lane's next view by matching this top.
                val laneTop = child.top
                // 回收
                removeAndRecycleView(child, recycler)
                // 更新所有 View 的索引，因为 RecyclerView 内部索引会发生变化
                updateLaneIndexAfterRecycle(it.startLayoutIndex)
                // 重置最左侧 View 的索引，使其指向该行下一个要被回收的 View
                it.startLayoutIndex = findLaneStartIndex(laneTop)
            }
        }
    }

    // 当某一行末尾已进入屏幕时，在该行末尾创建并布局一个新的 View
    private fun layoutViewByScroll(recycler: RecyclerView.Recycler?, lane: Lane) {
        // Once the adapter is used up, lanes stop growing and simply scroll out.
        if (adapterIndex >= itemCount || recycler == null) return

        val child = recycler.getViewForPosition(adapterIndex)
        if (child != null) {
            measureChildWithMargins(child, 0, 0)
            addView(child)

            // 计算新 View 的起始位置（行的末尾 + 水平间距）
            val start = lane.end + effectiveHorizontalGap()
            val lastEndView = getEndView(lane)
            // 新 View 的顶部与该行最后一个 View 的顶部对齐
            val top = lastEndView?.top ?: paddingTop
            layoutDecorated(child, start, top, start + child.measuredWidth, top + child.measuredHeight)

            // 更新行的末端信息
            lane.end = start + child.measuredWidth
            // addView appends, so the new view has the last child index.
            lane.endLayoutIndex = childCount - 1
            adapterIndex++ // 更新 Adapter 索引
        }
    }

    // 填充单个 View 到其合适的行中（可能是现有行或新行）
    private fun layoutView(recycler: RecyclerView.Recycler): Int {
        // -1 tells fillLanes to stop.
        if (adapterIndex >= itemCount) return -1

        val child = recycler.getViewForPosition(adapterIndex) // 获取要布局的子 View
        measureChildWithMargins(child, 0, 0) // 测量子 View 及其边距

        // 解析 LayoutParams，计算上下边距
        val params = child.layoutParams
        val lp = if (params is RecyclerView.LayoutParams) params else null
        val topMargin = lp?.topMargin ?: 0
        val bottomMargin = lp?.bottomMargin ?: 0

        // 与上一行之间的间距（第一行为 0）
        val laneGap = if (lastLaneEndView != null) {
            // Example with verticalGapPx 12: the sparse gap is max(round(19.2), 18) = 19 and the
            // dense gap is max(round(9), 2) = 9; the new child's margins are added on top.
            effectiveVerticalGap() + topMargin + bottomMargin
        } else {
            0
        }
        // 计算子 View 占用的总高度（包括边距和垂直间距）
        val consumedHeight = getDecoratedMeasuredHeight(child) + topMargin + bottomMargin + laneGap

        // Sparse mode fills the last lane up to maxItemsPerLaneSparse views before trying a new
        // lane, while dense mode always opens a new lane, so each lane starts with one view;
        // fillLanes only compares the returned height with -1 and measures the remaining space
        // from bottom(lanes).
        when {
            canAppendToLastLane() -> {
                placeViewInLane(child, lanes.last())
                return consumedHeight
            }

            hasRoomForNewLane(consumedHeight) -> {
                lanes.add(emptyLane(adapterIndex))
                // The new lane's top comes from lastLaneEndView before the next line replaces it.
                placeViewInLane(child, lanes.last(), computeLaneTop(laneGap))
                lastLaneEndView = child
                return consumedHeight
            }

            else -> return -1
        }
    }

    // 将一个新的 View 添加到指定的行中，并进行布局
    private fun placeViewInLane(child: View, lane: Lane, laneTop: Int? = null) {
        addView(child)

        // An explicit laneTop is given only for a lane's first view; later views copy the top of
        // the lane's current end view, which keeps a lane on the single top that
        // findLaneStartIndex matches on.
        val top = laneTop ?: getEndView(lane)?.top ?: paddingTop
        val start = lane.end + effectiveHorizontalGap()
        layoutDecorated(child, start, top, start + child.measuredWidth, top + child.measuredHeight)

        lane.end = start + child.measuredWidth
        lane.endLayoutIndex = childCount - 1
        // Fills in the start index only when emptyLane gave a negative one.
        if (lane.startLayoutIndex < 0) lane.startLayoutIndex = childCount - 1
        adapterIndex++
    }

    // 查找与给定 top 同行的最左侧 View 的布局索引，没有则返回 -1
    private fun findLaneStartIndex(laneTop: Int): Int {
        // Scans all children, keeps the one with the same top and the smallest left, and returns
        // -1 when no child matches.
        var index = -1
        for (i in 0 until childCount) {
            val view = getChildAt(i) ?: continue
            if (view.top != laneTop) continue
            val current = if (index >= 0) getChildAt(index) else null
            if (current == null || view.left < current.left) index = i
        }
        return index
    }

    // 当一个 View 被回收后，所有后续 View 的布局索引都需要减一
    private fun updateLaneIndexAfterRecycle(recycleIndex: Int) {
        // An index equal to recycleIndex is left as it is; the caller resets the recycled lane's
        // start itself.
        lanes.forEach {
            if (it.startLayoutIndex > recycleIndex) {
                it.startLayoutIndex--
            }
            if (it.endLayoutIndex > recycleIndex) {
                it.endLayoutIndex--
            }
        }
    }

    // 更新每行的末端位置（因为滚动可能导致 View 的位置发生变化）
    private fun updateLanesEnd() {
        // A lane without an end view keeps its old end.
        lanes.forEach { lane ->
            val endView = getEndView(lane)
            if (endView != null) {
                lane.end = getEnd(endView)
            }
        }
    }

    /**
     * 低于或等于该数量的 item 时，视为稀疏场景。
     * 稀疏态下：加大行间距、单行满员即换行。
     */
    private fun isSparseMode(): Boolean {
        // Example with the default threshold 20: 1 to 20 items is sparse, while 0 items or 21 and
        // more is dense.
        val thr = sparseItemThreshold
        return itemCount in 1..thr
    }

    /** 允许同时占用屏高的行数上限，条少时不多开，避免竖向空洞。 */
    private fun maxLaneCount(): Int = when {
        // Example: 5 items allow 2 lanes, 10 allow 3, and 1 item allows 1 because of the cap by
        // itemCount.
        itemCount <= 2 -> 1
        itemCount <= 6 -> 2
        itemCount <= 12 -> 3
        else -> 4
    }.coerceAtMost(itemCount)

    /** 稀疏时略增大行间距，把行撑开到全高；非稀疏时略缩紧以铺满。 */
    private fun effectiveVerticalGap(): Int =
        if (isSparseMode()) {
            (verticalGapPx * 1.6f).roundToInt().coerceAtLeast(verticalGapPx + 6)
        } else {
            (verticalGapPx * 0.75f).roundToInt().coerceAtLeast(2)
        }

    /** 稀疏时略增大行内横向间距，避免「挤在一起」。 */
    private fun effectiveHorizontalGap(): Int =
        if (isSparseMode()) {
            (horizontalGapPx * 1.25f).roundToInt().coerceAtLeast(horizontalGapPx + 4)
        } else {
            // With horizontalGapPx 16, sparse mode uses max(round(20), 20) = 20 and dense mode
            // uses 16.
            horizontalGapPx
        }

    private fun denseOverlapAllowance(): Int {
        // Example: verticalGapPx 12 gives 4, so in dense mode a new lane still opens when it would
        // overrun the bottom by up to 3 px.
        if (isSparseMode()) return 0
        return (verticalGapPx / 3).coerceAtLeast(2)
    }

    /**
     * 稀疏模式下，上一行未排满就优先放上一行；否则再开新行。
     */
    private fun canAppendToLastLane(): Boolean {
        if (!isSparseMode()) return false
        if (lanes.isEmpty()) return false
        val last = lanes.last()
        if (last.endLayoutIndex < last.startLayoutIndex) return false
        // Counts views as a contiguous index range, which matches the initial fill where a lane's
        // views are added one after another; start 4 and end 7 give 4, the default limit, so the
        // next item opens a new lane.
        val n = if (last.endLayoutIndex - last.startLayoutIndex + 1 < 0) 0 else last.endLayoutIndex - last.startLayoutIndex + 1
        // 稀疏模式：单行元素数量不要太多，避免看起来“挤在一行”。
        return n < maxItemsPerLaneSparse
    }

    private fun hasRoomForNewLane(consumedHeight: Int): Boolean {
        // Remaining height after the new lane, measured from the bottom of the last lane's end
        // view, or from 0 when there is no lane.
        val remain = height - bottom(lanes) - consumedHeight
        return if (isSparseMode()) {
            // 稀疏模式：若没满高度且行数未达上限就继续加行
            remain > 0 && lanes.size < maxLaneCount()
        } else {
            remain + denseOverlapAllowance() > 0
        }
    }

    private fun computeLaneTop(verticalGapToUse: Int): Int {
        // The first lane starts at paddingTop; later lanes start below the newest lane's first
        // view plus the gap.
        return if (lastLaneEndView == null) {
            paddingTop
        } else {
            lastLaneEndView?.bottom.orZero() + verticalGapToUse
        }
    }

    /**
     * True when the view's right edge, margin included, would lie left of 0 after moving by dx.
     */
    private fun isGoneByScroll(view: View, dx: Int): Boolean = getEnd(view) - dx < 0

    private fun getEndView(lane: Lane): View? = getChildAt(lane.endLayoutIndex)

    /**
     * Converting to Long keeps Int.MIN_VALUE from getEnd, returned for a lane without an end view,
     * from wrapping on subtraction, so such a lane counts as drained.
     */
    private fun isDrainOut(lane: Lane, dx: Int): Boolean = getEnd(getEndView(lane)).toLong() - dx < width

    /**
     * The right edge used throughout is the decorated right plus the right margin; Int.MIN_VALUE
     * marks a missing view.
     */
    private fun getEnd(view: View?): Int {
        if (view == null) return Int.MIN_VALUE
        val right = getDecoratedRight(view)
        // 加上右边距
        val rightMargin = (view.layoutParams as RecyclerView.LayoutParams).rightMargin
        return right + rightMargin
    }

    // 获取某个 adapter 索引对应的布局索引（即在 RecyclerView childCount 中的位置）
    private fun getLayoutIndex(adapterIndex: Int) = run {
        // The child index is the adapter position minus the position of child 0; with no children
        // it equals the adapter position, as during a rebuild after all views were scrapped.
        val firstChild = getChildAt(0)
        val start = firstChild?.let { getPosition(it) } ?: 0 // 第一个 child 的 adapter 索引，通常为0
        adapterIndex - start // 计算偏移量，得到当前要布局的 item 在 RecyclerView childCount 中的索引
    }

    // 创建一个空的行信息对象
    private fun emptyLane(adapterIndex: Int) = Lane(
        // 初始 end 设置在屏幕右侧附近，确保第一个 View 从屏幕右侧进入
        -horizontalGapPx + width,
        -1, // endLayoutIndex 初始化为 -1，表示该行暂无 View
        getLayoutIndex(adapterIndex) // startLayoutIndex 设置为当前正在处理的 adapterIndex 对应的布局索引
    )

    private fun bottom(laneList: List<Lane>) = laneList.lastOrNull()?.let { getEndView(it) }?.bottom ?: 0

    private fun Int?.orZero(): Int = this ?: 0
}
