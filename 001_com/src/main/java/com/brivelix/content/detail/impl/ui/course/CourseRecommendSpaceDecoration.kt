/*
 * Offsets each card by spacePx along the list's scroll direction, on its leading side only.
 */
package com.brivelix.content.detail.impl.ui.course

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [spacePx] between neighbouring recommendation cards, none before the first.
 */
internal class CourseRecommendSpaceDecoration(private val spacePx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Any layout manager that is not a horizontal LinearLayoutManager is treated as vertical.
        val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL
        // Position 0 and NO_POSITION (-1, a view being removed) both get no space.
        val space = if (position > 0) spacePx else 0
        if (horizontal) outRect.set(space, 0, 0, 0) else outRect.set(0, space, 0, 0)
    }
}
