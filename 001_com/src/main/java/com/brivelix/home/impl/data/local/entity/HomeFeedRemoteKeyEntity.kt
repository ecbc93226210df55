package com.brivelix.home.impl.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

// 信息流翻页状态。
@Entity(
    tableName = "home_feed_remote_key",
    primaryKeys = ["cache_key", "tab_key"],
    indices = [Index(value = ["cache_key"])]
)
data class HomeFeedRemoteKeyEntity(
    @ColumnInfo(name = "cache_key")
    val cacheKey: String,
    @ColumnInfo(name = "tab_key")
    val tabKey: String,
    @ColumnInfo(name = "tab_id")
    val tabId: Long,
    @ColumnInfo(name = "next_page_no")
    val nextPageNo: Int,
    @ColumnInfo(name = "next_fill_offset")
    val nextFillOffset: Int?,
    @ColumnInfo(name = "end_of_pagination_reached")
    val endOfPaginationReached: Boolean,
    @ColumnInfo(name = "update_time")
    val updateTime: Long
)
