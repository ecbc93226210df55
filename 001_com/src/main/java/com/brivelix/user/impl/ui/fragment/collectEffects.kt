/*
 * Hands each view model effect to handleEffect while the collecting coroutine runs.
 */
package com.brivelix.user.impl.ui.fragment

internal suspend fun UserMineFragment.collectEffects() {
    viewModel.effects.collect(::handleEffect)
}
