package com.brivelix.architecture.viewmodel

import com.brivelix.architecture.ui.state.ArchitectureUiState

/**
 * UI 状态拥有者接口，提供 ArchitectureUiState 容器。
 */
interface ArchitectureUiStateOwner {
    /** UI 状态容器。 */
    val architectureUiState: ArchitectureUiState
}
