package com.brivelix.assistant.impl.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * `by viewModels()` 的 storeProducer lambda 替代品。绑定到 ComponentActivity 以返回其 `viewModelStore`。
 */
internal class ViewModelStoreProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    /**
     * This is read on each call. The store is only available once the activity is attached.
     */
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
