/*
 * Shows the videos of a collection with cover, title and publish time, and marks the video at the
 * current index as playing. The caller replaces the list and the selected index together through
 * submit, and every row is then redrawn. The click callback receives the tapped video's id, not
 * its position, so the caller identifies the choice by id.
 */
package com.brivelix.content.detail.impl.ui.video

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.brivelix.common.function.loadMedia
import com.brivelix.content.detail.impl.R
import com.brivelix.content.detail.impl.databinding.ContentDetailItemCollectionVideoBinding
import com.brivelix.content.detail.impl.model.state.VideoItemUiModel
import com.brivelix.content.detail.impl.ui.setDebouncedClickListener

class VideoCollectionAdapter(
    private val onItemClick: (Long) -> Unit
) : RecyclerView.Adapter<VideoCollectionAdapter.CollectionVideoViewHolder>() {

    private var items: List<VideoItemUiModel> = emptyList()
    /**
     * Position of the playing video in items; no row is highlighted if it falls outside the list.
     */
    private var currentIndex: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionVideoViewHolder {
        val binding = ContentDetailItemCollectionVideoBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return CollectionVideoViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: CollectionVideoViewHolder, position: Int) {
        // Selection comes only from comparing the position with currentIndex, not from any field
        // of the item.
        holder.bind(items[position], position == currentIndex)
    }

    override fun getItemCount(): Int = items.size

    fun submit(newItems: List<VideoItemUiModel>, newCurrentIndex: Int) {
        items = newItems
        currentIndex = newCurrentIndex
        // The list and the selection change together, so all rows are redrawn without diffing.
        notifyDataSetChanged()
    }

    class CollectionVideoViewHolder(
        private val binding: ContentDetailItemCollectionVideoBinding,
        private val onItemClick: (Long) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: VideoItemUiModel, selected: Boolean) {
            binding.contentDetailCollectionVideoCover.loadMedia(item.coverUrl)
            binding.contentDetailCollectionVideoTitle.text = item.title
            binding.contentDetailCollectionVideoMeta.text = item.publishTime
            // The root and the play-state label both get the selected flag on every bind, so a
            // recycled row never keeps an earlier selection.
            binding.root.isSelected = selected
            binding.contentDetailCollectionVideoPlayState.isSelected = selected
            binding.contentDetailCollectionVideoPlayState.text = binding.root.context.getString(
                if (selected) {
                    R.string.content_detail_collection_playing
                } else {
                    R.string.content_detail_collection_play_now
                }
            )
            // The text colour is set explicitly for each state, alongside the label text.
            binding.contentDetailCollectionVideoPlayState.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (selected) {
                        R.color.content_detail_collection_play_action
                    } else {
                        R.color.content_detail_video_text_primary
                    }
                )
            )
            // Debounced, and passes videoId captured at bind time.
            binding.root.setDebouncedClickListener {
                onItemClick(item.videoId)
            }
        }
    }
}
