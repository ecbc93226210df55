/*
 * Immutable display data for one article row in a collection, with every field except the id held
 * as a String.
 */
package com.brivelix.content.detail.impl.model.state

data class ArticleCollectionItemUiModel(
    val id: Long,
    val title: String,
    val coverUrl: String,
    val publishTime: String,
    val collectionTitle: String
)
