/*
 * Shows one page per video in a RecyclerView and tells the host which page's SurfaceView belongs
 * to the current video. submit stores the list, the current video id and whether that video's
 * cover shows. A changed list rebinds everything, while a change to only the id or cover flag
 * sends a payload so just the old and new current pages refresh. Each holder reports its surface
 * through onActiveSurfaceChanged whenever it is bound as active, and the adapter reports a null
 * surface when the current page is recycled. Taps call onShowControls only on the active page.
 */
package com.brivelix.content.detail.impl.ui.video

import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.common.function.loadMedia
import com.brivelix.content.detail.impl.databinding.ContentDetailItemVideoPageBinding
import com.brivelix.content.detail.impl.model.state.VideoItemUiModel
import com.brivelix.content.detail.impl.ui.setDebouncedClickListener

class VideoPageAdapter(
    private val onShowControls: () -> Unit,
    private val onActiveSurfaceChanged: (Long?, SurfaceView?) -> Unit
) : RecyclerView.Adapter<VideoPageAdapter.VideoPageViewHolder>() {

    private companion object {
        private const val PAYLOAD_ACTIVE_SURFACE = "payload_active_surface"
    }

    private var items: List<VideoItemUiModel> = emptyList()
    /**
     * Id of the page that owns the playback surface; null means no page is active.
     */
    private var currentVideoId: Long? = null
    /**
     * Applies only to the current page; every other page always shows its cover.
     */
    private var currentCoverVisible: Boolean = true

    init {
        // Stable ids come from getItemId, which returns the video id, so each list should hold a
        // given video id at most once.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoPageViewHolder {
        val binding = ContentDetailItemVideoPageBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return VideoPageViewHolder(
            binding = binding,
            onShowControls = onShowControls,
            onActiveSurfaceChanged = onActiveSurfaceChanged
        )
    }

    override fun onBindViewHolder(holder: VideoPageViewHolder, position: Int) {
        // A page hides its cover only when it is current and currentCoverVisible is false, e.g.
        // current id 7 with the flag false hides only page 7's cover.
        holder.bind(
            item = items[position],
            active = items[position].videoId == currentVideoId,
            coverVisible = items[position].videoId != currentVideoId || currentCoverVisible
        )
    }

    override fun onBindViewHolder(holder: VideoPageViewHolder, position: Int, payloads: MutableList<Any>) {
        // Payload updates skip reloading the cover image and only reapply the active state and
        // cover visibility.
        if (payloads.contains(PAYLOAD_ACTIVE_SURFACE)) {
            holder.bindActiveState(
                active = items[position].videoId == currentVideoId,
                coverVisible = items[position].videoId != currentVideoId || currentCoverVisible
            )
        } else {
            // Any other payload falls back to the full bind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onViewRecycled(holder: VideoPageViewHolder) {
        // When the current page is recycled, the host is told its video has no surface.
        if (holder.boundVideoId == currentVideoId) {
            onActiveSurfaceChanged(holder.boundVideoId, null)
        }
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].videoId

    fun submit(
        newItems: List<VideoItemUiModel>,
        newCurrentVideoId: Long?,
        newCurrentCoverVisible: Boolean
    ) {
        // Nothing changed, so no notify is sent.
        if (items == newItems && currentVideoId == newCurrentVideoId && currentCoverVisible == newCurrentCoverVisible) {
            return
        }

        // Old values are kept so the previous current page can still be found after the fields are
        // replaced.
        val previousItems = items
        val previousVideoId = currentVideoId
        val previousCoverVisible = currentCoverVisible
        items = newItems
        currentVideoId = newCurrentVideoId
        currentCoverVisible = newCurrentCoverVisible

        // List equality relies on VideoItemUiModel equals; any difference rebinds every page in
        // full.
        if (previousItems != newItems) {
            notifyDataSetChanged()
            return
        }

        // Notifies both the old and new current pages; when only the cover flag changed they are
        // the same page and it gets two payload notifications.
        if (previousVideoId != newCurrentVideoId || previousCoverVisible != newCurrentCoverVisible) {
            notifyVideoChanged(previousVideoId, PAYLOAD_ACTIVE_SURFACE)
            notifyVideoChanged(newCurrentVideoId, PAYLOAD_ACTIVE_SURFACE)
        }
    }

    private fun notifyVideoChanged(videoId: Long?, payload: Any? = null) {
        // Looks up the position in the new list; a null id or one no longer present is skipped.
        val position = items.indexOfFirst { it.videoId == videoId }
        if (position < 0) return
        if (payload == null) {
            notifyItemChanged(position)
        } else {
            notifyItemChanged(position, payload)
        }
    }

    class VideoPageViewHolder(
        private val binding: ContentDetailItemVideoPageBinding,
        private val onShowControls: () -> Unit,
        private val onActiveSurfaceChanged: (Long?, SurfaceView?) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Set in bind and read by the adapter to match a recycled holder to the current video.
         */
        var boundVideoId: Long? = null
            private set

        /**
         * Read by the click listener at tap time, so payload updates change tap behaviour without
         * replacing the listener.
         */
        private var isActive: Boolean = false

        fun bind(item: VideoItemUiModel, active: Boolean, coverVisible: Boolean) {
            // Set before bindActiveState so the surface report carries this item's id.
            boundVideoId = item.videoId
            binding.contentDetailVideoPageCover.loadMedia(item.coverUrl)
            binding.root.setDebouncedClickListener {
                // Uses the latest active state applied to the page.
                if (isActive) {
                    onShowControls()
                }
            }
            bindActiveState(active, coverVisible)
        }

        fun bindActiveState(active: Boolean, coverVisible: Boolean) {
            isActive = active
            binding.contentDetailVideoPageCover.visibility = if (coverVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
            if (active) {
                // Reported on every active bind, including payload rebinds, so the host may
                // receive the same surface more than once.
                onActiveSurfaceChanged(boundVideoId, binding.contentDetailVideoPageSurface)
            }
        }
    }
}
