/*
 * Counts running business calls in the shared UI state, one up at each start and one down at each
 * completion, and turns each error into a UI message; showUiMessage lets subclasses send their own
 * messages.
 */
package com.brivelix.common.viewmodel

import com.brivelix.architecture.business.model.ArchitectureBusiness
import com.brivelix.architecture.ui.message.UiMessage
import com.brivelix.architecture.ui.state.ArchitectureUiState
import com.brivelix.architecture.viewmodel.ArchitectureViewModel
import com.brivelix.common.function.toUiMessage

/**
 * 通用 ViewModel：业务开始/结束维护进行中的任务数（驱动加载框），失败默认转成提示消息。
 */
open class CommonViewModel : ArchitectureViewModel() {

    /**
     * Final, so subclasses keep the one state object that the counter and the messages go through.
     */
    final override val architectureUiState: ArchitectureUiState = ArchitectureUiState()

    override fun onBusinessStart() {
        architectureUiState.increasePendingTaskCount()
    }

    override fun onBusinessCompletion() {
        architectureUiState.decreasePendingTaskCount()
    }

    override fun onBusinessError(error: ArchitectureBusiness.Error<*, *>) {
        showUiMessage(error.exception.toUiMessage())
    }

    fun showUiMessage(message: UiMessage) {
        architectureUiState.sendUiMessage(message)
    }
}
