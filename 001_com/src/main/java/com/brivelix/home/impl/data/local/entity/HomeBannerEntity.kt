package com.brivelix.home.impl.data.local.entity

/**
 * Equality covers every field, so copies differing only in lastAccessTime compare unequal.
 */
data class HomeBannerEntity(
    val cacheKey: String,
    val bannerId: Long,
    val source: String,
    val title: String,
    val imageUrl: String,
    val targetUrl: String?,
    val jumpType: Int? = null,
    val jumpTarget: String? = null,
    val sortIndex: Int,
    val updateTime: Long,
    val lastAccessTime: Long
)
