package com.brivelix.user.impl.model.domain

/** 个人主页分页内容。 */
data class UserMineContentPage(
    val items: List<UserMineContent>,
    val hasMore: Boolean,
)
