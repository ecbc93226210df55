/*
 * Base class for showing ArchitectureUiState on screen. bind starts collection in the owner's
 * lifecycleScope, and subclasses render through the two abstract callbacks. Collection starts
 * again each time the owner enters STARTED and is cancelled when it drops below STARTED.
 */
package com.brivelix.architecture.ui.component

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.brivelix.architecture.ui.message.UiMessage
import com.brivelix.architecture.ui.state.ArchitectureUiState
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

/**
 * 把 ViewModel 的 UI 状态呈现到界面：任务数合计变化与消息，在 owner 处于 STARTED 时收集。
 */
abstract class ArchitectureUiComponent(val context: Context) {

    open fun bind(states: Iterable<ArchitectureUiState>, lifecycleOwner: LifecycleOwner) {
        // The states are copied into a list once, so both flows see the same states in the same
        // order. With no states, nothing is launched.
        val boundStates = states.toList()
        if (boundStates.isEmpty()) return
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Task counts are collected in a child coroutine because the message collection
                // below never completes. combine emits the sum of the current values, for example
                // counts 1 and 2 give 3, and distinctUntilChanged skips a sum equal to the
                // previous one.
                launch {
                    combine(boundStates.map { it.pendingTaskCount }) { counts -> counts.sum() }
                        .distinctUntilChanged()
                        .collect { onPendingTaskCountChanged(it) }
                }
                // Messages from all states are merged into one stream. Each message is received
                // from its channel, so a message taken here is not delivered again after a
                // restart.
                boundStates.map { it.uiMessages }.merge().collect { handleUiMessage(it) }
            }
        }
    }

    /** 所有绑定状态的任务数之和变化时回调。 */
    abstract fun onPendingTaskCountChanged(count: Int)

    /**
     * Called on the main-thread lifecycle scope for each message taken from any bound state.
     */
    abstract fun handleUiMessage(message: UiMessage)
}
