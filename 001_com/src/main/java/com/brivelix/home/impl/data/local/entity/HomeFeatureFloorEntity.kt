package com.brivelix.home.impl.data.local.entity

/**
 * Each instance pairs one entry with its floor's title and background; every argument must be
 * passed, since none has a default.
 */
data class HomeFeatureFloorEntity(
    val cacheKey: String,
    val floorNo: Int,
    val entryNo: Int,
    val entryId: Long,
    val floorTitle: String?,
    val floorBackgroundUrl: String?,
    val title: String,
    val subtitle: String?,
    val iconUrl: String,
    val entryBackgroundUrl: String?,
    val targetUrl: String?,
    val jumpType: Int?,
    val jumpTarget: String?,
    val tokenSource: String,
    val sortIndex: Int,
    val updateTime: Long,
    val lastAccessTime: Long
)
