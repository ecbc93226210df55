/*
 * Shows course comments in a RecyclerView. The adapter holds one list that submit replaces whole,
 * and each view holder fills its row from the item at its position: an avatar, a title line made
 * from nickname and time, and the comment body.
 */
package com.brivelix.content.detail.impl.ui.course

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.common.function.loadAvatar
import com.brivelix.content.detail.impl.databinding.ContentDetailItemCourseCommentBinding
import com.brivelix.content.detail.impl.model.state.CourseCommentUiModel

internal class CourseCommentAdapter : RecyclerView.Adapter<CourseCommentAdapter.CourseCommentViewHolder>() {

    private var items: List<CourseCommentUiModel> = emptyList()

    /**
     * Keeps the given list by reference and calls notifyDataSetChanged, so every visible row is
     * rebound with no diffing or animation. Changing the list afterwards without calling submit
     * again leaves the rows out of step with it.
     */
    fun submit(newItems: List<CourseCommentUiModel>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseCommentViewHolder {
        val binding = ContentDetailItemCourseCommentBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
        return CourseCommentViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CourseCommentViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    internal class CourseCommentViewHolder(
        private val binding: ContentDetailItemCourseCommentBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: CourseCommentUiModel) {
            // A blank avatar URL becomes null before it is passed to loadAvatar.
            binding.contentDetailCourseCommentAvatar.loadAvatar(item.avatarUrl.ifBlank { null })
            // Nickname "nick" with time "3 min" gives "nick · 3 min". A blank time leaves only the
            // nickname, with no dangling separator.
            binding.contentDetailCourseCommentTitle.text = buildString {
                append(item.userNickname)
                if (item.createTimeText.isNotBlank()) {
                    append(" · ")
                    append(item.createTimeText)
                }
            }
            binding.contentDetailCourseCommentContent.text = item.content
        }
    }
}
