/*
 * Room entity that caches one home banner per row, grouped by a cache key so that several banner
 * sets can be stored side by side in the same table.
 */
package com.brivelix.home.impl.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The key is made of cache_key, banner_id and source, so the same banner id may appear once per
 * source and cache key. The cache_key index serves lookups for one cache key.
 */
@Entity(
    tableName = "home_banner",
    primaryKeys = ["cache_key", "banner_id", "source"],
    indices = [Index(value = ["cache_key"])]
)
/**
 * jumpType and jumpTarget default to null and may be left out when building a row. All other
 * columns must be given.
 */
data class HomeBannerEntity(
    @ColumnInfo(name = "cache_key")
    val cacheKey: String,
    @ColumnInfo(name = "banner_id")
    val bannerId: Long,
    val source: String,
    val title: String,
    @ColumnInfo(name = "image_url")
    val imageUrl: String,
    @ColumnInfo(name = "target_url")
    val targetUrl: String?,
    @ColumnInfo(name = "jump_type")
    val jumpType: Int? = null,
    @ColumnInfo(name = "jump_target")
    val jumpTarget: String? = null,
    @ColumnInfo(name = "sort_index")
    val sortIndex: Int,
    @ColumnInfo(name = "update_time")
    val updateTime: Long,
    @ColumnInfo(name = "last_access_time")
    val lastAccessTime: Long
)
