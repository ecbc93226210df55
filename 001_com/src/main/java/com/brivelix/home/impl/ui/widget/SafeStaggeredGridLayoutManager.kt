/*
 * Wraps the layout and scroll passes of StaggeredGridLayoutManager so that selected runtime
 * exceptions raised inside the base class are logged and swallowed instead of crashing. After a
 * recovered failure, span assignments are reset, a new layout is requested, and the call returns a
 * neutral value.
 */
package com.brivelix.home.impl.ui.widget

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel

class SafeStaggeredGridLayoutManager(
    spanCount: Int,
    orientation: Int
) : StaggeredGridLayoutManager(spanCount, orientation) {
    init {
        // Turns off the base class's gap-filling rearrangement, so items stay in the spans they
        // were given rather than being moved to close gaps.
        gapStrategy = GAP_HANDLING_NONE
    }

    override fun onLayoutChildren(
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ) {
        runRecovering("onLayoutChildren", fallback = Unit) {
            super.onLayoutChildren(recycler, state)
        }
    }

    override fun scrollVerticallyBy(
        dy: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        // On a recovered failure, returning 0 reports that no distance was consumed, so a dy of 40
        // is treated as no scroll at all.
        return runRecovering("scrollVerticallyBy", fallback = 0) {
            super.scrollVerticallyBy(dy, recycler, state)
        }
    }

    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        return runRecovering("scrollHorizontallyBy", fallback = 0) {
            super.scrollHorizontallyBy(dx, recycler, state)
        }
    }

    /**
     * Inline, so the block runs in the caller's frame. A RuntimeException that fails the check is
     * rethrown unchanged, and throwables that are not RuntimeExceptions are never caught.
     */
    private inline fun <T> runRecovering(
        operation: String,
        fallback: T,
        block: () -> T
    ): T {
        return try {
            block()
        } catch (failure: RuntimeException) {
            if (!isRecoverableStaggeredGridFailure(failure)) {
                throw failure
            }
            Quill.warn(TAG) { "Recovered StaggeredGridLayoutManager failure in $operation" }
            // Clearing span assignments before requestLayout makes the next pass rebuild the
            // item-to-span mapping from scratch instead of reusing the state that just failed.
            invalidateSpanAssignments()
            requestLayout()
            fallback
        }
    }

    // Only failures thrown directly from StaggeredGridLayoutManager itself are treated as recoverable.
    private fun isRecoverableStaggeredGridFailure(failure: RuntimeException): Boolean {
        // Both conditions must hold: the exception is one of these three types, and the top stack
        // frame names the base class, so an NPE whose first frame is in an adapter is rethrown.
        return (failure is NullPointerException ||
            failure is IndexOutOfBoundsException ||
            failure is IllegalStateException) &&
            failure.stackTrace.firstOrNull()?.className ==
            StaggeredGridLayoutManager::class.java.name
    }

    private companion object {
        const val TAG = "SafeStaggeredGrid"
    }
}
