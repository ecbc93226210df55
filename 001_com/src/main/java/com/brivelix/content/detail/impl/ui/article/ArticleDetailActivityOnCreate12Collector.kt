/*
 * Adapts the activity as a flow collector. Each effect emitted to it goes straight to
 * handleEffect, one at a time, in emission order.
 */
package com.brivelix.content.detail.impl.ui.article

import com.brivelix.content.detail.impl.viewmodel.ArticleDetailEffect
import kotlinx.coroutines.flow.FlowCollector

internal class ArticleDetailActivityOnCreate12Collector(private val activity: ArticleDetailActivity) :
    FlowCollector<ArticleDetailEffect> {
    override suspend fun emit(value: ArticleDetailEffect) {
        activity.handleEffect(value)
    }
}
