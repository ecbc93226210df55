/*
 * Profile display values with placeholder defaults, so an unloaded profile shows dashes and
 * one-character avatar text.
 */
package com.brivelix.user.impl.model.ui

data class UserMineProfileUiState(
    val userId: Long? = null,
    val avatarUrl: String? = null,
    val avatarText: String = "悦",
    val nickname: String = "",
    val mobileText: String = "---",
    val wechatBound: Boolean = false,
    val appIdText: String = "ID：---"
)
