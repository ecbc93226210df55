/*
 * Passes each effect from the view model's effects flow to handleEffect, suspending while
 * collecting.
 */
package com.brivelix.content.detail.impl.ui.course

private suspend fun CourseDetailActivity.collectEffects() {
    viewModel.effects.collect { effect ->
        handleEffect(effect)
    }
}
