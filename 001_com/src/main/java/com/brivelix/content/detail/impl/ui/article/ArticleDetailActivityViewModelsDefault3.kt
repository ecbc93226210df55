/*
 * Produces creation extras. It uses the supplied extrasProducer when one is given, and falls back
 * to the activity's default creation extras only when that producer is null.
 */
package com.brivelix.content.detail.impl.ui.article

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ArticleDetailActivityViewModelsDefault3(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
