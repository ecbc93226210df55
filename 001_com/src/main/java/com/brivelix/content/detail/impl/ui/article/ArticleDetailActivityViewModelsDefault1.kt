/*
 * Works as a no-argument factory producer. Each call reads the activity's default factory afresh
 * instead of capturing it when the producer is built.
 */
package com.brivelix.content.detail.impl.ui.article

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Supplies the activity's default view model factory.
 */
class ArticleDetailActivityViewModelsDefault1(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke() = activity.defaultViewModelProviderFactory
}
