/*
 * Computes the feed's column width and each card's cover height in pixels.
 */
package com.brivelix.kit.view.feed

import kotlin.math.roundToInt

/** 内容流的列宽与封面高度计算。 */
object KitContentFeedCoverHeight {

    /** 每列宽度：内容宽度均分为 [spanCount] 列，再减去每列左右各 [marginHorizontalPx] 的留白。 */
    fun resolveFeedColumnWidthPx(contentWidthPx: Int, spanCount: Int, marginHorizontalPx: Int): Int =
        (contentWidthPx / spanCount.coerceAtLeast(1) - marginHorizontalPx * 2).coerceAtLeast(0)

    /** 固定高度优先；否则按原图宽高比缩放到列宽；都没有时为正方形。 */
    internal fun resolveCoverHeightPx(ui: KitContentFeedCardUi, columnWidthPx: Int, density: Float): Int {
        val fixedHeightDp = ui.cardHeightDp
        val coverWidth = ui.coverWidth ?: 0
        val coverHeight = ui.coverHeight ?: 0
        return when {
            fixedHeightDp != null -> (fixedHeightDp * density).roundToInt()
            // Long math avoids overflow. A column of 500 with a 1080x1440 cover gives
            // 500*1440/1080 = 666 after truncation; a fixed 120dp at density 3 gives 360.
            coverWidth > 0 && coverHeight > 0 -> (columnWidthPx.toLong() * coverHeight / coverWidth).toInt()
            else -> columnWidthPx
        }
    }
}
