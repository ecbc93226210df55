/*
 * Spaces grid items by splitting the column gap between neighbours and adding the row gap above
 * every row except the first.
 */
package com.brivelix.kit.recyclerview.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 网格间距：行与行之间 [rowSpacePx]，列与列之间 [columnSpacePx]（各列平分，外侧不留白）。
 * 非网格布局按单列处理。
 */
class ItemSpaceDecoration(
    private val rowSpacePx: Int,
    private val columnSpacePx: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            outRect.setEmpty()
            return
        }
        val gridLayoutManager = parent.layoutManager as? GridLayoutManager
        val spanCount = gridLayoutManager?.spanCount ?: 1
        val lookup = gridLayoutManager?.spanSizeLookup
        val column = lookup?.getSpanIndex(position, spanCount) ?: 0
        val spanSize = lookup?.getSpanSize(position) ?: 1
        // Without a GridLayoutManager, each position is its own row and sits in column 0.
        val row = lookup?.getSpanGroupIndex(position, spanCount) ?: position
        // Example with spanCount 3 and columnSpacePx 30: columns 0, 1 and 2 get left/right 0/20,
        // 10/10 and 20/0. Each cell loses 20 and the outer edges stay flush.
        outRect.left = column * columnSpacePx / spanCount
        outRect.right = columnSpacePx - (column + spanSize) * columnSpacePx / spanCount
        outRect.top = if (row > 0) rowSpacePx else 0
        outRect.bottom = 0
    }
}
