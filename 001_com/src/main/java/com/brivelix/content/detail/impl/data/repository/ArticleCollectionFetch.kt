/*
 * Fetches one page of an article's collection through the repository's remote data source. The
 * helper creates a fetcher and invokes it at once, so no state is kept between calls.
 */
package com.brivelix.content.detail.impl.data.repository

import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.content.detail.impl.model.transmit.resp.ArticleDetailResp
import com.brivelix.content.detail.impl.model.transmit.resp.ContentDetailPagerResp

internal class ArticleCollectionFetch internal constructor(
    private val repository: ContentDetailRepository,
    private val articleId: Long
) {
    suspend operator fun invoke(): ApiResponse<ContentDetailPagerResp<ArticleDetailResp>> {
        // The arguments 1 and 20 are fixed, so repeated calls send identical requests.
        return repository.remoteDataSource.getArticleCollectionPage(articleId, 1, 20)
    }
}

internal suspend fun loadArticleCollection(repository: ContentDetailRepository, articleId: Long) =
    ArticleCollectionFetch(repository, articleId)()
