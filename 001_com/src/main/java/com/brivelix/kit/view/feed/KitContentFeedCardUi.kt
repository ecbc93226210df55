package com.brivelix.kit.view.feed

/**
 * 内容流卡片的展示数据。coverWidth/coverHeight 为封面原图尺寸，cardHeightDp 为固定封面高度，
 * payload 原样带回点击回调。
 */
data class KitContentFeedCardUi(
    val id: String,
    val title: String,
    val coverUrl: String?,
    val coverWidth: Int?,
    val coverHeight: Int?,
    val isVideo: Boolean,
    val durationText: String?,
    val coverBadgeText: String?,
    val tagText: String?,
    val viewCountText: String?,
    val cardHeightDp: Int?,
    val payload: Any?,
)
