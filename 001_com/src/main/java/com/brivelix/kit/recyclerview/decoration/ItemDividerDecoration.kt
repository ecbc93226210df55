/*
 * Reserves a gap under every item except the last and paints a divider rectangle into that gap.
 * getItemOffsets adds sizePx at the bottom of each qualifying item. onDraw walks the attached
 * children and fills the same band, inset from the padded edges.
 */
package com.brivelix.kit.recyclerview.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 纵向列表的分割线：每两项之间 [sizePx] 高、颜色 [color]，左右各缩进 [horizontalInsetPx]；最后一项之后没有。
 */
class ItemDividerDecoration(
    private val sizePx: Int,
    private val horizontalInsetPx: Int,
    color: Int,
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With itemCount 5, positions 0 to 3 get the gap; NO_POSITION, such as an item being
        // removed, gets none.
        outRect.set(0, 0, 0, if (position != RecyclerView.NO_POSITION && position < state.itemCount - 1) sizePx else 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + horizontalInsetPx
        val right = parent.width - parent.paddingRight - horizontalInsetPx
        for (index in 0 until parent.childCount) {
            val child = parent.getChildAt(index)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= state.itemCount - 1) continue
            // Adding translationY keeps the divider attached to items while they animate.
            val top = child.bottom + child.translationY.toInt()
            canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + sizePx).toFloat(), paint)
        }
    }
}
