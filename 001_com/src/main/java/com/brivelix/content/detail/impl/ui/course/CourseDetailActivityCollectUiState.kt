/*
 * Renders each state from the view model's uiState flow, suspending for as long as collection
 * runs.
 */
package com.brivelix.content.detail.impl.ui.course

private suspend fun CourseDetailActivity.collectUiState() {
    viewModel.uiState.collect { state ->
        render(state)
    }
}
