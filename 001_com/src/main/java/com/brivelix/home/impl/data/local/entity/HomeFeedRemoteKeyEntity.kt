package com.brivelix.home.impl.data.local.entity

// 信息流翻页状态。
data class HomeFeedRemoteKeyEntity(
    val cacheKey: String,
    val tabKey: String,
    val tabId: Long,
    val nextPageNo: Int,
    val nextFillOffset: Int?,
    val endOfPaginationReached: Boolean,
    val updateTime: Long
)
