package com.brivelix.home.impl.data.local.entity

/**
 * Data class equality compares every field, including the nullable lastErrorSummary and both
 * timestamps.
 */
data class HomeSyncMetaEntity(
    val cacheKey: String,
    val section: String,
    val subKey: String,
    val updateTime: Long,
    val lastAccessTime: Long,
    val lastErrorSummary: String?
)
