/*
 * Lists recommended courses as rows that show a cover and a title. The click callback given to the
 * adapter is handed to every view holder it creates, so all rows share it. A tap passes that row's
 * current model back to the callback. submit swaps in a new list and redraws every row.
 */
package com.brivelix.content.detail.impl.ui.course

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.common.function.loadMedia
import com.brivelix.content.detail.impl.databinding.ContentDetailItemCourseCompletionRecommendBinding
import com.brivelix.content.detail.impl.model.state.CourseRecommendUiModel
import com.brivelix.content.detail.impl.ui.setDebouncedClickListener

internal class CourseCompletionRecommendAdapter(
    private val onItemClick: (CourseRecommendUiModel) -> Unit,
) : RecyclerView.Adapter<CourseCompletionRecommendAdapter.CourseCompletionRecommendViewHolder>() {

    private var items: List<CourseRecommendUiModel> = emptyList()

    /**
     * Replaces the list by reference and rebinds all rows through notifyDataSetChanged, without
     * diffing.
     */
    fun submit(newItems: List<CourseRecommendUiModel>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseCompletionRecommendViewHolder {
        val binding = ContentDetailItemCourseCompletionRecommendBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
        return CourseCompletionRecommendViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: CourseCompletionRecommendViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    internal class CourseCompletionRecommendViewHolder(
        private val binding: ContentDetailItemCourseCompletionRecommendBinding,
        private val onItemClick: (CourseRecommendUiModel) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: CourseRecommendUiModel) {
            // The cover URL goes to loadMedia as is, with no blank check, unlike the comment
            // avatar.
            binding.contentDetailCourseRecommendCover.loadMedia(item.coverUrl)
            binding.contentDetailCourseRecommendTitle.text = item.title
            // The listener is set again on every bind, so a recycled row reports the item it shows
            // now and not one it showed earlier. It uses setDebouncedClickListener rather than a
            // plain listener.
            binding.root.setDebouncedClickListener { onItemClick(item) }
        }
    }
}
