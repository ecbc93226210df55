/*
 * Requests a page of CommentResp items for an article from the remote data source. The helper
 * builds a fetcher and invokes it once per call, keeping no state.
 */
package com.brivelix.content.detail.impl.data.repository

import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.content.detail.impl.model.transmit.resp.CommentResp
import com.brivelix.content.detail.impl.model.transmit.resp.ContentDetailPagerResp

internal class CommentsFetch internal constructor(
    private val repository: ContentDetailRepository,
    private val articleId: Long
) {
    suspend operator fun invoke(): ApiResponse<ContentDetailPagerResp<CommentResp>> {
        // Unlike the article fetches, this call passes an extra leading argument of 2 and uses 10
        // in place of 20. Every argument after the id is fixed.
        return repository.remoteDataSource.getCommentPage(articleId, 2, 1, 10)
    }
}

internal suspend fun loadArticleComments(repository: ContentDetailRepository, articleId: Long) =
    CommentsFetch(repository, articleId)()
