/*
 * Describes one playlist entry for full-screen playback, holding two stream URLs, progress and
 * interaction counts, and chooses which URL to play for a quality.
 */
package com.brivelix.content.detail.impl.ui.video

import com.brivelix.content.detail.impl.model.state.VideoQuality

data class VideoFullscreenItem(
    val videoId: Long,
    val title: String,
    val videoUrl480p: String,
    val videoUrl720p: String,
    val progressMs: Long,
    val durationMs: Long,
    val collectionId: Long?,
    val collectionTitle: String?,
    val position: Int?,
    val liked: Boolean,
    val favorited: Boolean,
    val likeCount: Int,
    val favoriteCount: Int,
    val commentCount: Int,
    val liveComments: List<String> = emptyList(),
) {
    /**
     * True only when both URLs are non-blank; with one missing there is nothing to switch to.
     */
    val hasSwitchableQuality: Boolean
        get() = videoUrl480p.isNotBlank() && videoUrl720p.isNotBlank()

    fun mediaUrl(quality: VideoQuality): String {
        // Each quality prefers its own URL and falls back to the other when blank, so SUPER_HIGH
        // with a blank 720p URL gives the 480p one; both blank gives a blank string.
        return when (quality) {
            VideoQuality.SUPER_HIGH -> videoUrl720p.ifBlank { videoUrl480p }
            VideoQuality.STANDARD -> videoUrl480p.ifBlank { videoUrl720p }
        }
    }
}
