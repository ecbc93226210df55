/*
 * Shows a course's episodes in a RecyclerView, marks the episode at the current index as playing,
 * and reports taps by list position. The caller passes the list and the selected index together
 * through submit, and every row is then redrawn. Each view holder fills in the title, duration and
 * watched-to progress, sets the playing or play label, and picks the selected or unselected
 * background. The click callback gets the bound position, not an episode id.
 */
package com.brivelix.content.detail.impl.ui.course

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.brivelix.content.detail.impl.R
import com.brivelix.content.detail.impl.databinding.ContentDetailItemCourseEpisodeBinding
import com.brivelix.content.detail.impl.model.state.CourseEpisodeUiModel
import com.brivelix.content.detail.impl.ui.setDebouncedClickListener

class CourseEpisodeAdapter(
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<CourseEpisodeAdapter.CourseEpisodeViewHolder>() {

    private var items: List<CourseEpisodeUiModel> = emptyList()
    /**
     * Position of the playing episode; an index outside the list simply highlights no row.
     */
    private var currentIndex: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseEpisodeViewHolder {
        val binding = ContentDetailItemCourseEpisodeBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return CourseEpisodeViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: CourseEpisodeViewHolder, position: Int) {
        // A row counts as selected only when its position equals currentIndex.
        holder.bind(items[position], position, position == currentIndex)
    }

    override fun getItemCount(): Int = items.size

    fun submit(newItems: List<CourseEpisodeUiModel>, newCurrentIndex: Int) {
        items = newItems
        currentIndex = newCurrentIndex
        // Both the list and the selection may change at once, so the whole list is redrawn instead
        // of diffed.
        notifyDataSetChanged()
    }

    class CourseEpisodeViewHolder(
        private val binding: ContentDetailItemCourseEpisodeBinding,
        private val onItemClick: (Int) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        companion object {
            private const val SECONDS_PER_MINUTE = 60L
            /**
             * Progress under this many milliseconds is hidden; the same value divides milliseconds
             * into seconds in formatPlaybackTime.
             */
            private const val MIN_PROGRESS_DISPLAY_MS = 1000L
        }

        fun bind(item: CourseEpisodeUiModel, index: Int, selected: Boolean) {
            binding.contentDetailCourseEpisodeTitle.text = item.title
            binding.contentDetailCourseEpisodeMeta.text = item.durationText
            val showProgress = item.progressMs >= MIN_PROGRESS_DISPLAY_MS
            // The selected row keeps its meta row visible even when the duration and progress
            // texts are both empty.
            val showMeta = selected || item.durationText.isNotBlank() || showProgress
            binding.contentDetailCourseEpisodeProgress.text = if (showProgress) {
                binding.root.context.getString(
                    R.string.content_detail_course_watched_to,
                    formatPlaybackTime(item.progressMs)
                )
            } else {
                ""
            }
            binding.contentDetailCourseEpisodeStatus.text = binding.root.context.getString(
                if (selected) {
                    R.string.content_detail_course_episode_playing
                } else {
                    R.string.content_detail_video_play
                }
            )
            binding.root.isSelected = selected
            // Recycled holders keep old state, so the background is set on every bind for both
            // cases.
            binding.root.setBackgroundResource(
                if (selected) {
                    R.drawable.content_detail_bg_course_list_selected
                } else {
                    R.drawable.content_detail_bg_course_list_unselected
                }
            )
            binding.contentDetailCourseEpisodeMetaRow.isVisible = showMeta
            binding.contentDetailCourseEpisodeProgress.isVisible = showProgress
            // Reports the position captured at bind time, which stays valid because submit redraws
            // every row.
            binding.root.setDebouncedClickListener {
                onItemClick(index)
            }
        }

        private fun formatPlaybackTime(timeMs: Long): String {
            // Negative input counts as zero, and minutes are not wrapped into hours: 125500 ms
            // gives 125 s and "02:05", while 3700000 ms gives "61:40".
            val totalSeconds = timeMs.coerceAtLeast(0L) / MIN_PROGRESS_DISPLAY_MS
            val minutes = totalSeconds / SECONDS_PER_MINUTE
            val seconds = totalSeconds % SECONDS_PER_MINUTE
            return "${minutes.toString().padStart(2, '0')}:${seconds.toString().padStart(2, '0')}"
        }
    }
}
