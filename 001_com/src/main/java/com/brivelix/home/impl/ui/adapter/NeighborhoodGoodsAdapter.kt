/*
 * Shows paged HomeFeedItem goods in a RecyclerView. PagingDataAdapter supplies the items, and each
 * row binds an image, a title, the tag text and the stats text. Taps go to onClick. Diff lets
 * paging updates touch only the rows that changed.
 */
package com.brivelix.home.impl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.brivelix.common.function.loadMedia
import com.brivelix.home.impl.databinding.HomeGoodsItemBinding
import com.brivelix.home.impl.model.domain.HomeFeedItem

/** Goods 分页列表 adapter。 */
class NeighborhoodGoodsAdapter(
    private val onClick: (HomeFeedItem) -> Unit
) : PagingDataAdapter<HomeFeedItem, NeighborhoodGoodsAdapter.Holder>(Diff) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = HomeGoodsItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // getItem returns null for a placeholder slot. In that case the bind stops without
        // touching the row.
        val item = getItem(position) ?: return
        holder.binding.apply {
            image.loadMedia(item.imageUrl)
            title.text = item.title
            subtitle.text = item.tagText
            // The subtitle shows the tag text and is hidden when that text is null or blank.
            subtitle.isVisible = !item.tagText.isNullOrBlank()
            // The price view shows statsText exactly as given.
            price.text = item.statsText
            root.setOnClickListener { onClick(item) }
        }
    }

    private object Diff : DiffUtil.ItemCallback<HomeFeedItem>() {
        /**
         * Rows match by id. An item whose other fields change keeps its row and is rebound, rather
         * than being removed and inserted.
         */
        override fun areItemsTheSame(oldItem: HomeFeedItem, newItem: HomeFeedItem): Boolean =
            oldItem.id == newItem.id

        /**
         * Contents are compared with equals, so any field difference causes a rebind.
         */
        override fun areContentsTheSame(oldItem: HomeFeedItem, newItem: HomeFeedItem): Boolean =
            oldItem == newItem
    }

    class Holder(val binding: HomeGoodsItemBinding) : RecyclerView.ViewHolder(binding.root)
}
