/*
 * Holds one video's display data, including stream URLs, playback progress, collection membership
 * and interaction counts, and derives view values from it. Callers pass in the empty-count text
 * and the ten-thousand unit label, so the count formatting holds no fixed wording of its own.
 */
package com.brivelix.content.detail.impl.model.state

data class VideoItemUiModel(
    val videoId: Long,
    val title: String,
    val author: String,
    val publishTime: String,
    val coverUrl: String,
    val summary: String,
    val durationText: String,
    val videoUrl480p: String,
    val videoUrl720p: String,
    val progressMs: Long = 0L,
    val durationMs: Long = 0L,
    val collectionId: Long? = null,
    val collectionTitle: String? = null,
    val collectionStatus: Int? = null,
    val position: Int? = null,
    val locked: Boolean = false,
    val liked: Boolean = false,
    val favorited: Boolean = false,
    val likeCount: Int = 0,
    val favoriteCount: Int = 0,
    val commentCount: Int = 0,
    val articleId: Long? = null,
    val interactionContentType: Int = CONTENT_TYPE_VIDEO
) {
    /**
     * True only when both stream URLs are non-blank, so neither quality would fall back to the
     * other.
     */
    val hasSwitchableQuality: Boolean
        get() = videoUrl480p.isNotBlank() && videoUrl720p.isNotBlank()

    fun mediaUrl(quality: VideoQuality): String {
        return when (quality) {
            // Each quality prefers its own URL and falls back to the other when blank; if both are
            // blank the result is blank.
            VideoQuality.SUPER_HIGH -> videoUrl720p.ifBlank { videoUrl480p }
            VideoQuality.STANDARD -> videoUrl480p.ifBlank { videoUrl720p }
        }
    }

    fun likeCountText(emptyText: String, tenThousandUnit: String): String {
        return formatInteractionCount(likeCount, emptyText, tenThousandUnit)
    }

    fun favoriteCountText(emptyText: String, tenThousandUnit: String): String {
        return formatInteractionCount(favoriteCount, emptyText, tenThousandUnit)
    }

    fun commentCountText(emptyText: String, tenThousandUnit: String): String {
        return formatInteractionCount(commentCount, emptyText, tenThousandUnit)
    }

    // Counts of ten thousand or more are shown in units of ten thousand, with one decimal when not whole.
    private fun formatInteractionCount(count: Int, emptyText: String, tenThousandUnit: String): String {
        // Negative counts are clamped to zero and so show the empty text.
        val safeCount = count.coerceAtLeast(0)
        if (safeCount == 0) return emptyText
        if (safeCount < COUNT_WAN_UNIT) return safeCount.toString()
        return if (safeCount % COUNT_WAN_UNIT == 0) {
            "${safeCount / COUNT_WAN_UNIT}$tenThousandUnit"
        } else {
            // For example, 12345 gives 1.2345, printed as "1.2" followed by the unit; 20000 takes
            // the branch above and gives "2" plus the unit.
            String.format("%.1f%s", safeCount / 10000.0, tenThousandUnit)
        }
    }

    /**
     * Null unless the id is positive and the status equals the enabled value; a null status also
     * yields null.
     */
    val enabledCollectionId: Long?
        get() = collectionId
            ?.takeIf { it > 0 && collectionStatus == COLLECTION_STATUS_ENABLED }

    companion object {
        private const val COLLECTION_STATUS_ENABLED = 1
        private const val COUNT_WAN_UNIT = 10000
        const val CONTENT_TYPE_COURSE = 1
        const val CONTENT_TYPE_ARTICLE = 2
        /**
         * The video type is the default for interactionContentType.
         */
        const val CONTENT_TYPE_VIDEO = 3
    }
}
