package com.brivelix.content.detail.impl.data.repository

import com.brivelix.content.detail.impl.model.state.VideoItemUiModel

/**
 * 视频文章详情聚合结果 — 内嵌视频播放列表。
 */
data class ArticleVideoBundle(
    val articleId: Long,
    val title: String,
    val collectionTitle: String?,
    val autoPlay: Boolean,
    val videos: List<VideoItemUiModel>
)
