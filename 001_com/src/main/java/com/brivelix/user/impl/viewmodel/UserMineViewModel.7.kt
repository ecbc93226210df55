package com.brivelix.user.impl.viewmodel

import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.user.impl.model.domain.UserMineTenantQrCode
import com.brivelix.user.impl.model.ui.UserMineUiState
import com.brivelix.user.impl.repository.UserMineRemoteRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow

// Reload paths that run after a scan, a tenant switch or a store search binding: each cancels
// pending jobs, reloads the overview, publishes the new UI state and checks whether a WeChat
// bind prompt is due.
class UserMineViewModel : CommonViewModel() {
    internal var refreshJob: Job? = null
    private var watchHistoryRefreshJob: Job? = null
    internal val repository = UserMineRemoteRepository()
    internal val mutableUiState = MutableStateFlow(UserMineUiState())
    internal val overviewLoadGate = OverviewLoadGate()

    private suspend fun reloadMineAfterScan(qrCode: UserMineTenantQrCode) {
        // The watch-history job is joined, so it has fully completed before the overview reload
        // starts.
        watchHistoryRefreshJob?.cancelAndJoin()
        refreshJob?.cancel()
        val overview = loadOverviewForDirectReload {
            repository.loadOverviewReusingTrustedProfile(
                switchToOnlyStore = true,
                onlyTenantDetail = qrCode.tenantDetail
            )
        }
        // The reloaded state keeps the current hasNewVersion flag.
        mutableUiState.value = overview.toUiState(refreshing = false)
            .copy(hasNewVersion = mutableUiState.value.hasNewVersion)
        // The gate is marked only after the new state is published; with no current load context
        // it is left untouched.
        currentOverviewLoadContext()?.let { overviewLoadGate.markLoaded(it) }
        // The scanned store is bound only when the reloaded live room is not already on it;
        // matching ids skip the extra binding.
        if (mutableUiState.value.liveRoom.storeId != qrCode.storeId) {
            applyScannedStoreBinding(qrCode)
        }
        // The prompt check reads wechatBound from the freshly loaded profile, not from the UI
        // state.
        maybeEmitWechatBindPrompt(wechatBound = overview.profile.wechatBound)
    }

    private suspend fun reloadMineAfterTenantSwitch(qrCode: UserMineTenantQrCode) {
        watchHistoryRefreshJob?.cancelAndJoin()
        refreshJob?.cancel()
        val overview = loadOverviewForDirectReload {
            // Unlike the scan path, a tenant switch passes switchToOnlyStore = false.
            repository.loadOverviewReusingTrustedProfile(
                switchToOnlyStore = false,
                onlyTenantDetail = qrCode.tenantDetail
            )
        }
        mutableUiState.value = overview.toUiState(refreshing = false)
            .copy(hasNewVersion = mutableUiState.value.hasNewVersion)
        currentOverviewLoadContext()?.let { overviewLoadGate.markLoaded(it) }
        maybeEmitWechatBindPrompt(wechatBound = overview.profile.wechatBound)
    }

    private suspend fun reloadMineAfterStoreSearchBinding() {
        watchHistoryRefreshJob?.cancelAndJoin()
        refreshJob?.cancelAndJoin()
        val overview = loadOverviewForDirectReload {
            // No tenant detail is passed here, unlike the two QR-code paths.
            repository.loadOverviewReusingTrustedProfile(switchToOnlyStore = true)
        }
        mutableUiState.value = overview.toUiState(refreshing = false)
            .copy(hasNewVersion = mutableUiState.value.hasNewVersion)
        currentOverviewLoadContext()?.let { overviewLoadGate.markLoaded(it) }
        maybeEmitWechatBindPrompt(wechatBound = overview.profile.wechatBound)
    }

}
