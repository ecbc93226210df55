/*
 * Loads an article and its collection, recommendation and comment sections in parallel, then
 * assembles them into one ArticleDetailBundle. invoke starts every request as an async child of
 * the caller's scope before awaiting any, so the requests run concurrently. Only the article
 * request decides the outcome: an exception, a non-zero code or null data makes the Result a
 * failure. The other sections fall back to empty lists and zero totals.
 */
package com.brivelix.content.detail.impl.data.repository

import com.brivelix.content.detail.impl.ContentDetailInteractionPolicy
import com.brivelix.content.detail.impl.mapper.toArticleCollectionItemUiModel
import com.brivelix.content.detail.impl.mapper.toArticleCommentUiModel
import com.brivelix.content.detail.impl.mapper.toArticleDetailUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class ContentDetailRepositoryLoadArticleBundle2(
    private val loadCollection: Boolean,
    private val articleId: Long,
    private val repository: ContentDetailRepository,
) {
    suspend fun invoke(scope: CoroutineScope): Result<ArticleDetailBundle> {
        val articleDeferred = scope.async { loadArticleDetail(repository, articleId) }
        val collectionDeferred =
            if (loadCollection) {
                scope.async {
                    loadArticleCollection(repository, articleId)
                }
            } else {
                null
            }
        val recommendDeferred = scope.async { loadArticleRecommend(repository, articleId) }
        val commentsDeferred =
            if (ContentDetailInteractionPolicy.isEnabled()) {
                scope.async {
                    loadArticleComments(repository, articleId)
                }
            } else {
                null
            }

        // The return inside onFailure leaves invoke itself, so getOrThrow is reached only when the
        // await succeeded.
        val articleResult = runCatching { articleDeferred.await() }
            .onFailure { return Result.failure(repository.toUserFacingException(it, "文章加载失败")) }
            .getOrThrow()
        if (articleResult.code != 0) {
            return Result.failure(IllegalStateException(articleResult.message ?: "文章加载失败"))
        }

        val articleData = articleResult.data
            ?: return Result.failure(IllegalStateException("文章内容为空"))
        // Secondary sections are optional: a failed or non-zero response leaves them empty.
        val collectionResp = collectionDeferred?.let { deferred ->
            val resp = runCatching { deferred.await() }.getOrNull()
            if (resp != null && resp.code == 0) resp.data else null
        }
        // Unlike the collection and comments, the recommend response keeps its code here; the code
        // == 0 check happens while the bundle is built.
        val recommendResp = runCatching { recommendDeferred.await() }.getOrNull()
        val commentsResp = commentsDeferred?.let { deferred ->
            val resp = runCatching { deferred.await() }.getOrNull()
            if (resp != null && resp.code == 0) resp.data else null
        }

        // Items that map to null are dropped before the caps. For example, five recommendations
        // with one unmappable give the first two of the four that remain, and comments are cut to
        // ten.
        return Result.success(
            ArticleDetailBundle(
                detail = articleData,
                state = articleData.toArticleDetailUiState(articleId),
                collectionItems = collectionResp?.list.orEmpty().mapNotNull { it.toArticleCollectionItemUiModel() },
                collectionTotal = collectionResp?.total ?: 0,
                recommendItems = recommendResp?.takeIf { it.code == 0 }
                    ?.data
                    ?.list
                    .orEmpty()
                    .mapNotNull { it.toArticleCollectionItemUiModel() }
                    .take(2),
                comments = commentsResp?.list.orEmpty().map { it.toArticleCommentUiModel() }.take(10),
                commentTotal = commentsResp?.total ?: 0,
            )
        )
    }
}
