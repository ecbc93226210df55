/*
 * Exposes the activity's view model store as a no-argument producer that reads it on each call.
 */
package com.brivelix.content.detail.impl.ui.article

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ArticleDetailActivityViewModelsDefault2(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke() = activity.viewModelStore
}
