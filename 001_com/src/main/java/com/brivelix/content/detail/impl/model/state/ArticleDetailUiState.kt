/*
 * Holds one snapshot of an article detail screen: article text and HTML, metadata, collection and
 * recommendation lists, comments, and like and favorite flags with counts.
 */
package com.brivelix.content.detail.impl.model.state

/**
 * With every default, loading is true, errorMessage is null and all text is empty, so a bare
 * instance means "fetching, nothing to show yet". As a data class, copy can derive a new state
 * that changes one field and keeps the rest.
 */
data class ArticleDetailUiState(
    val articleId: Long = 0L,
    val loading: Boolean = true,
    val errorMessage: String? = null,
    val title: String = "",
    val source: String = "",
    val publishTime: String = "",
    val content: String = "",
    val htmlContent: String = "",
    val coverUrl: String = "",
    val authorAvatarUrl: String = "",
    val introduction: String = "",
    val topics: String = "",
    val collectionInfo: ArticleCollectionInfo? = null,
    val collectionArticles: List<ArticleCollectionItemUiModel> = emptyList(),
    val recommendArticles: List<ArticleCollectionItemUiModel> = emptyList(),
    val comments: List<ArticleCommentUiModel> = emptyList(),
    val liked: Boolean = false,
    val favorited: Boolean = false,
    val likeCount: Int = 0,
    val favoriteCount: Int = 0,
    val commentCount: Int = 0,
    val interactionLoading: Boolean = false,
    val quickCommentsLoading: Boolean = false
)
