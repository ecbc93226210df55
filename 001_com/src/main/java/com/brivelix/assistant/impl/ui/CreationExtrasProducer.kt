package com.brivelix.assistant.impl.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * `by viewModels()` 的 extrasProducer lambda 替代品。仅在上游提供非 null producer 时转发 —— 否则回退到
 * activity 默认值。
 */
internal class CreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    /**
     * Upstream extras replace the defaults entirely. Nothing from the activity is merged in.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
