/*
 * Requests the remote data source's recommend page for an article, typed as a pager of
 * ArticleDetailResp. The helper constructs a fetcher and calls it at once, so no paging state
 * persists.
 */
package com.brivelix.content.detail.impl.data.repository

import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.content.detail.impl.model.transmit.resp.ArticleDetailResp
import com.brivelix.content.detail.impl.model.transmit.resp.ContentDetailPagerResp

internal class ArticleRecommendFetch internal constructor(
    private val repository: ContentDetailRepository,
    private val articleId: Long
) {
    suspend operator fun invoke(): ApiResponse<ContentDetailPagerResp<ArticleDetailResp>> {
        // The fixed arguments 1 and 20 match the collection fetch, so both lists are requested
        // with the same values.
        return repository.remoteDataSource.getArticleRecommendPage(articleId, 1, 20)
    }
}

internal suspend fun loadArticleRecommend(repository: ContentDetailRepository, articleId: Long) =
    ArticleRecommendFetch(repository, articleId)()
