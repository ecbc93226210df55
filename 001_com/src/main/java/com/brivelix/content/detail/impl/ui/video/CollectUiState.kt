/*
 * Suspends while passing each ui state the view model emits to render.
 */
package com.brivelix.content.detail.impl.ui.video

internal suspend fun VideoPlayActivity.collectUiState() {
    viewModel.uiState.collect(::render)
}
