/*
 * Renders each UI state the view model emits while the collecting coroutine runs.
 */
package com.brivelix.user.impl.ui.fragment

internal suspend fun UserMineFragment.collectUiState() {
    viewModel.uiState.collect(::render)
}
