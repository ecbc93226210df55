/*
 * Keeps the picked feedback image paths and shows them in a RecyclerView, followed by an add tile
 * while there is room. addImages and the delete button change the list and then redraw every item.
 * Tapping the add tile calls onAddClick, and selectedImages hands out a copy of the paths. The
 * paths list is the only state, and getItemCount and onBindViewHolder both derive the tile layout
 * from it.
 */
package com.brivelix.user.impl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.common.function.loadMedia
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.ItemUserMineFeedbackImageBinding

/**
 * Picked feedback images, followed by an add tile while fewer than MAX_IMAGE_COUNT are picked.
 */
internal class UserMineFeedbackSubmitImageAdapter(
    private val onAddClick: () -> Unit,
) : RecyclerView.Adapter<UserMineFeedbackSubmitImageAdapter.ImageViewHolder>() {

    private val images = mutableListOf<String>()

    /**
     * The copy keeps callers from changing the adapter's list behind its back.
     */
    fun selectedImages(): List<String> = images.toList()

    fun addImages(paths: List<String>) {
        // Blank paths are dropped before the cap is applied, and duplicates are kept. For example,
        // with 7 images picked and 4 valid new paths, only the first 2 are added.
        images += paths.filter { it.isNotBlank() }.take(MAX_IMAGE_COUNT - images.size)
        notifyDataSetChanged()
    }

    /**
     * For example, 3 images give 4 items with the add tile last, while 9 images give 9 items and
     * no tile.
     */
    override fun getItemCount(): Int = images.size + if (images.size < MAX_IMAGE_COUNT) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val binding = ItemUserMineFeedbackImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ImageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val binding = holder.binding
        // getOrNull returns null for the position just past the last image, which marks the add
        // tile.
        val path = images.getOrNull(position)
        binding.userFeedbackImageDelete.isVisible = path != null
        if (path == null) {
            binding.userFeedbackImage.setImageResource(R.drawable.user_ic_feedback_add)
            binding.root.setOnClickListener { onAddClick() }
        } else {
            binding.userFeedbackImage.loadMedia(path)
            // Clears any add-tile click listener left on a recycled holder.
            binding.root.setOnClickListener(null)
            binding.userFeedbackImageDelete.setOnClickListener {
                // The position is read at click time, so it reflects removals made since binding.
                // NO_POSITION, or an index that is no longer valid, fails the range check and
                // nothing is removed.
                holder.bindingAdapterPosition.takeIf { it in images.indices }?.let { index ->
                    images.removeAt(index)
                    notifyDataSetChanged()
                }
            }
        }
    }

    class ImageViewHolder(val binding: ItemUserMineFeedbackImageBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        const val MAX_IMAGE_COUNT = 9
    }
}
