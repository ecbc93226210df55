/*
 * Drives pull-to-refresh and pull-to-load by translating every child vertically by one shared
 * offset. Touches flow into startDragIfNeeded, which fixes the direction once per gesture. drag
 * then maps finger travel to the offset and to a pull or release state, and release either starts
 * an action or settles back. Each child implementing KitRefreshLoadComponent is told of state and
 * offset changes. A view-tree scroll listener, registered while attached, triggers auto load-more,
 * and the host must call finishRefresh or finishLoadMore to return to Idle.
 */
package com.brivelix.kit.view.refresh

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import kotlin.math.roundToInt

/**
 * 下拉刷新、上拉加载布局。
 *
 * 子 View 的角色：LayoutParams.role 明确设置的照用；否则实现 [KitRefreshLoadComponent] 的子 View 在内容之前为
 * Header、之后为 Footer，其余为 Content（第一个生效）。Header 位于内容上方、Footer 位于内容下方，拖动时整体平移。
 * 拖动超过触发距离（Header/Footer 高度，缺省 [DEFAULT_TRIGGER_DP]dp）后松手进入 Refreshing/LoadingMore 并回调
 * 监听器，直到 [finishRefresh]/[finishLoadMore]。开启自动加载时，内容滚动到底部即进入 LoadingMore。
 */
class KitRefreshLoadLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Passed to the listener to tell a refresh from a load-more.
     */
    enum class RefreshLoadAction { Refresh, LoadMore }

    /**
     * Pull states hold while the offset is under the trigger distance, and release states apply
     * once it reaches that distance. Refreshing and LoadingMore last until the matching finish
     * call.
     */
    enum class RefreshLoadState {
        Idle,
        PullToRefresh,
        ReleaseToRefresh,
        Refreshing,
        PullToLoadMore,
        ReleaseToLoadMore,
        LoadingMore,
    }

    enum class ChildRole { Header, Footer, Content }

    /**
     * roleAssigned separates a role set by the app, which is kept, from a role inferred from child
     * order, which is recomputed.
     */
    class LayoutParams : MarginLayoutParams {
        private var roleAssigned = false

        var role: ChildRole = ChildRole.Content
            set(value) {
                field = value
                roleAssigned = true
            }

        constructor(width: Int, height: Int) : super(width, height)
        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
        constructor(source: ViewGroup.LayoutParams) : super(source) {
            // Only an explicitly set role is copied; an inferred one is left for inferRoles to
            // redo.
            if (source is LayoutParams && source.roleAssigned) role = source.role
        }

        internal fun inferRole(inferred: ChildRole) {
            if (roleAssigned) return
            role = inferred
            // The role setter marks the role as assigned, so the flag is cleared again. Otherwise
            // the first inference would stick and reordered children would keep stale roles.
            roleAssigned = false
        }
    }

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * At density 3 this is 192 px. It is used when a header or footer is missing or has no
     * measured height.
     */
    private val defaultTriggerPx = (DEFAULT_TRIGGER_DP * resources.displayMetrics.density).roundToInt()

    private var refreshEnabled = true
    /**
     * Load-more starts off, and auto load-more also needs loadMoreEnabled.
     */
    private var loadMoreEnabled = false
    private var autoLoadMoreEnabled = true
    private var refreshLoadListener: ((RefreshLoadAction) -> Unit)? = null
    private var childScrollUpCallback: ((KitRefreshLoadLayout, View?) -> Boolean)? = null

    private var state = RefreshLoadState.Idle
    /**
     * Shared translationY of all children: positive while pulled down for refresh, negative while
     * pulled up for load-more, 0 at rest.
     */
    private var offset = 0
    private var offsetAnimator: ValueAnimator? = null
    private var initialY = 0f
    /**
     * Finger Y at which the offset is zero. It is shifted from initialY by the slop so the content
     * does not jump when the drag begins.
     */
    private var dragStartY = 0f
    private var dragging = false
    /**
     * Direction fixed when the drag starts; drag clamps the offset to this side.
     */
    private var draggingDown = false

    /**
     * Fires on any scroll in this window, not only the content view's, and only checks the auto
     * load-more conditions.
     */
    private val scrollChangedListener = ViewTreeObserver.OnScrollChangedListener { maybeAutoLoadMore() }

    fun setRefreshEnabled(enabled: Boolean) {
        refreshEnabled = enabled
    }

    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
    }

    fun setAutoLoadMoreEnabled(enabled: Boolean) {
        autoLoadMoreEnabled = enabled
    }

    fun setOnRefreshLoadListener(listener: (RefreshLoadAction) -> Unit) {
        refreshLoadListener = listener
    }

    /** 返回 true 表示内容还能向上滚动，此时不开始下拉。null 时直接询问内容 View。 */
    fun setOnChildScrollUpCallback(callback: ((KitRefreshLoadLayout, View?) -> Boolean)?) {
        childScrollUpCallback = callback
    }

    fun finishRefresh() {
        // Does nothing unless refreshing, so a late or repeated call cannot cut short a load-more.
        if (state == RefreshLoadState.Refreshing) settle()
    }

    fun finishLoadMore() {
        if (state == RefreshLoadState.LoadingMore) settle()
    }

    /**
     * Once dragging turns true this returns true, so the child receives CANCEL and later moves go
     * to onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!isEnabled || contentView() == null) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                initialY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (!dragging) startDragIfNeeded(ev.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> initialY = ev.y
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) startDragIfNeeded(ev.y)
                if (dragging) drag(ev.y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                release()
            }
        }
        // Always consumes while enabled, so this view still gets the moves needed to start a drag
        // after a DOWN that no child took.
        return true
    }

    private fun startDragIfNeeded(y: Float) {
        // Drags start only from Idle, so a running refresh or load-more blocks new drags. An Idle
        // settle animation is cancelled instead.
        if (state != RefreshLoadState.Idle) return
        val dy = y - initialY
        val content = contentView()
        if (dy > touchSlop && refreshEnabled && !canChildScrollUp(content)) {
            draggingDown = true
        } else if (dy < -touchSlop && loadMoreEnabled && content?.canScrollVertically(1) == false) {
            draggingDown = false
        } else {
            return
        }
        dragging = true
        // Example: initialY 100 and slop 16 when pulling down give dragStartY 116. At finger Y
        // 216, drag computes (216-116)*0.5 = 50 px of offset.
        dragStartY = initialY + if (draggingDown) touchSlop else -touchSlop
        offsetAnimator?.cancel()
    }

    private fun drag(y: Float) {
        val raw = ((y - dragStartY) * DRAG_RATE).roundToInt()
        // Clamping to the drag's side stops the offset at 0 when the finger moves back past the
        // start, instead of flipping direction.
        applyOffset(if (draggingDown) raw.coerceAtLeast(0) else raw.coerceAtMost(0))
        updateState(
            when {
                // With a 150 px header, offsets 0 to 149 give PullToRefresh and 150 or more give
                // ReleaseToRefresh. The footer side mirrors this with the negative offset.
                draggingDown && offset >= triggerDistance(ChildRole.Header) -> RefreshLoadState.ReleaseToRefresh
                draggingDown -> RefreshLoadState.PullToRefresh
                -offset >= triggerDistance(ChildRole.Footer) -> RefreshLoadState.ReleaseToLoadMore
                else -> RefreshLoadState.PullToLoadMore
            },
        )
    }

    private fun release() {
        // Releasing in a pull state, before the trigger distance, animates back without an action.
        when (state) {
            RefreshLoadState.ReleaseToRefresh -> startAction(RefreshLoadAction.Refresh)
            RefreshLoadState.ReleaseToLoadMore -> startAction(RefreshLoadAction.LoadMore)
            else -> settle()
        }
    }

    /**
     * The state is set before the listener runs, so a finish call made inside the listener settles
     * at once and replaces the animation started here.
     */
    private fun startAction(action: RefreshLoadAction) {
        if (action == RefreshLoadAction.Refresh) {
            updateState(RefreshLoadState.Refreshing)
            // Holds the offset at the header's height so the header stays visible during the
            // refresh.
            animateOffsetTo(triggerDistance(ChildRole.Header))
        } else {
            updateState(RefreshLoadState.LoadingMore)
            animateOffsetTo(-triggerDistance(ChildRole.Footer))
        }
        refreshLoadListener?.invoke(action)
    }

    private fun settle() {
        updateState(RefreshLoadState.Idle)
        animateOffsetTo(0)
    }

    /**
     * Auto load-more needs content that has scrolled away from the top and reached the bottom, so
     * a list that fits on screen does not trigger it. The Idle check keeps it from repeating while
     * loading.
     */
    private fun maybeAutoLoadMore() {
        val content = contentView() ?: return
        if (loadMoreEnabled && autoLoadMoreEnabled && !dragging && state == RefreshLoadState.Idle &&
            content.canScrollVertically(-1) && !content.canScrollVertically(1)
        ) {
            startAction(RefreshLoadAction.LoadMore)
        }
    }

    private fun canChildScrollUp(content: View?): Boolean =
        childScrollUpCallback?.invoke(this, content) ?: (content?.canScrollVertically(-1) == true)

    private fun updateState(newState: RefreshLoadState) {
        // Components are notified only on real state changes, not on every move.
        if (state == newState) return
        state = newState
        forEachComponent { it.onRefreshLoadStateChanged(this, newState) }
    }

    private fun animateOffsetTo(target: Int) {
        // Cancels any earlier animation, so two animators never write the offset at once.
        offsetAnimator?.cancel()
        offsetAnimator = ValueAnimator.ofInt(offset, target).apply {
            duration = SETTLE_DURATION_MS
            addUpdateListener { applyOffset(it.animatedValue as Int) }
            start()
        }
    }

    private fun applyOffset(value: Int) {
        if (offset == value) return
        offset = value
        // Header, content and footer all move together, which brings the off-screen header or
        // footer into view.
        for (index in 0 until childCount) getChildAt(index).translationY = value.toFloat()
        forEachComponent { component ->
            val role = (component as View).refreshLoadParams().role
            val distance = triggerDistance(role)
            // Each component gets the new offset and the trigger distance of its own role.
            component.onRefreshLoadOffsetChanged(this, value, distance, distance)
        }
    }

    /**
     * A child's measured height sets the distance. A missing child or a height of 0 falls back to
     * defaultTriggerPx.
     */
    private fun triggerDistance(role: ChildRole): Int =
        childWithRole(role)?.measuredHeight?.takeIf { it > 0 } ?: defaultTriggerPx

    private fun contentView(): View? = childWithRole(ChildRole.Content)

    private fun childWithRole(role: ChildRole): View? {
        // Roles are re-inferred on each lookup, so children added since the last measure are
        // classified.
        inferRoles()
        // If several children share a role, the first in child order wins.
        return (0 until childCount).map(::getChildAt).firstOrNull { it.refreshLoadParams().role == role }
    }

    private inline fun forEachComponent(action: (KitRefreshLoadComponent) -> Unit) {
        for (index in 0 until childCount) (getChildAt(index) as? KitRefreshLoadComponent)?.let(action)
    }

    /**
     * Example: children [component, list, component] become Header, Content, Footer. A component
     * placed before any plain view is a Header, and explicit roles are left alone.
     */
    private fun inferRoles() {
        var contentSeen = false
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            val inferred = when {
                child !is KitRefreshLoadComponent -> ChildRole.Content.also { contentSeen = true }
                contentSeen -> ChildRole.Footer
                else -> ChildRole.Header
            }
            child.refreshLoadParams().inferRole(inferred)
        }
    }

    /**
     * checkLayoutParams makes the parent convert other params types through generateLayoutParams,
     * so this cast holds for children added with addView.
     */
    private fun View.refreshLoadParams(): LayoutParams = layoutParams as LayoutParams

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnScrollChangedListener(scrollChangedListener)
    }

    /**
     * Also cancels the animator, so it stops moving the children after detach.
     */
    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnScrollChangedListener(scrollChangedListener)
        offsetAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Every visible child is measured against the full spec, but only Content children decide this
     * layout's own size. The header and footer add nothing to it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        inferRoles()
        var contentWidth = 0
        var contentHeight = 0
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility == GONE) continue
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            if (child.refreshLoadParams().role == ChildRole.Content) {
                val lp = child.refreshLoadParams()
                contentWidth = maxOf(contentWidth, child.measuredWidth + lp.leftMargin + lp.rightMargin)
                contentHeight = maxOf(contentHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
            }
        }
        setMeasuredDimension(
            resolveSize(contentWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(contentHeight + paddingTop + paddingBottom, heightMeasureSpec),
        )
    }

    /**
     * The header ends just above the top padding and the footer starts at the bottom padding. Both
     * stay outside the content area until the offset translates them in.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val innerBottom = height - paddingBottom
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility == GONE) continue
            val lp = child.refreshLoadParams()
            val left = paddingLeft + lp.leftMargin
            val top = when (lp.role) {
                // With paddingTop 0 and a 150 px header with no margin, the header's top is -150.
                ChildRole.Header -> paddingTop - lp.bottomMargin - child.measuredHeight
                ChildRole.Footer -> innerBottom + lp.topMargin
                ChildRole.Content -> paddingTop + lp.topMargin
            }
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams =
        LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = LayoutParams(context, attrs)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams): ViewGroup.LayoutParams = LayoutParams(p)

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams

    private companion object {
        const val DEFAULT_TRIGGER_DP = 64
        /**
         * The offset grows at half the finger's travel.
         */
        const val DRAG_RATE = 0.5f
        const val SETTLE_DURATION_MS = 200L
    }
}
