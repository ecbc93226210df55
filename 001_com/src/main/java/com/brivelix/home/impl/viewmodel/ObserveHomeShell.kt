/*
 * Suspends while the repository's home shell flow is collected into a HomeShellCollector for the
 * model.
 */
package com.brivelix.home.impl.viewmodel

internal suspend fun collectHomeShell(
    repository: HomeViewModelRepository,
    model: HomeViewModel,
) {
    repository.observeHomeShell().collect(HomeShellCollector(repository, model))
}
