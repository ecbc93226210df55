/*
 * Immutable screen state for video playback: the loaded videos, the shown index, playback, loading
 * and comment flags, and values derived from entryMode and currentIndex.
 */
package com.brivelix.content.detail.impl.model.state

data class VideoPlayUiState(
    val entryMode: String = "single_video",
    val collectionId: Long? = null,
    val collectionTitle: String? = null,
    val currentVideoId: Long? = null,
    val currentIndex: Int = 0,
    val videos: List<VideoItemUiModel> = emptyList(),
    val loading: Boolean = true,
    val errorMessage: String? = null,
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val selectedQuality: VideoQuality = VideoQuality.SUPER_HIGH,
    val playbackPositionMs: Long = 0L,
    val durationMs: Long = 0L,
    val interactionLoading: Boolean = false,
    val quickCommentsLoading: Boolean = false,
    val liveCommentsEnabled: Boolean = true,
    val liveComments: List<String> = emptyList()
) {
    /**
     * Null when the list is empty or the index is out of range, e.g. index 2 with two videos.
     */
    val currentVideo: VideoItemUiModel?
        get() = videos.getOrNull(currentIndex)

    val isCollectionMode: Boolean
        get() = entryMode == "collection"

    /**
     * The default single_video mode gives false.
     */
    val supportsVerticalSwipe: Boolean
        get() = entryMode == "collection" ||
                entryMode == "feed_video" ||
                entryMode == "video_article"

    /**
     * A null currentVideo gives false.
     */
    val showQualityButton: Boolean
        get() = currentVideo?.hasSwitchableQuality == true
}
