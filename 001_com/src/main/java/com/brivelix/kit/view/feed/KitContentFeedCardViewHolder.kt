/*
 * Binds one content-feed card to its views and sizes its cover before loading the image. bind
 * stores the item for the click handler and shows or hides each optional text. It then takes a
 * column width from the laid-out itemView or from the fallback supplier. KitContentFeedCoverHeight
 * turns that width into a cover height, and both sizes go to the image loader. Instances come only
 * from create, which inflates the card layout.
 */
package com.brivelix.kit.view.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.yuehome.R

/**
 * 内容流卡片：封面（角标、播放标记、时长）、标题、标签与浏览数。封面高度见 [KitContentFeedCoverHeight]。
 */
class KitContentFeedCardViewHolder private constructor(
    itemView: View,
    private val onItemClick: (KitContentFeedCardUi) -> Unit,
    private val fallbackColumnWidthPx: () -> Int,
    private val imageLoader: KitContentFeedImageLoader,
) : RecyclerView.ViewHolder(itemView) {

    private val cover: ImageView = ViewCompat.requireViewById(itemView, R.id.kit_feed_cover)
    private val coverBadge: TextView = ViewCompat.requireViewById(itemView, R.id.kit_feed_cover_badge)
    private val play: View = ViewCompat.requireViewById(itemView, R.id.kit_feed_play)
    private val duration: TextView = ViewCompat.requireViewById(itemView, R.id.kit_feed_duration)
    private val title: TextView = ViewCompat.requireViewById(itemView, R.id.kit_feed_title)
    private val tag: TextView = ViewCompat.requireViewById(itemView, R.id.kit_feed_tag)
    private val viewCount: TextView = ViewCompat.requireViewById(itemView, R.id.kit_feed_view_count)
    private var boundUi: KitContentFeedCardUi? = null

    init {
        // The click reads the last bound item at click time, so a recycled holder reports its
        // current card. Before any bind, a click does nothing.
        itemView.setOnClickListener { boundUi?.let(onItemClick) }
    }

    fun bind(ui: KitContentFeedCardUi) {
        boundUi = ui
        title.text = ui.title
        coverBadge.showText(ui.coverBadgeText)
        play.visibility = if (ui.isVideo) View.VISIBLE else View.GONE
        // Duration is shown only for videos; takeIf turns it into null otherwise, which hides it.
        duration.showText(ui.durationText.takeIf { ui.isVideo })
        tag.showText(ui.tagText)
        viewCount.showText(ui.viewCountText)

        // Before the first layout the width is 0, so the fallback supplies the expected column
        // width.
        val columnWidthPx = itemView.width.takeIf { it > 0 } ?: fallbackColumnWidthPx()
        if (columnWidthPx > 0) {
            val coverHeightPx = KitContentFeedCoverHeight.resolveCoverHeightPx(
                ui,
                columnWidthPx,
                itemView.resources.displayMetrics.density,
            )
            // Setting layoutParams requests a new layout, so it is done only when the height
            // actually changes.
            if (cover.layoutParams.height != coverHeightPx) {
                cover.layoutParams = cover.layoutParams.apply { height = coverHeightPx }
            }
            imageLoader.load(cover, ui.coverUrl, columnWidthPx, coverHeightPx)
        } else {
            // With no usable width, the loader gets null sizes and chooses its own.
            imageLoader.load(cover, ui.coverUrl, null, null)
        }
    }

    private fun TextView.showText(value: CharSequence?) {
        text = value
        // Null, empty or whitespace-only text hides the view with GONE, so it takes no space.
        visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    companion object {
        fun create(
            parent: ViewGroup,
            onItemClick: (KitContentFeedCardUi) -> Unit,
            fallbackColumnWidthPx: () -> Int,
            imageLoader: KitContentFeedImageLoader,
        ): KitContentFeedCardViewHolder = KitContentFeedCardViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_content_feed_card_kit, parent, false),
            onItemClick,
            fallbackColumnWidthPx,
            imageLoader,
        )
    }
}
