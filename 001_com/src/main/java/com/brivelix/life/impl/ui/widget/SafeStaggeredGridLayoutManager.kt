/*
 * Keeps a staggered grid from crashing when its own layout or scroll code throws. Each overridden
 * entry point runs through runRecovering, which rethrows any failure not judged recoverable. For a
 * recoverable one it logs a warning if a writer is listening, clears span assignments, schedules a
 * new layout and returns a neutral fallback. Gap handling is turned off when the manager is built.
 */
package com.brivelix.life.impl.ui.widget

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel

class SafeStaggeredGridLayoutManager(
    spanCount: Int,
    orientation: Int
) : StaggeredGridLayoutManager(spanCount, orientation) {

    init {
        // Stops the manager from moving items between spans to close gaps on its own.
        gapStrategy = GAP_HANDLING_NONE
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        runRecovering("onLayoutChildren", Unit) {
            super.onLayoutChildren(recycler, state)
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        // A fallback of 0 reports that no pixels were consumed, so the RecyclerView treats the
        // failed scroll as no movement.
        return runRecovering("scrollVerticallyBy", 0) {
            super.scrollVerticallyBy(dy, recycler, state)
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        return runRecovering("scrollHorizontallyBy", 0) {
            super.scrollHorizontallyBy(dx, recycler, state)
        }
    }

    private fun <T> runRecovering(
        operation: String,
        fallback: T,
        block: () -> T
    ): T {
        return try {
            block()
        } catch (error: RuntimeException) {
            if (!isRecoverableStaggeredGridFailure(error)) {
                throw error
            }
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(
                    writers,
                    QuillLevel.WARN,
                    TAG,
                    null,
                    "Recovered StaggeredGridLayoutManager failure in $operation."
                )
            }
            // Span state left by the failed pass is discarded before the relayout, so the next
            // pass rebuilds spans from scratch instead of reusing it.
            invalidateSpanAssignments()
            requestLayout()
            fallback
        }
    }

    // Only failures thrown directly from StaggeredGridLayoutManager itself are treated as recoverable.
    private fun isRecoverableStaggeredGridFailure(error: RuntimeException): Boolean {
        // The top stack frame decides. For example, a NullPointerException raised first inside an
        // adapter method is rethrown even though the grid called it.
        return when (error) {
            is NullPointerException,
            is IndexOutOfBoundsException,
            is IllegalStateException -> error.stackTrace.firstOrNull()?.className ==
                StaggeredGridLayoutManager::class.java.name
            else -> false
        }
    }

    companion object {
        private const val TAG = "LifeSafeStaggeredGrid"
    }
}
