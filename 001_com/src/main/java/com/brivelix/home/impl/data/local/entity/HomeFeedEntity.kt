package com.brivelix.home.impl.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

// 信息流页面结果明细实体，一条对应页面里的一个卡片节点。
@Entity(
    tableName = "home_feed",
    primaryKeys = ["cache_key", "tab_key", "item_id"],
    indices = [Index(value = ["cache_key", "tab_key"])]
)
data class HomeFeedEntity(
    @ColumnInfo(name = "cache_key")
    val cacheKey: String,
    @ColumnInfo(name = "tab_key")
    val tabKey: String,
    @ColumnInfo(name = "tab_id")
    val tabId: Long,
    @ColumnInfo(name = "item_id")
    val itemId: String,
    val title: String,
    val subtitle: String,
    @ColumnInfo(name = "image_url")
    val imageUrl: String?,
    @ColumnInfo(name = "cover_width")
    val coverWidth: Int?,
    @ColumnInfo(name = "cover_height")
    val coverHeight: Int?,
    @ColumnInfo(name = "content_type")
    val contentType: Int,
    @ColumnInfo(name = "recommend_display_type")
    val recommendDisplayType: Int?,
    // 推荐商品列表按原始 JSON 存。
    @ColumnInfo(name = "recommend_items_json")
    val recommendItemsJson: String?,
    @ColumnInfo(name = "sort_index")
    val sortIndex: Int,
    @ColumnInfo(name = "update_time")
    val updateTime: Long
)
