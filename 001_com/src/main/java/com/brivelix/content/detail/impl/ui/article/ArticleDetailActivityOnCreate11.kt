/*
 * Collects the view model's UI state and renders each emitted state on the activity.
 */
package com.brivelix.content.detail.impl.ui.article

internal suspend fun ArticleDetailActivity.collectUiState() {
    viewModel.uiState.collect(ArticleDetailActivityOnCreate11Collector(this))
}
