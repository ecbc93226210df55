/*
 * Lists quick-comment suggestions and hands the tapped one back to the caller. submit drops
 * entries that lack an id or have blank content, then redraws every row. Each holder shows the
 * comment text and passes the whole response object to the click callback.
 */
package com.brivelix.content.detail.impl.ui.video

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.brivelix.content.detail.impl.databinding.ContentDetailItemQuickCommentBinding
import com.brivelix.content.detail.impl.model.transmit.resp.QuickCommentResp

class QuickCommentAdapter(
    private val onItemClick: (QuickCommentResp) -> Unit
) : RecyclerView.Adapter<QuickCommentAdapter.QuickCommentViewHolder>() {

    /**
     * Holds only entries that passed the filter in submit, so positions refer to the filtered
     * list.
     */
    private val items = mutableListOf<QuickCommentResp>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickCommentViewHolder {
        val binding = ContentDetailItemQuickCommentBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return QuickCommentViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: QuickCommentViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    fun submit(newItems: List<QuickCommentResp>) {
        items.clear()
        // Entries with a null id or null, empty or whitespace-only content are never shown.
        items.addAll(newItems.filter { it.id != null && !it.content.isNullOrBlank() })
        notifyDataSetChanged()
    }

    class QuickCommentViewHolder(
        private val binding: ContentDetailItemQuickCommentBinding,
        private val onItemClick: (QuickCommentResp) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: QuickCommentResp) {
            binding.contentDetailQuickCommentText.text = item.content.orEmpty()
            // A plain click listener, so every tap calls the callback, including rapid repeats.
            binding.root.setOnClickListener {
                onItemClick(item)
            }
        }
    }
}
