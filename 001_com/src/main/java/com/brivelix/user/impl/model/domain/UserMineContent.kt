package com.brivelix.user.impl.model.domain

/** 个人主页内容项。 */
data class UserMineContent(
    val title: String,
    val desc: String,
    val badge: String,
    val coverUrl: String?,
    val target: UserMineContentTarget?,
)
