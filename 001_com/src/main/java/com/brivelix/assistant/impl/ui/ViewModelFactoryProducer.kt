package com.brivelix.assistant.impl.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * `by viewModels()` 的 factoryProducer lambda 替代品。绑定到 ComponentActivity 以调用
 * `defaultViewModelProviderFactory`。
 */
internal class ViewModelFactoryProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    /**
     * This is read on each call, so the factory is taken when the ViewModel is created, not at
     * construction.
     */
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
