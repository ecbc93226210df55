/*
 * Immutable display data for one comment, which keeps the creation time both as text and as a
 * Long.
 */
package com.brivelix.content.detail.impl.model.state

data class ArticleCommentUiModel(
    val userNickname: String,
    val avatarUrl: String,
    val content: String,
    val createTimeText: String,
    val createTimeMs: Long
)
