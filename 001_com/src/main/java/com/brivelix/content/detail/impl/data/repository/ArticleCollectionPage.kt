/*
 * One page of article collection items plus an overall total count.
 */
package com.brivelix.content.detail.impl.data.repository

import com.brivelix.content.detail.impl.model.state.ArticleCollectionItemUiModel

data class ArticleCollectionPage(
    val items: List<ArticleCollectionItemUiModel>,
    val total: Int
)
