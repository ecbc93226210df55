/*
 * Reloads the mine screen's user overview. It can first show the refreshing flag, restores cached
 * data, then fetches remotely through one of three repository calls chosen by the load mode. On
 * success it replaces the UI state, marks the load gate, and can emit effects. On failure it
 * clears the refreshing flag and can send a failure effect. The cleanup step bumps the completion
 * counter and releases refreshJob.
 */
package com.brivelix.user.impl.viewmodel

import com.brivelix.user.impl.model.ui.UserMineEffect
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlin.coroutines.coroutineContext

internal suspend fun UserMineViewModel.refreshOverview(
    showIndicator: Boolean,
    profileLoadMode: UserMineViewModel.ProfileLoadMode,
    refreshTenant: Boolean,
    showResult: Boolean
) {
    // Without a Job in the context nothing runs; the job is used at the end to tell whether
    // refreshJob still belongs to this call.
    val job = coroutineContext[Job] ?: return
    if (showIndicator) {
        mutableUiState.update { it.copy(refreshing = true) }
    }
    // The completion counter only advances once a remote load has returned,
    // or has failed with an ordinary error after it was started.
    var userDataRequestStarted = false
    var userDataRequestCompleted = false
    try {
        restoreCachedOverviewIfAvailable()
        // Set only after the cache restore, so an exception there leaves the completion counter
        // unchanged.
        userDataRequestStarted = true
        val overview = when (profileLoadMode) {
            UserMineViewModel.ProfileLoadMode.FORCE_REMOTE -> repository.loadOverview(refreshTenant)
            UserMineViewModel.ProfileLoadMode.REUSE_TRUSTED -> repository.loadOverviewReusingTrustedProfile(refreshTenant)
            UserMineViewModel.ProfileLoadMode.ADOPT_UNCLAIMED_REMOTE -> repository.loadOverviewForPreload(refreshTenant)
        }
        userDataRequestCompleted = true
        // hasNewVersion is carried over from the previous state, not taken from the overview.
        mutableUiState.value = overview.toUiState(false).copy(
            hasNewVersion = mutableUiState.value.hasNewVersion
        )
        currentOverviewLoadContext()?.let(overviewLoadGate::markLoaded)
        if (showResult) {
            mutableEffects.send(UserMineEffect.ShowRefreshSuccess)
        }
        maybeEmitWechatBindPrompt(overview.profile.wechatBound)
    } catch (exception: CancellationException) {
        // Rethrown so cancellation is not shown as a refresh failure.
        throw exception
    } catch (exception: Exception) {
        userDataRequestCompleted = userDataRequestStarted
        mutableUiState.update { it.copy(refreshing = false) }
        if (showResult) {
            mutableEffects.send(UserMineEffect.ShowRefreshFailure)
        }
    } finally {
        if (userDataRequestCompleted) {
            mutableUserDataRequestCompletionVersion.value += 1L
        }
        // Identity check, so a refresh that ends after a newer one replaced refreshJob does not
        // clear the newer job.
        if (refreshJob === job) {
            refreshJob = null
        }
    }
}
