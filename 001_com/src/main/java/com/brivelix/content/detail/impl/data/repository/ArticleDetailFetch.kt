/*
 * Fetches a single article's detail from the repository's remote data source. The helper builds a
 * one-off fetcher and invokes it immediately.
 */
package com.brivelix.content.detail.impl.data.repository

import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.content.detail.impl.model.transmit.resp.ArticleDetailResp

internal class ArticleDetailFetch internal constructor(
    private val repository: ContentDetailRepository,
    private val articleId: Long
) {
    suspend operator fun invoke(): ApiResponse<ArticleDetailResp> {
        // The ApiResponse is returned as is, and the caller checks for success or failure.
        return repository.remoteDataSource.getArticleDetail(articleId)
    }
}

internal suspend fun loadArticleDetail(repository: ContentDetailRepository, articleId: Long) =
    ArticleDetailFetch(repository, articleId)()
