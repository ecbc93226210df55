/*
 * Defines a closed set of effect values: payload-free data objects that each signal one success,
 * sync failure, load failure or collection boundary, and data classes that carry article ids,
 * titles or quick comments for the consumer.
 */
package com.brivelix.content.detail.impl.viewmodel

import com.brivelix.content.detail.impl.model.transmit.resp.QuickCommentResp

/**
 * Being sealed, a when over these values can be exhaustive without an else branch, so adding a
 * case makes every such when handle it.
 */
sealed interface ArticleDetailEffect {
    data object ShowCommentSuccess : ArticleDetailEffect
    data object ShowLikeSuccess : ArticleDetailEffect
    data object ShowUnlikeSuccess : ArticleDetailEffect
    data object ShowFavoriteSuccess : ArticleDetailEffect
    data object ShowUnfavoriteSuccess : ArticleDetailEffect
    data object ShowLikeSyncFailed : ArticleDetailEffect
    data object ShowFavoriteSyncFailed : ArticleDetailEffect
    data object ShowCommentSyncFailed : ArticleDetailEffect
    data object ShowQuickCommentLoadFailed : ArticleDetailEffect
    data object ShowCollectionLoadFailed : ArticleDetailEffect
    data object ShowFirstArticleReached : ArticleDetailEffect
    data object ShowLastArticleReached : ArticleDetailEffect
    data class ShowQuickComments(val comments: List<QuickCommentResp>) : ArticleDetailEffect
    data class TrackArticleReadStart(
        val articleId: Long,
        val title: String
    ) : ArticleDetailEffect

    data class TrackRecommendExpose(
        val sourceArticleId: Long,
        val targetArticleIds: List<Long>
    ) : ArticleDetailEffect

    data class TrackRecommendClick(
        val sourceArticleId: Long,
        val targetArticleId: Long
    ) : ArticleDetailEffect

    /**
     * direction is plain text, and nothing here limits its values.
     */
    data class TrackCollectionSwitch(
        val fromArticleId: Long,
        val toArticleId: Long,
        val direction: String
    ) : ArticleDetailEffect
}
