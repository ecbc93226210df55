/*
 * Holds the state shared between a view model and the bound UI component. The count of running
 * tasks is exposed as a StateFlow, and messages go through an unbounded channel that is exposed as
 * a flow.
 */
package com.brivelix.architecture.ui.state

import com.brivelix.architecture.ui.message.UiMessage
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel 持有的 UI 状态：进行中的任务数，以及待展示的消息。
 * 消息在没有界面收集时排队，每条只交给一个收集者。
 */
class ArchitectureUiState {

    private val mutablePendingTaskCount = MutableStateFlow(0)
    val pendingTaskCount: StateFlow<Int> = mutablePendingTaskCount.asStateFlow()

    /**
     * UNLIMITED capacity means trySend never fails for lack of space, so messages sent while
     * nothing collects are kept until a collector arrives.
     */
    private val messageChannel = Channel<UiMessage>(Channel.UNLIMITED)
    val uiMessages: Flow<UiMessage> = messageChannel.receiveAsFlow()

    fun increasePendingTaskCount() {
        // update retries its lambda when another thread changes the value at the same time, so
        // concurrent increments are not lost.
        mutablePendingTaskCount.update { it + 1 }
    }

    /** 不会低于 0，多余的 completion 被忽略。 */
    fun decreasePendingTaskCount() {
        mutablePendingTaskCount.update { (it - 1).coerceAtLeast(0) }
    }

    fun sendUiMessage(message: UiMessage) {
        messageChannel.trySend(message)
    }
}
