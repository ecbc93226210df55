/*
 * Kinds of body content that a personal home-page item can jump to.
 */
package com.brivelix.user.impl.model.domain

/** 个人主页内容项可跳转的正文类型。 */
enum class UserMineContentTargetType {
    COURSE,
    ARTICLE,
    VIDEO,
}
