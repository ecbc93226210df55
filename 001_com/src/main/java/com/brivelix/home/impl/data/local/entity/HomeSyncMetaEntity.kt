/*
 * Room row holding sync bookkeeping for one cached home slice: update time, access time and an
 * optional error summary.
 */
package com.brivelix.home.impl.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The key allows one row per section and sub-key under each cache key; the extra index serves
 * queries on cache_key alone.
 */
@Entity(
    tableName = "home_sync_meta",
    primaryKeys = ["cache_key", "section", "sub_key"],
    indices = [Index(value = ["cache_key"])]
)
data class HomeSyncMetaEntity(
    @ColumnInfo(name = "cache_key")
    val cacheKey: String,
    val section: String,
    @ColumnInfo(name = "sub_key")
    val subKey: String,
    @ColumnInfo(name = "update_time")
    val updateTime: Long,
    @ColumnInfo(name = "last_access_time")
    val lastAccessTime: Long,
    @ColumnInfo(name = "last_error_summary")
    val lastErrorSummary: String?
)
