/*
 * Profile values in which only userId and avatarUrl may be null; every other field is non-null,
 * and most are text.
 */
package com.brivelix.user.impl.model.domain

data class UserMineProfile(
    val userId: Long?,
    val avatarUrl: String?,
    val avatarText: String,
    val nickname: String,
    val mobileRawText: String,
    val wechatBound: Boolean,
    val mobileText: String,
    val appIdText: String,
    val registerTimeText: String,
)
