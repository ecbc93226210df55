/*
 * Drives KitRefreshLoadLayout through synthetic touch drags under Robolectric and checks what it
 * reports. setUp gives the layout a header indicator, a content view and a footer indicator, then
 * measures and lays it out at 500×1000. Each Indicator appends role:state to a shared log whenever
 * the layout changes state, and the listener collects the actions raised. Tests compare these two
 * lists after drags, finish calls and toggled flags.
 */
package com.brivelix.kit

import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import com.brivelix.kit.view.refresh.KitRefreshLoadComponent
import com.brivelix.kit.view.refresh.KitRefreshLoadLayout
import com.brivelix.kit.view.refresh.KitRefreshLoadLayout.ChildRole
import com.brivelix.kit.view.refresh.KitRefreshLoadLayout.RefreshLoadAction
import com.brivelix.kit.view.refresh.KitRefreshLoadLayout.RefreshLoadState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Pull-to-refresh and load-more states, driven by touch events. */
@RunWith(RobolectricTestRunner::class)
class KitRefreshLoadLayoutTest {

    /**
     * Reads its role from the LayoutParams the layout assigned, so the log shows whether the
     * header or the footer saw each state.
     */
    class Indicator(context: Context, private val log: MutableList<String>) : View(context), KitRefreshLoadComponent {
        override fun onRefreshLoadStateChanged(layout: KitRefreshLoadLayout, state: KitRefreshLoadLayout.RefreshLoadState) {
            log += "${(layoutParams as KitRefreshLoadLayout.LayoutParams).role}:$state"
        }
    }

    private val context = RuntimeEnvironment.getApplication()
    private val log = mutableListOf<String>()
    private val actions = mutableListOf<RefreshLoadAction>()
    private val layout = KitRefreshLoadLayout(context)
    private val content = View(context)

    @Before
    fun setUp() {
        // Child order sets the roles: the view before the content becomes Header and the one after
        // becomes Footer. -1 is MATCH_PARENT and 100 is the indicator height in pixels.
        layout.addView(Indicator(context, log), KitRefreshLoadLayout.LayoutParams(-1, 100))
        layout.addView(content, KitRefreshLoadLayout.LayoutParams(-1, -1))
        layout.addView(Indicator(context, log), KitRefreshLoadLayout.LayoutParams(-1, 100))
        layout.setOnRefreshLoadListener { actions += it }
        // Measured and laid out so the indicators and content have real bounds before any touch
        // event arrives.
        layout.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY))
        layout.layout(0, 0, 500, 1000)
    }

    private fun drag(fromY: Float, toY: Float) {
        val time = SystemClock.uptimeMillis()
        // Every event shares one down time and event time, at x = 10.
        fun event(action: Int, y: Float) = MotionEvent.obtain(time, time, action, 10f, y, 0)
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, fromY))
        // A first move of 50 px in the drag's direction comes before the jump to toY, so the
        // gesture starts with a small step before the large one.
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, fromY + if (toY > fromY) 50f else -50f))
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, toY))
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_UP, toY))
    }

    @Test
    fun pullPastTheHeaderRefreshesUntilFinished() {
        // A 600 px downward pull, six times the header's 100 px height.
        drag(100f, 700f)
        assertEquals(listOf(RefreshLoadAction.Refresh), actions)
        assertEquals(
            listOf("Header:PullToRefresh", "Footer:PullToRefresh", "Header:ReleaseToRefresh", "Footer:ReleaseToRefresh",
                "Header:Refreshing", "Footer:Refreshing"),
            log,
        )

        log.clear()
        layout.finishRefresh()
        assertEquals(listOf("Header:Idle", "Footer:Idle"), log)
    }

    @Test
    fun shortPullReturnsToIdleWithoutRefreshing() {
        // A pull of 100 px, the header's height, ends Idle with no Refresh raised.
        drag(100f, 200f)
        assertEquals(emptyList<RefreshLoadAction>(), actions)
        assertEquals("Header:Idle", log.last { it.startsWith("Header") })
    }

    @Test
    fun noPullWhileContentCanScrollUpOrRefreshIsDisabled() {
        // Returning true for the content says it can still scroll up, so the first drag is left to
        // the content.
        layout.setOnChildScrollUpCallback { _, child -> child === content }
        drag(100f, 700f)
        layout.setOnChildScrollUpCallback(null)
        layout.setRefreshEnabled(false)
        drag(100f, 700f)
        assertEquals(emptyList<String>(), log)
    }

    @Test
    fun pushPastTheFooterLoadsMoreOnlyWhenEnabled() {
        // Load more is off until enabled, so this 600 px upward push raises nothing at first.
        drag(900f, 300f)
        assertEquals(emptyList<RefreshLoadAction>(), actions)

        layout.setLoadMoreEnabled(true)
        drag(900f, 300f)
        assertEquals(listOf(RefreshLoadAction.LoadMore), actions)
        assertEquals("Footer:LoadingMore", log.last())
        layout.finishLoadMore()
        assertEquals("Footer:Idle", log.last())
    }

    @Test
    fun rolesFollowPositionAroundTheContent() {
        val roles = (0 until layout.childCount).map { (layout.getChildAt(it).layoutParams as KitRefreshLoadLayout.LayoutParams).role }
        assertEquals(listOf(ChildRole.Header, ChildRole.Content, ChildRole.Footer), roles)
    }
}
