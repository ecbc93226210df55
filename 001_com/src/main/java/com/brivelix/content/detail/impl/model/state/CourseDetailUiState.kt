/*
 * Immutable snapshot of a course detail screen, holding course metadata, the episode list with a
 * selected index, playback progress, like and favorite counts, comments and completion
 * recommendations. With the defaults, loading is true and every other field is empty, so a fresh
 * state shows a loading screen. All fields are vals, so updates go through copy().
 */
package com.brivelix.content.detail.impl.model.state

/**
 * 页面状态
 */
data class CourseDetailUiState(
    val courseId: Long? = null,
    val title: String = "",
    val author: String = "",
    val coverUrl: String = "",
    val playCountText: String = "",
    val summary: String = "",
    val episodeCount: Int = 0,
    val currentEpisodeId: Long? = null,
    val currentIndex: Int = 0,
    val episodes: List<CourseEpisodeUiModel> = emptyList(),

    val loading: Boolean = true,
    val errorMessage: String? = null,

    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val playbackPositionMs: Long = 0L,
    val durationMs: Long = 0L,
    val liked: Boolean = false,
    val favorited: Boolean = false,
    val likeCount: Int = 0,
    val favoriteCount: Int = 0,
    val commentCount: Int = 0,
    val comments: List<CourseCommentUiModel> = emptyList(),
    val commentsLoading: Boolean = false,
    val commentsLoaded: Boolean = false,
    val interactionLoading: Boolean = false,
    val quickCommentsLoading: Boolean = false,
    val showCompletionRecommend: Boolean = false,
    val completionRecommendations: List<CourseRecommendUiModel> = emptyList()
) {
    /**
     * Recomputed on each read from currentIndex via getOrNull, so it yields null instead of
     * throwing when the index is out of range. For example, the default state has index 0 and an
     * empty list, which gives null.
     */
    val currentEpisode: CourseEpisodeUiModel?
        get() = episodes.getOrNull(currentIndex)
}
