/*
 * Suspends while forwarding every effect from the view model to handleEffect.
 */
package com.brivelix.content.detail.impl.ui.video

internal suspend fun VideoPlayActivity.collectEffects() {
    viewModel.effects.collect(::handleEffect)
}
