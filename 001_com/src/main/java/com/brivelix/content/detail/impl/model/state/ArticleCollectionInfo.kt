/*
 * Immutable collection header state; its defaults describe a collection with nothing loading and
 * nothing left to load.
 */
package com.brivelix.content.detail.impl.model.state

data class ArticleCollectionInfo(
    val title: String = "",
    val indexText: String = "",
    val switchType: Int = -1,
    val total: Int = 0,
    val loadingMore: Boolean = false,
    val allLoaded: Boolean = true
)
