package com.brivelix.home.impl.data.local.entity

/**
 * Value equality covers all fields, so rows differing only in lastAccessTime compare unequal.
 */
data class HomeTabEntity(
    val cacheKey: String,
    val tabKey: String,
    val tabId: Long,
    val name: String,
    val isProduct: Boolean,
    val sortIndex: Int,
    val updateTime: Long,
    val lastAccessTime: Long
)
