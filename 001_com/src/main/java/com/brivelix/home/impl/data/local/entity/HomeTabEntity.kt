/*
 * Room row for one home tab cached under a cache key, with its id, name, product flag, order and
 * timestamps.
 */
package com.brivelix.home.impl.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * Tabs are unique by tab_key within a cache key; tab_id is only indexed, not unique, so rows with
 * the same tab_id are not blocked.
 */
@Entity(
    tableName = "home_tab",
    primaryKeys = ["cache_key", "tab_key"],
    indices = [Index(value = ["cache_key"]), Index(value = ["cache_key", "tab_id"])]
)
data class HomeTabEntity(
    @ColumnInfo(name = "cache_key")
    val cacheKey: String,
    @ColumnInfo(name = "tab_key")
    val tabKey: String,
    @ColumnInfo(name = "tab_id")
    val tabId: Long,
    val name: String,
    @ColumnInfo(name = "is_product")
    val isProduct: Boolean,
    @ColumnInfo(name = "sort_index")
    val sortIndex: Int,
    @ColumnInfo(name = "update_time")
    val updateTime: Long,
    @ColumnInfo(name = "last_access_time")
    val lastAccessTime: Long
)
