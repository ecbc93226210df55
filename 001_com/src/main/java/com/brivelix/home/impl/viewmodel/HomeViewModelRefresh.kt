/*
 * Runs one home refresh. It cancels the earlier jobs, switches identity scope when the reason
 * requires it, refreshes through the repository, reloads latest lives, then syncs the avatar and
 * renders the result. Every exit reports to refreshGate.onFinished, and cancelled is true only on
 * cancellation.
 */
package com.brivelix.home.impl.viewmodel

import com.brivelix.home.impl.data.sync.HomeSyncReason

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.update

internal suspend fun HomeViewModel.runRefresh(
    previousJob: Job?,
    previousLatestLivesJob: Job?,
    reason: HomeSyncReason,
    currentRepository: HomeViewModelRepository,
    isInitialHomeShellSync: Boolean,
) {
    // Waiting for the old jobs to finish keeps them from writing state that this refresh is about
    // to set.
    previousJob?.cancelAndJoin()
    previousLatestLivesJob?.cancelAndJoin()
    try {
        val storeChangedUser =
            if (reason == HomeSyncReason.STORE_CHANGED) {
                // Only STORE_CHANGED loads the user, who is then passed to both the scope switch
                // and the refresh.
                storeChangedUserInfoLoader()
            } else {
                null
            }
        if (reason.switchesCacheKey) {
            val cacheKeyBefore = currentRepository.currentCacheKey()
            val cacheKeyAfter = currentRepository.switchIdentityScope(reason, storeChangedUser)
            // Identity-scoped UI is cleared only when the cache key really changed.
            if (cacheKeyBefore != cacheKeyAfter) {
                clearIdentityScopedUi()
            }
        }
        mutableUiState.update { it.copy(isRefreshing = true) }
        val result = currentRepository.refresh(reason, storeChangedUser)
        launchLatestLivesRefresh(currentRepository).join()
        if (isInitialHomeShellSync) {
            initialHomeShellSyncCompleted = true
            // If the page resumed during the initial sync, the next resumed live refresh still
            // runs.
            skipNextPageResumedLiveRefresh = !pageResumedDuringInitialHomeShellSync
            pageResumedDuringInitialHomeShellSync = false
        }
        syncAvatar(reason, storeChangedUser)
        renderSyncResult(reason, result)
    } catch (cause: CancellationException) {
        refreshGate.onFinished(reason, cancelled = true)
        throw cause
    } catch (error: Throwable) {
        // Other failures show the unavailable state and return normally. If showing it fails, that
        // error is rethrown after the gate is notified.
        runCatching {
            showRepositoryUnavailable()
        }.onSuccess {
            refreshGate.onFinished(reason, cancelled = false)
        }.onFailure { cause ->
            refreshGate.onFinished(reason, cancelled = false)
            throw cause
        }
        return
    }
    refreshGate.onFinished(reason, cancelled = false)
}
