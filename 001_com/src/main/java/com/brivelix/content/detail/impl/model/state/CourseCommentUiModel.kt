package com.brivelix.content.detail.impl.model.state

/**
 * 课程评论列表项。
 */
data class CourseCommentUiModel(
    /**
     * 评论 id。
     */
    val commentId: Long?,
    /**
     * 评论用户 id。
     */
    val userId: Long?,
    /**
     * 用户昵称。
     */
    val userNickname: String,
    /**
     * 头像 URL。
     */
    val avatarUrl: String,
    /**
     * 评论内容。
     */
    val content: String,
    /**
     * 已格式化的评论时间。
     */
    val createTimeText: String,
    /**
     * 评论时间戳。
     */
    val createTimeMs: Long
)
