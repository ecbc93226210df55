package com.brivelix.content.detail.impl.ui.video

import com.brivelix.content.detail.impl.model.state.VideoQuality

/**
 * 横屏全屏播放关闭时回传给竖屏详情页的状态快照。
 */
data class VideoFullscreenResult(
    /** 关闭时正在播放的视频 ID。 */
    val videoId: Long,
    /** 关闭横屏时的播放进度。 */
    val progressMs: Long,
    /** 横屏内部是否已经播到尾部。 */
    val completed: Boolean,
    /** 回到竖屏后是否需要重新播放。 */
    val shouldReplayOnPortrait: Boolean,
    /** 横屏中选择的清晰度档位。 */
    val selectedQuality: VideoQuality,
    /** 需要同步回竖屏的互动状态。 */
    val liked: Boolean,
    val favorited: Boolean,
    val likeCount: Int,
    val favoriteCount: Int,
    val commentCount: Int,
    /** 横屏中的播放列表。 */
    val playlist: List<VideoFullscreenItem> = emptyList(),
    /** 回到竖屏后是否打开评论弹窗。 */
    val openCommentOnPortrait: Boolean = false,
    /** 回到竖屏后是否打开登录。 */
    val openLoginOnPortrait: Boolean = false,
)
