/*
 * Room entity that flattens feature floors and their entries into one table. Each row is one
 * entry, placed by floor number and entry number within a cache key. The floor's title and
 * background are copied onto every entry row of that floor.
 */
package com.brivelix.home.impl.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * entry_id is not part of the key, so one entry id can fill several floor and entry slots. A
 * second row with the same cache_key, floor_no and entry_no clashes with the first on the primary
 * key.
 */
@Entity(
    tableName = "home_feature_floor",
    primaryKeys = ["cache_key", "floor_no", "entry_no"],
    indices = [Index(value = ["cache_key"])]
)
/**
 * Unlike the banner entity, none of the parameters has a default, so every nullable column must
 * still be passed explicitly. iconUrl and tokenSource never take null.
 */
data class HomeFeatureFloorEntity(
    @ColumnInfo(name = "cache_key")
    val cacheKey: String,
    @ColumnInfo(name = "floor_no")
    val floorNo: Int,
    @ColumnInfo(name = "entry_no")
    val entryNo: Int,
    @ColumnInfo(name = "entry_id")
    val entryId: Long,
    @ColumnInfo(name = "floor_title")
    val floorTitle: String?,
    @ColumnInfo(name = "floor_background_url")
    val floorBackgroundUrl: String?,
    val title: String,
    val subtitle: String?,
    @ColumnInfo(name = "icon_url")
    val iconUrl: String,
    @ColumnInfo(name = "entry_background_url")
    val entryBackgroundUrl: String?,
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
