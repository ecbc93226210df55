/*
 * Collects the view model's one-off effects and hands each one to the activity.
 */
package com.brivelix.content.detail.impl.ui.article

internal suspend fun ArticleDetailActivity.collectEffects() {
    viewModel.effects.collect(ArticleDetailActivityOnCreate12Collector(this))
}
