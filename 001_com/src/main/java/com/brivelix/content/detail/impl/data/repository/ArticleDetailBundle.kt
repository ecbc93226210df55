package com.brivelix.content.detail.impl.data.repository

import com.brivelix.content.detail.impl.model.state.ArticleCollectionItemUiModel
import com.brivelix.content.detail.impl.model.state.ArticleCommentUiModel
import com.brivelix.content.detail.impl.model.state.ArticleDetailUiState
import com.brivelix.content.detail.impl.model.transmit.resp.ArticleDetailResp

/**
 * 文章详情聚合结果 — 文章详情、合辑分集、推荐、评论。
 */
data class ArticleDetailBundle(
    val detail: ArticleDetailResp,
    val state: ArticleDetailUiState,
    val collectionItems: List<ArticleCollectionItemUiModel>,
    val collectionTotal: Int,
    val recommendItems: List<ArticleCollectionItemUiModel>,
    val comments: List<ArticleCommentUiModel>,
    val commentTotal: Int
)
