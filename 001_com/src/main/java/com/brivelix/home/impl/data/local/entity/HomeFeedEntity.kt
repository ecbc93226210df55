package com.brivelix.home.impl.data.local.entity

// 信息流页面结果明细实体，一条对应页面里的一个卡片节点。
data class HomeFeedEntity(
    val cacheKey: String,
    val tabKey: String,
    val tabId: Long,
    val itemId: String,
    val title: String,
    val subtitle: String,
    val imageUrl: String?,
    val coverWidth: Int?,
    val coverHeight: Int?,
    val contentType: Int,
    val recommendDisplayType: Int?,
    // 推荐商品列表按原始 JSON 存。
    val recommendItemsJson: String?,
    val sortIndex: Int,
    val updateTime: Long
)
