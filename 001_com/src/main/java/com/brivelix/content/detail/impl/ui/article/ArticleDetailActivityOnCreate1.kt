/*
 * Lets the activity's page-finished handling be passed anywhere a no-argument () -> Unit callback
 * is expected.
 */
package com.brivelix.content.detail.impl.ui.article

/**
 * Bound reference to [ArticleDetailActivity.onArticlePageFinished].
 */
internal class ArticleDetailActivityOnCreate1(private val receiver: ArticleDetailActivity) : () -> Unit {
    override fun invoke() {
        receiver.onArticlePageFinished()
    }
}
