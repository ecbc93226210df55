package com.brivelix.home.impl.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

// 金刚区缓存，按 cacheKey 存储。
@Entity(
    tableName = "home_king_kong",
    primaryKeys = ["cache_key", "entry_id"],
    indices = [Index(value = ["cache_key"])]
)
data class HomeKingKongEntity(
    @ColumnInfo(name = "cache_key")
    val cacheKey: String,
    @ColumnInfo(name = "entry_id")
    val entryId: Long,
    val title: String,
    @ColumnInfo(name = "icon_url")
    val iconUrl: String,
    @ColumnInfo(name = "target_url")
    val targetUrl: String?,
    @ColumnInfo(name = "jump_type")
    val jumpType: Int?,
    @ColumnInfo(name = "jump_target")
    val jumpTarget: String?,
    @ColumnInfo(name = "token_source")
    val tokenSource: String,
    @ColumnInfo(name = "sort_index")
    val sortIndex: Int,
    @ColumnInfo(name = "update_time")
    val updateTime: Long,
    @ColumnInfo(name = "last_access_time")
    val lastAccessTime: Long
)
