/*
 * Creates a fresh view holder for each adapter position, then binds and measures it at the list's
 * width with unbounded height. It adds up the heights and the vertical padding to size a white
 * ARGB_8888 bitmap. A second pass lays out each kept item at its own height, draws it at a running
 * vertical offset, and then puts back its earlier bounds.
 */
package com.brivelix.iot.scale.impl.report

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** 将可滚动的 RecyclerView 按全部 item 高度离屏渲染成长图（不依赖当前滚动位置）。 */
object ScaleMeasureReportBitmapHelper {

    /**
     * Returns null when there is no adapter, no items, or no item with positive height. All bound
     * holders are kept in memory until drawing ends.
     */
    fun captureRecyclerView(recyclerView: RecyclerView): Bitmap? {
        val adapter = recyclerView.adapter ?: return null
        if (adapter.itemCount == 0) return null

        // Uses the display width when the list has not been laid out yet and its width is still 0.
        val widthPx = recyclerView.width.takeIf { it > 0 }
            ?: recyclerView.resources.displayMetrics.widthPixels
        val widthSpec = View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        val measured = mutableListOf<Pair<RecyclerView.ViewHolder, Int>>()
        var totalHeight = recyclerView.paddingTop

        for (position in 0 until adapter.itemCount) {
            val holder = createDetachedViewHolder(adapter, recyclerView, position)
            @Suppress("UNCHECKED_CAST")
            (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, position)
            holder.itemView.measure(widthSpec, heightSpec)
            val h = holder.itemView.measuredHeight
            // Items that measure to zero height are dropped and never drawn.
            if (h > 0) {
                measured.add(holder to h)
                totalHeight += h
            }
        }
        totalHeight += recyclerView.paddingBottom
        if (totalHeight <= 0 || measured.isEmpty()) return null

        val bitmap = Bitmap.createBitmap(widthPx, totalHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        var y = recyclerView.paddingTop
        for ((holder, h) in measured) {
            val itemView = holder.itemView
            val prevLeft = itemView.left
            val prevTop = itemView.top
            val prevRight = itemView.right
            val prevBottom = itemView.bottom
            canvas.save()
            canvas.translate(0f, y.toFloat())
            // Each view needs bounds before draw, so it is placed at the origin and the canvas
            // translation supplies its vertical position.
            itemView.layout(0, 0, widthPx, h)
            itemView.draw(canvas)
            // Puts back whatever bounds the view had before this capture.
            itemView.layout(prevLeft, prevTop, prevRight, prevBottom)
            canvas.restore()
            y += h
        }
        return bitmap
    }

    private fun createDetachedViewHolder(
        adapter: RecyclerView.Adapter<*>,
        recyclerView: RecyclerView,
        position: Int,
    ): RecyclerView.ViewHolder {
        @Suppress("UNCHECKED_CAST")
        val typed = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val viewType = adapter.getItemViewType(position)
        // The list serves only as the parent for inflation, and the holder is never attached to
        // it.
        return typed.createViewHolder(recyclerView, viewType)
    }
}
