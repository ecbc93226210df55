/*
 * Launch parameters for full-screen playback: the starting video, position, quality, playlist, an
 * optional course id and a live-comment default.
 */
package com.brivelix.content.detail.impl.ui.video

import com.brivelix.content.detail.impl.model.state.VideoQuality

data class VideoFullscreenRequest(
    val currentVideoId: Long,
    val progressMs: Long,
    val selectedQuality: VideoQuality,
    val playlist: List<VideoFullscreenItem>,
    val courseId: Long? = null,
    val liveCommentsEnabled: Boolean = true,
)
