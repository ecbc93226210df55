/*
 * Shows a list of articles in a collection, with a cover, title and publish time on each row, and
 * reports the tapped item's id through onItemClick. The adapter keeps its own list of items.
 * submit replaces that whole list, and onBindViewHolder reads from it by position.
 */
package com.brivelix.content.detail.impl.ui.article

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.common.function.loadMedia
import com.brivelix.content.detail.impl.databinding.ContentDetailItemCollectionVideoBinding
import com.brivelix.content.detail.impl.model.state.ArticleCollectionItemUiModel
import com.brivelix.content.detail.impl.ui.setDebouncedClickListener

internal class ArticleCollectionAdapter(
    private val onItemClick: (Long) -> Unit,
) : RecyclerView.Adapter<ArticleCollectionAdapter.ArticleCollectionViewHolder>() {
    private val items = mutableListOf<ArticleCollectionItemUiModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleCollectionViewHolder {
        val binding = ContentDetailItemCollectionVideoBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
        return ArticleCollectionViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: ArticleCollectionViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /**
     * Clears the list, refills it and redraws every row. The elements are copied into the
     * adapter's own list, so later changes to the caller's list are not seen until the next
     * submit.
     */
    fun submit(newItems: List<ArticleCollectionItemUiModel>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    class ArticleCollectionViewHolder(
        private val binding: ContentDetailItemCollectionVideoBinding,
        private val onItemClick: (Long) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ArticleCollectionItemUiModel) {
            binding.contentDetailCollectionVideoCover.loadMedia(item.coverUrl)
            binding.contentDetailCollectionVideoTitle.text = item.title
            binding.contentDetailCollectionVideoMeta.text = item.publishTime
            // Each bind installs a new listener for the item shown now, so a recycled holder
            // reports the right id. This also resets that row's debounce timer.
            binding.root.setDebouncedClickListener {
                onItemClick(item.id)
            }
        }
    }
}
