package com.brivelix.home.impl.data.local.entity

// 金刚区缓存，按 cacheKey 存储。
data class HomeKingKongEntity(
    val cacheKey: String,
    val entryId: Long,
    val title: String,
    val iconUrl: String,
    val targetUrl: String?,
    val jumpType: Int?,
    val jumpTarget: String?,
    val tokenSource: String,
    val sortIndex: Int,
    val updateTime: Long,
    val lastAccessTime: Long
)
