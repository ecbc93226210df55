package com.brivelix.user.impl.model.domain

/** 个人主页内容项的跳转目标。 */
data class UserMineContentTarget(
    val type: UserMineContentTargetType,
    val contentId: Long,
    val videoArticle: Boolean = false,
)
