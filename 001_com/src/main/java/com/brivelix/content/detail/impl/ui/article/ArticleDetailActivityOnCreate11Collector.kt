/*
 * Adapts the activity as a flow collector. Each UI state emitted to it is passed straight to
 * render, one at a time, in emission order.
 */
package com.brivelix.content.detail.impl.ui.article

import com.brivelix.content.detail.impl.model.state.ArticleDetailUiState
import kotlinx.coroutines.flow.FlowCollector

internal class ArticleDetailActivityOnCreate11Collector(private val activity: ArticleDetailActivity) :
    FlowCollector<ArticleDetailUiState> {
    override suspend fun emit(value: ArticleDetailUiState) {
        activity.render(value)
    }
}
