package com.brivelix.user.impl.viewmodel

import androidx.lifecycle.viewModelScope
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.user.impl.model.domain.UserMineBusinessQrCode
import com.brivelix.user.impl.model.domain.UserMineSelfServiceQrCode
import com.brivelix.user.impl.model.domain.UserMineTenantQrCode
import com.brivelix.user.impl.model.ui.UserMineEffect
import com.brivelix.user.impl.model.ui.UserMineUiState
import com.brivelix.user.impl.repository.UserMineRemoteRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class UserMineViewModel(
) : CommonViewModel() {
    private val repository = UserMineRemoteRepository()
    private var refreshJob: Job? = null
    private var watchHistoryRefreshJob: Job? = null

    private enum class ProfileLoadMode {
        FORCE_REMOTE,
        REUSE_TRUSTED,
        ADOPT_UNCLAIMED_REMOTE
    }

    private val mutableUiState = MutableStateFlow(UserMineUiState())

    private var orderCodeJob: Job? = null

    private var suppressNextWechatBindPromptCenterUserId: Long? = null

    private var updateCheckJob: Job? = null

    private val mutableUserDataRequestCompletionVersion = MutableStateFlow(0L)

    private val overviewLoadGate = OverviewLoadGate()

    private fun refresh(
        showIndicator: Boolean,
        refreshTenant: Boolean,
        showResult: Boolean,
        profileLoadMode: ProfileLoadMode
    ) {
        // An overview load supersedes any pending watch-history load, so that load is dropped
        // first.
        watchHistoryRefreshJob?.cancel()
        // A second request while a refresh runs is not queued. Only the indicator is raised, and
        // this call's other options are discarded.
        if (refreshJob?.isActive == true) {
            if (showIndicator) {
                mutableUiState.update { state ->
                    state.copy(isRefreshing = true)
                }
            }
            return
        }
        refreshJob = viewModelScope.launch {
            // With no load context the gate never starts a generation, so only the indicator is
            // cleared.
            val loadContext = currentOverviewLoadContext() ?: run {
                mutableUiState.update { state ->
                    state.copy(isRefreshing = false)
                }
                return@launch
            }
            val generation = overviewLoadGate.beginLoad(loadContext)
            if (showIndicator) {
                mutableUiState.update { state ->
                    state.copy(isRefreshing = true)
                }
            }
            // Adopting the user and refreshing the tenant run before the overview load, so the
            // overview request follows them.
            if (profileLoadMode == ProfileLoadMode.ADOPT_UNCLAIMED_REMOTE) {
                authCapability()?.adoptUnclaimedRemoteUser(loadContext.token)
            }
            if (refreshTenant) {
                authCapability()?.refreshCurrentTenant(loadContext.token)
            }
            val overview = repository.loadOverview(loadContext)
            // Results are discarded unless the gate still reports this generation as current.
            if (!overviewLoadGate.isCurrent(generation)) return@launch
            val state = overview.toUiState(refreshing = false)
            // hasNewVersion is kept from the current state rather than taken from the overview.
            mutableUiState.value = state.copy(
                hasNewVersion = mutableUiState.value.hasNewVersion,
            )
            if (showResult) {
                emitPending("刷新成功")
            }
            maybeEmitWechatBindPromptWhenResumed()
        }
    }

    internal fun refreshWhenResumed() {
        val loadContext = currentOverviewLoadContext()
        // A full refresh runs only when the gate asks for one. Otherwise only watch history is
        // reloaded, and not while an overview refresh is active.
        if (loadContext != null && overviewLoadGate.shouldLoad(loadContext)) {
            refresh(
                showIndicator = false,
                refreshTenant = true,
                showResult = false,
                profileLoadMode = ProfileLoadMode.ADOPT_UNCLAIMED_REMOTE
            )
            return
        }
        if (refreshJob?.isActive == true) return
        refreshWatchHistoryWhenResumed()
        maybeEmitWechatBindPromptWhenResumed()
    }

    internal fun refreshWatchHistoryWhenResumed() {
        if (authCapability()?.isLoggedIn() != true) return
        if (refreshJob?.isActive == true) return
        if (watchHistoryRefreshJob?.isActive == true) return
        watchHistoryRefreshJob = viewModelScope.launch {
            val currentJob = coroutineContext[Job] ?: return@launch
            try {
                val watchHistory = repository.loadWatchHistory()
                // A superseded or cancelled load must not overwrite newer state.
                if (!currentJob.isActive || watchHistoryRefreshJob !== currentJob) return@launch
                mutableUiState.update { state ->
                    state.copy(
                        watchHistoryItems = watchHistory.map { content -> content.toUiState() }
                    )
                }
            } finally {
                // The field is cleared only while it still refers to this job, so a newer job's
                // reference survives.
                if (watchHistoryRefreshJob === currentJob) {
                    watchHistoryRefreshJob = null
                }
            }
        }
    }

    internal fun reloadAfterTenantChanged() {
        // Cancelling first makes isActive false, so refresh() starts a new job instead of
        // returning early.
        refreshJob?.cancel()
        // The cancelled job never reaches its own reset of the indicator.
        mutableUiState.update { state ->
            state.copy(isRefreshing = false)
        }
        refresh(
            showIndicator = false,
            refreshTenant = true,
            showResult = false,
            profileLoadMode = ProfileLoadMode.REUSE_TRUSTED
        )
    }

    internal fun clearAfterLogout() {
        clearWechatOperation()
        refreshJob?.cancel()
        watchHistoryRefreshJob?.cancel()
        updateCheckJob?.cancel()
        orderCodeJob?.cancel()
        suppressNextWechatBindPromptCenterUserId = null
        mutableUserDataRequestCompletionVersion.value = 0L
        overviewLoadGate.reset()
        mutableUiState.value = UserMineUiState()
    }

    internal suspend fun restoreCachedOverviewIfAvailable() {
        // A loaded profile takes precedence, so the cache never overwrites it.
        if (mutableUiState.value.profile.userId != null) return
        val cachedOverview = repository.restoreCachedOverview() ?: return
        mutableUiState.value = cachedOverview.toUiState(
            refreshing = false
        ).copy(
            hasNewVersion = mutableUiState.value.hasNewVersion
        )
    }

    internal fun handleScanContent(content: String) {
        val normalizedContent = content.trim()
        if (normalizedContent.isBlank()) {
            emitPending("二维码内容不能为空")
            return
        }

        // Formats are tried in order: tenant, then business, then self-service. The first match
        // wins.
        val tenantQrCode = UserMineTenantQrCode.fromContent(normalizedContent)
        if (tenantQrCode == null) {
            handleBusinessQrCode(normalizedContent)
            return
        }

        val currentTenant = currentTenant()
        // A code for the current tenant binds directly. Any other tenant, or no current tenant,
        // needs confirmation.
        if (currentTenant?.readTenantId() == tenantQrCode.tenantId) {
            bindScannedStore(tenantQrCode)
            return
        }

        showScannedTenantConfirm(tenantQrCode)
    }

    private fun handleBusinessQrCode(qrCodeText: String) {
        val businessQrCode = UserMineBusinessQrCode.fromContent(qrCodeText)
        if (businessQrCode == null) {
            handleSelfServiceQrCode(qrCodeText)
            return
        }

        // Permission is checked before the code is converted to a web path.
        if (!mutableUiState.value.storeService.visible) {
            emitPending("暂无权限处理该二维码")
            return
        }

        val webPath = businessQrCode.toTenantWebPath()
        if (webPath == null) {
            emitPending("二维码内容格式不正确")
            return
        }

        openTenantWeb(webPath, unavailableMessage = "扫码业务暂不可打开") { url ->
            UserMineEffect.OpenScannedBusinessCode(url)
        }
    }

    private fun handleSelfServiceQrCode(qrCodeText: String) {
        val selfServiceQrCode = UserMineSelfServiceQrCode.fromContent(qrCodeText)
        if (selfServiceQrCode == null) {
            emitPending("二维码内容格式不正确")
            return
        }

        emitEffect(UserMineEffect.OpenScannedBusinessCode(selfServiceQrCode.url))
    }

    internal fun confirmScannedTenant(qrCode: UserMineTenantQrCode) {
        val currentTenant = currentTenant()
        // Checked again because the tenant may have changed while the confirmation was shown.
        if (currentTenant?.readTenantId() == qrCode.tenantId) {
            bindScannedStore(qrCode)
        } else {
            switchScannedTenant(qrCode)
        }
    }

    private companion object
}
