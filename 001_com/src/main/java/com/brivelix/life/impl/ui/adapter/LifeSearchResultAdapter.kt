/*
 * Lists search results as kit feed cards built by createLifeFeedCardViewHolder and filled by
 * bindLifeFeedItem. The column width is held here and read through a lambda at bind time, so
 * updateColumnWidthPx only needs to rebind rows.
 */
package com.brivelix.life.impl.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.kit.view.feed.KitContentFeedCardViewHolder
import com.brivelix.life.impl.model.domain.LifeFeedItem

class LifeSearchResultAdapter(
    private val onFeedClick: (LifeFeedItem) -> Unit
) : RecyclerView.Adapter<KitContentFeedCardViewHolder>() {
    private var items: List<LifeFeedItem> = emptyList()
    private var columnWidthPx: Int = 0

    fun submit(newItems: List<LifeFeedItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    fun updateColumnWidthPx(widthPx: Int) {
        // Non-positive and unchanged widths are ignored. Starting from 0, a call with 540 stores
        // it and rebinds every row, and a repeat call with 540 returns at once.
        if (widthPx <= 0 || widthPx == columnWidthPx) return
        columnWidthPx = widthPx
        if (itemCount > 0) {
            notifyItemRangeChanged(0, itemCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KitContentFeedCardViewHolder {
        return createLifeFeedCardViewHolder(
            parent = parent,
            onFeedClick = onFeedClick,
            columnWidthProvider = { columnWidthPx }
        )
    }

    override fun onBindViewHolder(holder: KitContentFeedCardViewHolder, position: Int) {
        holder.bindLifeFeedItem(items[position])
    }

    override fun getItemCount(): Int = items.size
}
