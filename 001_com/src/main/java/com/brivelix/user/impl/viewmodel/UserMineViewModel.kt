/*
 * Runs the user's "mine" screen: actions come in through onAction, screen state is published as a
 * StateFlow of UserMineUiState, and one-shot navigation and message events go out through a
 * buffered Channel that is read as a Flow. Overview loads go through refresh, which runs at most
 * one refreshJob at a time, while scan, tenant-switch and store-search reloads call the repository
 * directly, record the load context in OverviewLoadGate and bump a completion counter. WeChat
 * authorization is a small state machine built on pendingWechatRequest, pendingWechatResult,
 * wechatPageResumed and two jobs, and it only advances while the page is resumed. Scanned QR text
 * is tried as a tenant code, then a business code, then a self-service code. Each background job
 * field is checked before launching and compared by identity before being cleared, so a stale job
 * cannot overwrite the work of a newer one.
 */
package com.brivelix.user.impl.viewmodel

import androidx.lifecycle.viewModelScope
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.common.appupdate.AppUpdateManager
import com.brivelix.common.appupdate.AppUpdateScene
import com.brivelix.common.config.AppConfigManager
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.common.wechat.CommonWechat
import com.brivelix.home.api.HomeRefreshCapability
import com.brivelix.home.api.HomeRefreshReason
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.user.impl.R
import com.brivelix.user.impl.data.local.UserMineWechatBindPromptStore
import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.user.impl.model.domain.UserMineBusinessQrCode
import com.brivelix.user.impl.model.domain.UserMineContent
import com.brivelix.user.impl.model.domain.UserMineOverview
import com.brivelix.user.impl.model.domain.UserMineProfile
import com.brivelix.user.impl.model.domain.UserMineScannedTenantConfirm
import com.brivelix.user.impl.model.domain.UserMineSelfServiceQrCode
import com.brivelix.user.impl.model.domain.UserMineSmartDevice
import com.brivelix.user.impl.model.domain.UserMineSmartDeviceFloor
import com.brivelix.user.impl.model.domain.UserMineTenantQrCode
import com.brivelix.user.impl.model.ui.UserMineAction
import com.brivelix.user.impl.model.ui.UserMineContentUiState
import com.brivelix.user.impl.model.ui.UserMineEffect
import com.brivelix.user.impl.model.ui.UserMineLiveAssetEntry
import com.brivelix.user.impl.model.ui.UserMineLiveRoomUiState
import com.brivelix.user.impl.model.ui.UserMineOrderBadgeUiState
import com.brivelix.user.impl.model.ui.UserMineOrderCode
import com.brivelix.user.impl.model.ui.UserMineOrderEntry
import com.brivelix.user.impl.model.ui.UserMineProfileUiState
import com.brivelix.user.impl.model.ui.UserMineSmartDeviceFloorUiState
import com.brivelix.user.impl.model.ui.UserMineSmartDeviceUiState
import com.brivelix.user.impl.model.ui.UserMineStoreServiceEntry
import com.brivelix.user.impl.model.ui.UserMineStoreServiceUiState
import com.brivelix.user.impl.model.ui.UserMineUiState
import com.brivelix.user.impl.model.ui.UserMineWebTitle
import com.brivelix.user.impl.repository.UserMineRemoteRepository
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class UserMineViewModel : CommonViewModel() {
    /**
     * Overview, watch-history, WeChat, tenant-authorization and store-binding requests all go
     * through this one repository instance, which lives as long as the view model.
     */
    internal val repository = UserMineRemoteRepository()

    /**
     * The single source of screen state. Most changes use update with copy so that concurrent
     * edits are not lost. Direct reloads, logout and cache restore replace the whole value
     * instead.
     */
    internal val mutableUiState = MutableStateFlow(UserMineUiState())
    val uiState: StateFlow<UserMineUiState> = mutableUiState.asStateFlow()

    /**
     * Starts at 0 and is only incremented by loadOverviewForDirectReload, once for each direct
     * reload that returns or throws. A cancelled reload does not bump it, so observers can wait
     * for the value to change to learn that a reload has settled.
     */
    internal val mutableUserDataRequestCompletionVersion = MutableStateFlow(0L)

    /** 用户数据请求完成版本号。 */
    internal val userDataRequestCompletionVersion: StateFlow<Long> =
        mutableUserDataRequestCompletionVersion.asStateFlow()

    /**
     * BUFFERED gives the channel the default buffer size, so send suspends only when the buffer is
     * full. Because effects is built with receiveAsFlow, each effect is received by one collector
     * only and is never replayed.
     */
    internal val mutableEffects = Channel<UserMineEffect>(Channel.BUFFERED)
    /**
     * Holds the context of the last overview that was marked loaded. refreshWhenResumed consults
     * it, the direct reloads mark it, and clearAfterLogout resets it so that the next login loads
     * again.
     */
    internal val overviewLoadGate = OverviewLoadGate()
    internal val effects: Flow<UserMineEffect> = mutableEffects.receiveAsFlow()

    private var updateCheckJob: Job? = null
    internal var refreshJob: Job? = null
    private var watchHistoryRefreshJob: Job? = null
    private var orderCodeJob: Job? = null
    /**
     * Set to the center user id when an unbound account starts WeChat auth. The next bind-prompt
     * check for that user is then skipped once. It is cleared when the launch fails, after a
     * successful submission and on logout.
     */
    private var suppressNextWechatBindPromptCenterUserId: Long? = null
    internal var wechatSubmissionJob: Job? = null
    /**
     * Non-null from the moment an auth request is made until it is cleared or its submission
     * finishes. While set, it blocks new requests and the bind prompt and drives
     * wechatOperationInProgress.
     */
    internal var pendingWechatRequest: PendingWechatRequest? = null
    internal var pendingWechatResult: CommonWechat.AuthResult? = null
    /**
     * Changed only by onWechatResumed and onWechatPaused. Starting auth, consuming a result and
     * showing the bind prompt all require it to be true.
     */
    private var wechatPageResumed = false
    internal var wechatAuthTimeoutJob: Job? = null

    /**
     * Three collectors run for the life of viewModelScope: WeChat auth results, login state, and
     * the latest app-update info.
     */
    init {
        viewModelScope.launch {
            CommonWechat.authResults.collect(WechatAuthResultCollector(this@UserMineViewModel))
        }
        viewModelScope.launch {
            // When the auth capability cannot be resolved, or it has no login-state flow, this
            // coroutine simply ends and login changes are not observed.
            authCapability()?.loginState()?.collect(AuthLoginStateCollector(this@UserMineViewModel))
        }
        viewModelScope.launch {
            // Emissions that are null or that don't call for an update are ignored. Otherwise a
            // silent check runs for logged-in users. checkUpdate skips the call while a check is
            // already running, so repeated emissions don't stack up.
            AppUpdateManager.latestUpdateInfo.collect { latest ->
                if (latest == null || !latest.shouldShowUpdate()) return@collect
                val auth = authCapability() ?: return@collect
                if (auth.isLoggedIn()) {
                    checkUpdate(showNoUpdate = false)
                }
            }
        }
    }

    /**
     * Navigation-only actions just emit an effect. Actions that need a check or state go to a
     * handler. For OpenWatchHistory, an index outside the list gives null through getOrNull, and
     * openContent then shows the unavailable message.
     */
    fun onAction(action: UserMineAction) {
        when (action) {
            // A manual refresh shows the indicator, refreshes the tenant and reports the result.
            UserMineAction.Refresh -> refresh(showIndicator = true, refreshTenant = true, showResult = true, profileLoadMode = ProfileLoadMode.FORCE_REMOTE)
            UserMineAction.Settings -> emitEffect(UserMineEffect.OpenSettings)
            UserMineAction.EditProfile -> emitEffect(UserMineEffect.OpenEditProfile)
            UserMineAction.Wechat -> requestWechatAuth()
            UserMineAction.SwitchLiveRoom -> emitEffect(UserMineEffect.OpenSwitchTenant)
            UserMineAction.WatchHistoryMore -> emitEffect(UserMineEffect.OpenBrowserHistory)
            UserMineAction.Collect -> emitEffect(UserMineEffect.OpenCollection)
            UserMineAction.Reservation -> emitEffect(UserMineEffect.OpenReservation)
            UserMineAction.Scan -> emitEffect(UserMineEffect.OpenScan)
            UserMineAction.CopyAppId -> copyAppId()
            UserMineAction.CustomerService -> openCustomerService()
            UserMineAction.CheckUpdate -> checkUpdate(showNoUpdate = true)
            UserMineAction.ComplaintHotline -> dialComplaintHotline()
            UserMineAction.Coupon -> openLiveAsset(UserMineLiveAssetEntry.COUPON)
            UserMineAction.Integral -> openLiveAsset(UserMineLiveAssetEntry.INTEGRAL)
            UserMineAction.WelfareMall -> openWelfareMall()
            UserMineAction.SearchStore -> openStoreSearch()
            is UserMineAction.OpenStoreService -> openStoreService(action.entry)
            is UserMineAction.OpenOrderEntry -> openOrderEntry(action.entry)
            is UserMineAction.OpenOrderCode -> openOrderCode(action.code)
            is UserMineAction.OpenSmartDevice -> openSmartDevice(action.index)
            is UserMineAction.OpenWatchHistory -> openContent(
                mutableUiState.value.watchHistory.getOrNull(action.index),
            )
        }
    }

    /**
     * 从微信授权页返回时：先处理暂存的授权结果；
     * 首次恢复且没有结果、也没有进行中的提交时，视为用户取消授权。
     */
    internal fun onWechatResumed() {
        // The previous flag is captured before it is set, so the cancellation check below can tell
        // the first resume after a pause apart from a repeated resume.
        val wasAlreadyResumed = wechatPageResumed
        wechatPageResumed = true

        // With no request pending, the page was resumed for some other reason, so the shown
        // profile is only refreshed from the cached user info.
        val request = pendingWechatRequest ?: run {
            restoreLatestWechatProfile()
            return
        }
        // If the login or the shown profile changed while the user was away, the operation is
        // dropped without any message.
        if (!isCurrentWechatAccount(request)) {
            clearWechatOperation()
            return
        }
        // A result that arrived while the page was paused is handled now, because
        // consumePendingWechatResult refuses to run until wechatPageResumed is true.
        val result = pendingWechatResult
        if (result != null) {
            consumePendingWechatResult()
            return
        }
        // Example: the user leaves for WeChat, which triggers onWechatPaused, and comes back
        // without authorizing. wasAlreadyResumed is false, there is no result and no active
        // submission, so the request is treated as cancelled.
        if (!wasAlreadyResumed && wechatSubmissionJob?.isActive != true) {
            clearWechatOperation()
            showWechatMessage(R.string.user_mine_profile_wechat_cancelled)
        }
    }

    internal fun onWechatPaused() {
        wechatPageResumed = false
    }

    /** 记录已加载的概览上下文，上下文变化时才需要重新加载。 */
    class OverviewLoadGate {
        private var loadedContext: OverviewLoadContext? = null

        /**
         * Compares with data-class equality, so a change in center user id, tenant id or store id
         * makes this true. While loadedContext is null it is always true, because the argument is
         * non-null.
         */
        fun shouldLoad(context: OverviewLoadContext): Boolean = loadedContext != context

        fun markLoaded(context: OverviewLoadContext) {
            loadedContext = context
        }

        /**
         * Called on logout so that the first context after the next login counts as new.
         */
        fun reset() {
            loadedContext = null
        }
    }



    /**
     * Does nothing while another request is pending, while the action is disabled, or while the
     * page is paused. Each later failure either returns silently or shows a warning, and no state
     * has changed before the request object is built.
     */
    private fun requestWechatAuth() {
        if (pendingWechatRequest != null || !mutableUiState.value.wechatActionEnabled || !wechatPageResumed) {
            return
        }
        // Requires a logged-in user with a non-null center user id, and the profile on screen must
        // belong to that same id.
        val centerUserId = authCapability()?.takeIf { it.isLoggedIn() }?.currentCenterUserId() ?: return
        if (mutableUiState.value.profile.userId != centerUserId) {
            return
        }
        if (!CommonWechat.isConfigured() || !CommonWechat.isInitialized()) {
            showWechatMessage(R.string.user_mine_profile_wechat_unavailable, warning = true)
            return
        }
        if (!CommonWechat.isInstalled()) {
            showWechatMessage(R.string.user_mine_profile_wechat_not_installed, warning = true)
            return
        }
        // After the id check above, this equals centerUserId. The bound flag is captured now, so
        // the later submission picks refresh or bind from the state at request time, not at return
        // time.
        val profileUserId = mutableUiState.value.profile.userId ?: return
        val request = PendingWechatRequest(
            centerUserId,
            profileUserId,
            mutableUiState.value.profile.wechatBound,
            "user_mine_wechat_${UUID.randomUUID()}"
        ).also {
            pendingWechatRequest = it
            pendingWechatResult = null
            // 尚未绑定微信时，抑制下一次微信绑定引导。
            if (!it.bound) suppressNextWechatBindPromptCenterUserId = it.centerUserId
        }
        // The in-progress flag is published before the SDK is called, so the UI is already locked
        // while WeChat opens.
        updateWechatOperationState()

        // An exception thrown while launching is treated the same as a false return: the request
        // did not start.
        val requestStarted = runCatching { CommonWechat.requestAuth(request.state) }.getOrDefault(false)
        if (!requestStarted) {
            // No auth took place, so the one-time prompt suppression set just above is withdrawn.
            suppressNextWechatBindPromptCenterUserId = null
            clearWechatOperation()
            showWechatMessage(R.string.user_mine_profile_wechat_launch_failed, warning = true)
            return
        }
        // After 120000 ms, that is 2 minutes, the request is failed, but only if this exact
        // request object is still pending and no result has arrived. A newer request, or one that
        // was already cleared, is not touched.
        wechatAuthTimeoutJob = viewModelScope.launch {
            delay(WECHAT_AUTH_TIMEOUT_MILLIS)
            if (pendingWechatRequest === request && pendingWechatResult == null) {
                clearWechatOperation()
                showWechatMessage(R.string.user_mine_profile_wechat_auth_failed, warning = true)
            }
        }
    }

    internal fun consumePendingWechatResult() {
        // Runs only while resumed and while no submission is active. Any other caller simply
        // returns, and the stored result waits for the next call.
        if (!wechatPageResumed || wechatSubmissionJob?.isActive == true) return
        val request = pendingWechatRequest ?: return
        val result = pendingWechatResult ?: return
        // The result is cleared before it is acted on, so the same result is never processed
        // twice.
        pendingWechatResult = null

        if (!isCurrentWechatAccount(request)) {
            clearWechatOperation()
            return
        }

        // A blank code counts as missing. Example: success is true and code is "  ". Then code is
        // null and cancelled is false, so the else branch reports an auth failure with errStr.
        val code = result.code?.trim()?.takeIf { it.isNotEmpty() }
        when {
            result.success && code != null -> submitWechatCode(request, code)
            result.cancelled -> {
                clearWechatOperation()
                showWechatMessage(R.string.user_mine_profile_wechat_cancelled)
            }
            else -> {
                clearWechatOperation()
                showWechatMessage(R.string.user_mine_profile_wechat_auth_failed, warning = true, message = result.errStr)
            }
        }
    }




    private fun submitWechatCode(request: PendingWechatRequest, code: String) {
        wechatSubmissionJob = viewModelScope.launch {
            try {
                // Each onBusinessStart here is matched by the onBusinessCompletion in finally,
                // whichever way the coroutine ends.
                onBusinessStart()
                // Stop any running refresh first so it cannot write an older profile over the
                // WeChat result. The cancelled refresh never clears refreshing, so it is reset
                // here.
                refreshJob?.cancelAndJoin()
                mutableUiState.update { it.copy(refreshing = false) }
                // Checked again because cancelAndJoin suspends, and the account may have changed
                // in the meantime.
                if (!isCurrentWechatAccount(request)) return@launch
                // 已绑定用户只刷新展示资料，未绑定用户才调用绑定接口。
                val userInfo = if (request.bound) {
                    repository.refreshUserInfoWithWechatCode(code)
                } else {
                    repository.bindWechatWithCode(code)
                }
                // If clearWechatOperation cancelled this job during the request, this throws
                // before any state is written. The catch below rethrows it as a cancellation.
                ensureActive()
                if (!isCurrentWechatAccount(request)) return@launch
                // For an already-bound user, a null reply means the sync failed. For a bind, a
                // null reply is still treated as success: wechatBound becomes true and the other
                // fields keep their shown values.
                if (request.bound && userInfo == null) {
                    showWechatMessage(R.string.user_mine_profile_sync_wechat_failed, true, null)
                    return@launch
                }
                // A reply for a different user id is rejected. A reply with a null id passes this
                // check.
                if (userInfo?.id?.let { it != request.profileUserId } == true) {
                    showWechatMessage(R.string.user_mine_profile_wechat_auth_failed, true, null)
                    return@launch
                }

                // 接口未返回的字段保留当前展示值。
                mutableUiState.update {
                    // A blank returned nickname keeps the current one. The avatar text is the
                    // first character of the resulting nickname. Example: " abc " gives nickname
                    // "abc" and avatar text "a".
                    val nickname = userInfo?.nickname?.trim()?.takeIf { value ->
                        value.isNotEmpty()
                    } ?: it.profile.nickname
                    it.copy(
                        refreshing = false,
                        profile = it.profile.copy(
                            avatarUrl = userInfo?.avatarUrl ?: it.profile.avatarUrl,
                            avatarText = nickname.firstOrNull()?.toString()
                                ?: it.profile.avatarText,
                            nickname = nickname,
                            wechatBound = true,
                        ),
                    )
                }
                // 当前账号绑定后允许再次弹出绑定引导。
                suppressNextWechatBindPromptCenterUserId = null
                showWechatMessage(
                    if (request.bound) R.string.user_mine_profile_sync_wechat_success
                    else R.string.user_mine_profile_bind_wechat_success,
                    false,
                    null,
                )
            } catch (exception: CancellationException) {
                // Cancellation is rethrown so that a cancelled submission is never reported as an
                // auth failure.
                throw exception
            } catch (exception: Exception) {
                // A failure for an account that is no longer shown is swallowed silently.
                if (!isCurrentWechatAccount(request)) return@launch
                showWechatMessage(
                    R.string.user_mine_profile_wechat_auth_failed,
                    true,
                    exception.message,
                )
            } finally {
                onBusinessCompletion()
                // State is cleared only if this request is still the pending one. If
                // clearWechatOperation already nulled it, or a newer request replaced it, the
                // newer state is left alone.
                if (pendingWechatRequest === request) {
                    pendingWechatRequest = null
                    pendingWechatResult = null
                    wechatSubmissionJob = null
                    updateWechatOperationState()
                }
            }
        }
    }

    /**
     * All three must hold: someone is logged in, the logged-in center user is the one the request
     * was made for, and the screen still shows that request's profile. A capability that cannot be
     * resolved counts as a mismatch.
     */
    internal fun isCurrentWechatAccount(request: PendingWechatRequest): Boolean {
        val authCapability = authCapability() ?: return false
        return authCapability.isLoggedIn() &&
            authCapability.currentCenterUserId() == request.centerUserId &&
            mutableUiState.value.profile.userId == request.profileUserId
    }

    /**
     * Copies the cached user info onto the screen only when the logged-in center user, the cached
     * user and the displayed profile all have the same id. wechatBound is true exactly when the
     * cached union id is not blank.
     */
    private fun restoreLatestWechatProfile() {
        val authCapability = authCapability() ?: return
        val userInfo = UserInfoManager.currentUserInfo ?: return
        if (!authCapability.isLoggedIn() ||
            authCapability.currentCenterUserId() != userInfo.id ||
            mutableUiState.value.profile.userId != userInfo.id
        ) {
            return
        }
        mutableUiState.update {
            val nickname = userInfo.nickname?.trim()?.takeIf(String::isNotEmpty)
                ?: it.profile.nickname
            it.copy(
                profile = it.profile.copy(
                    avatarUrl = userInfo.avatarUrl ?: it.profile.avatarUrl,
                    avatarText = nickname.firstOrNull()?.toString() ?: it.profile.avatarText,
                    nickname = nickname,
                    wechatBound = !userInfo.brivelixUnionId.isNullOrBlank(),
                ),
            )
        }
    }

    /**
     * Cancelling the submission job runs its finally block. That block then sees
     * pendingWechatRequest as null, so it does not reset any state a second time.
     */
    internal fun clearWechatOperation() {
        pendingWechatRequest = null
        pendingWechatResult = null
        wechatAuthTimeoutJob?.cancel()
        wechatAuthTimeoutJob = null
        wechatSubmissionJob?.cancel()
        wechatSubmissionJob = null
        updateWechatOperationState()
    }

    private fun updateWechatOperationState() {
        mutableUiState.update { it.copy(wechatOperationInProgress = pendingWechatRequest != null) }
    }

    /**
     * Blank detail text is turned into null, so only a detail with real content is passed along in
     * the effect.
     */
    private fun showWechatMessage(messageResId: Int, warning: Boolean = false, message: String? = null) {
        val normalizedMessage = message?.takeIf(String::isNotBlank)
        emitEffect(UserMineEffect.ShowWechatMessage(messageResId, warning, normalizedMessage))
    }

    private fun refresh(
        showIndicator: Boolean,
        refreshTenant: Boolean,
        showResult: Boolean,
        profileLoadMode: ProfileLoadMode
    ) {
        // The overview carries watch history too, so a separate watch-history load is stopped
        // first and cannot race the refresh.
        watchHistoryRefreshJob?.cancel()
        // Only one refresh runs at a time. A second call while one is active starts nothing, and a
        // manual call only switches the indicator on, leaving the running job to finish.
        if (refreshJob?.isActive == true) {
            if (showIndicator) {
                mutableUiState.update { state ->
                    state.copy(refreshing = true)
                }
            }
            return
        }
        refreshJob = viewModelScope.launch {
            // Without a load context (logged out) nothing is loaded, so only the indicator is
            // cleared.
            currentOverviewLoadContext() ?: run {
                mutableUiState.update { state ->
                    state.copy(refreshing = false)
                }
                return@launch
            }
            // The indicator, tenant-refresh, result-reporting and profile-mode flags are passed to
            // refreshOverview unchanged.
            refreshOverview(showIndicator, profileLoadMode, refreshTenant, showResult)
        }
    }

    /**
     * Example: on the first resume after login the gate holds null, so a full load runs. On a
     * later resume with the same user, tenant and store, only watch history reloads and the bind
     * prompt is checked. A store change makes the context differ and loads the overview again.
     */
    internal fun refreshWhenResumed() {
        val loadContext = currentOverviewLoadContext()
        if (loadContext != null && overviewLoadGate.shouldLoad(loadContext)) {
            refresh(
                showIndicator = false,
                refreshTenant = true,
                showResult = false,
                profileLoadMode = ProfileLoadMode.ADOPT_UNCLAIMED_REMOTE
            )
            return
        }
        // While a refresh is running, the lighter work is skipped, because the refresh will
        // replace watch history anyway.
        if (refreshJob?.isActive == true) return
        refreshWatchHistoryWhenResumed()
        maybeEmitWechatBindPromptWhenResumed()
    }

    /**
     * Skipped when logged out, while a full refresh is running, or while another watch-history
     * load is still in flight.
     */
    internal fun refreshWatchHistoryWhenResumed() {
        if (authCapability()?.isLoggedIn() != true) return
        if (refreshJob?.isActive == true) return
        if (watchHistoryRefreshJob?.isActive == true) return
        watchHistoryRefreshJob = viewModelScope.launch {
            // The job's own handle is used below to detect that it has been superseded and to
            // clear only its own field.
            val currentJob = coroutineContext[Job] ?: return@launch
            try {
                val watchHistory = repository.loadWatchHistory()
                // A superseded or cancelled load must not overwrite newer state.
                if (!currentJob.isActive || watchHistoryRefreshJob !== currentJob) return@launch
                mutableUiState.update { state ->
                    state.copy(
                        watchHistory = watchHistory.map { content -> content.toUiState() }
                    )
                }
            } finally {
                // The field is cleared only if it still points at this job, so a newer load's
                // handle is never erased.
                if (watchHistoryRefreshJob === currentJob) {
                    watchHistoryRefreshJob = null
                }
            }
        }
    }

    internal fun reloadAfterTenantChanged() {
        // cancel makes the old job report inactive straight away, so the refresh call below starts
        // a new job instead of returning early. The indicator is reset by hand because the
        // cancelled job does not reset it.
        refreshJob?.cancel()
        mutableUiState.update { state ->
            state.copy(refreshing = false)
        }
        refresh(
            showIndicator = false,
            refreshTenant = true,
            showResult = false,
            profileLoadMode = ProfileLoadMode.REUSE_TRUSTED
        )
    }

    /**
     * WeChat work is cleared first, then every tracked job is cancelled. The gate is reset so the
     * next login reloads, and the state returns to defaults, which also resets hasNewVersion.
     */
    internal fun clearAfterLogout() {
        clearWechatOperation()
        refreshJob?.cancel()
        watchHistoryRefreshJob?.cancel()
        updateCheckJob?.cancel()
        orderCodeJob?.cancel()
        suppressNextWechatBindPromptCenterUserId = null
        overviewLoadGate.reset()
        mutableUiState.value = UserMineUiState()
    }

    /**
     * Does nothing once a profile is on screen, so a cached overview never replaces loaded data.
     * hasNewVersion is carried over because the cached overview does not hold it.
     */
    internal suspend fun restoreCachedOverviewIfAvailable() {
        if (mutableUiState.value.profile.userId != null) return
        val cachedOverview = repository.restoreCachedOverview() ?: return
        mutableUiState.value = cachedOverview.toUiState(
            refreshing = false
        ).copy(
            hasNewVersion = mutableUiState.value.hasNewVersion
        )
    }

    /**
     * Text is trimmed, then tried as a tenant code, then a business code, then a self-service
     * code. A tenant code for the current tenant binds the store at once. Any other tenant asks
     * for confirmation first. With no current tenant the left side is null, so only a null QR
     * tenant id would match.
     */
    internal fun handleScanContent(content: String) {
        val normalizedContent = content.trim()
        if (normalizedContent.isBlank()) {
            emitPending("二维码内容不能为空")
            return
        }

        val tenantQrCode = UserMineTenantQrCode.fromContent(normalizedContent)
        if (tenantQrCode == null) {
            handleBusinessQrCode(normalizedContent)
            return
        }

        val currentTenant = currentTenant()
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

        // Business codes are only handled when the store-service section is visible for this user.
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

        // The self-service URL is sent as it is, without going through normalizeTenantWebPath.
        emitEffect(UserMineEffect.OpenScannedBusinessCode(selfServiceQrCode.url))
    }

    internal fun confirmScannedTenant(qrCode: UserMineTenantQrCode) {
        // The tenant is checked again at confirm time, because it may have changed while the
        // dialog was open.
        val currentTenant = currentTenant()
        if (currentTenant?.readTenantId() == qrCode.tenantId) {
            bindScannedStore(qrCode)
        } else {
            switchScannedTenant(qrCode)
        }
    }


    private fun showScannedTenantConfirm(qrCode: UserMineTenantQrCode) {
        // The effects are sent from inside one coroutine, so the handling indicator is always sent
        // before the confirmation or the error.
        viewModelScope.launch {
            try {
                mutableEffects.send(UserMineEffect.ShowScanHandling)
                val tenantInfo = repository.loadScannedTenantInfo(qrCode)
                val currentTenantName = currentTenantName()
                val confirm = UserMineScannedTenantConfirm(tenantInfo, currentTenantName)
                mutableEffects.send(UserMineEffect.ConfirmScannedTenant(confirm))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                mutableEffects.send(
                    UserMineEffect.ShowMessage(
                        e.message?.takeIf { it.isNotBlank() } ?: "扫码获取租户信息失败，请重试"
                    )
                )
            }
        }
    }

    private fun bindScannedStore(qrCode: UserMineTenantQrCode) {
        viewModelScope.launch {
            try {
                mutableEffects.send(UserMineEffect.ShowScanHandling)
                // Returns false when the tenant could not be switched or auth could not be
                // prepared. An authorization error is thrown instead and ends up in the generic
                // catch below.
                if (!prepareScannedTenant(qrCode)) {
                    mutableEffects.send(
                        UserMineEffect.ShowMessage("切换直播间失败，请稍后重试")
                    )
                    return@launch
                }
                val response = repository.bindStore(qrCode.storeId)
                // A response code of 0 means success. The binding is then applied to the state
                // before the reload, so the screen shows it even while the reload runs. After that
                // the home screen is told about the store change.
                if (response.code == 0) {
                    applyScannedStoreBinding(qrCode)
                    reloadMineAfterScan(qrCode)
                    notifyHomeStoreChanged()
                    mutableEffects.send(UserMineEffect.ShowScanHandled)
                } else {
                    mutableEffects.send(
                        UserMineEffect.ShowMessage(
                            response.message?.takeIf { it.isNotBlank() } ?: "绑定门店失败，请稍后重试"
                        )
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                mutableEffects.send(
                    UserMineEffect.ShowMessage(e.message?.takeIf { it.isNotBlank() } ?: "绑定门店失败，请稍后重试")
                )
            }
        }
    }


    private fun switchScannedTenant(qrCode: UserMineTenantQrCode) {
        viewModelScope.launch {
            try {
                mutableEffects.send(UserMineEffect.ShowScanHandling)
                if (!prepareScannedTenant(qrCode)) {
                    mutableEffects.send(UserMineEffect.ShowMessage("切换直播间失败，请稍后重试"))
                    return@launch
                }
                reloadMineAfterTenantSwitch(qrCode)
                mutableEffects.send(UserMineEffect.ShowScanTenantSwitched)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                mutableEffects.send(
                    UserMineEffect.ShowMessage(error.message?.takeIf { it.isNotBlank() } ?: "切换直播间失败，请稍后重试")
                )
            }
        }
    }

    // Authorizes and switches to the scanned tenant when it isn't the current one,
    // then prepares authentication for the current tenant.
    private suspend fun prepareScannedTenant(qrCode: UserMineTenantQrCode): Boolean {
        val tenantCapability = tenantCapability() ?: return false
        val currentTenant = tenantCapability.currentTenant()
        val currentTenantId = currentTenant?.readTenantId()
        if (currentTenantId != qrCode.tenantId) {
            val response = repository.authorizeTenant(
                tenantId = qrCode.tenantId,
                storeId = qrCode.storeId,
            )
            // A non-zero code throws an IllegalStateException. Callers catch it and show its
            // message, which falls back to the default text when the message is null.
            if (response.code != 0) {
                throw IllegalStateException(response.message ?: "租户授权失败")
            }
            // The tenant list is refreshed before switching. Switching is only attempted when the
            // scanned tenant is not already the current one.
            tenantCapability.refresh()
            if (!tenantCapability.switchTenant(qrCode.tenantId)) {
                return false
            }
        }
        // A null auth capability counts as failure, the same as a false result.
        return authCapability()?.prepareCurrentTenantAuth() == true
    }

    internal fun handleStoreSearchBound(storeId: String, storeName: String) {
        // A blank store id does not name a store, so a full forced-remote refresh runs instead of
        // a local update.
        if (storeId.isBlank()) {
            refresh(showIndicator = false, refreshTenant = true, showResult = false, profileLoadMode = ProfileLoadMode.FORCE_REMOTE)
            return
        }
        // The binding is shown before the reload. If the reload fails, only the indicator is
        // cleared and the applied binding stays. The home screen is notified in finally on every
        // outcome, including cancellation.
        applyStoreSearchBinding(storeId, storeName)
        viewModelScope.launch {
            try {
                reloadMineAfterStoreSearchBinding()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                mutableUiState.update { it.copy(refreshing = false) }
            } finally {
                notifyHomeStoreChanged()
            }
        }
    }

    private fun notifyHomeStoreChanged() {
        // Failing to resolve the capability, or failing to send the request, is swallowed. A
        // missing capability makes this a no-op.
        runCatching {
            Aster.resolve(HomeRefreshCapability::class.java)
                ?.requestRefresh(HomeRefreshReason.STORE_CHANGED)
        }
    }


    private suspend fun reloadMineAfterScan(qrCode: UserMineTenantQrCode) {
        // Watch history is joined but the refresh is only cancelled here. The store-search reload
        // below joins both.
        watchHistoryRefreshJob?.cancelAndJoin()
        refreshJob?.cancel()
        val overview = loadOverviewForDirectReload {
            repository.loadOverviewReusingTrustedProfile(
                refresh = true,
                trustedTenantDetail = qrCode.tenantDetail
            )
        }
        // The reloaded state keeps the current hasNewVersion flag.
        mutableUiState.value = overview.toUiState(refreshing = false)
            .copy(hasNewVersion = mutableUiState.value.hasNewVersion)
        // Marking the context stops the next resume from loading the same overview again.
        currentOverviewLoadContext()?.let { overviewLoadGate.markLoaded(it) }
        // If the reloaded overview still shows a different store, the scanned binding is applied
        // again on top of it.
        if (mutableUiState.value.liveRoom.storeId != qrCode.storeId) {
            applyScannedStoreBinding(qrCode)
        }
        maybeEmitWechatBindPrompt(wechatBound = overview.profile.wechatBound)
    }

    private suspend fun reloadMineAfterTenantSwitch(qrCode: UserMineTenantQrCode) {
        watchHistoryRefreshJob?.cancelAndJoin()
        refreshJob?.cancel()
        val overview = loadOverviewForDirectReload {
            // Unlike the scan path, a tenant switch passes refresh = false.
            repository.loadOverviewReusingTrustedProfile(
                refresh = false,
                trustedTenantDetail = qrCode.tenantDetail
            )
        }
        mutableUiState.value = overview.toUiState(refreshing = false)
            .copy(hasNewVersion = mutableUiState.value.hasNewVersion)
        currentOverviewLoadContext()?.let { overviewLoadGate.markLoaded(it) }
        maybeEmitWechatBindPrompt(wechatBound = overview.profile.wechatBound)
    }

    private suspend fun reloadMineAfterStoreSearchBinding() {
        watchHistoryRefreshJob?.cancelAndJoin()
        // The refresh is joined here, so a cancelled refresh cannot write to state after this
        // reload does.
        refreshJob?.cancelAndJoin()
        val overview = loadOverviewForDirectReload {
            repository.loadOverviewReusingTrustedProfile(refresh = true)
        }
        mutableUiState.value = overview.toUiState(refreshing = false)
            .copy(hasNewVersion = mutableUiState.value.hasNewVersion)
        currentOverviewLoadContext()?.let { overviewLoadGate.markLoaded(it) }
        maybeEmitWechatBindPrompt(wechatBound = overview.profile.wechatBound)
    }



    // The completion version is bumped when the loader finished or failed, but not when it was cancelled.
    private suspend fun loadOverviewForDirectReload(loader: suspend () -> UserMineOverview): UserMineOverview {
        // Example: a loader that returns sets completed and bumps the version by 1. One that
        // throws an IOException also bumps it and then rethrows. A cancelled loader leaves
        // completed false, so the version does not change.
        var completed = false
        return try {
            loader().also { completed = true }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            completed = true
            throw e
        } finally {
            if (completed) {
                mutableUserDataRequestCompletionVersion.value += 1
            }
        }
    }

    private fun applyScannedStoreBinding(qrCode: UserMineTenantQrCode) {
        // The existing live-room name and logo are kept, and the QR values fill in only when they
        // are blank or null. Example: a blank name, displayTenantName "A" and storeId "12" give
        // name "A" and storeInfo "A (ID: 12)".
        mutableUiState.update { current ->
            val currentLiveRoom = current.liveRoom
            current.copy(
                liveRoom = currentLiveRoom.copy(
                    bound = true,
                    name = currentLiveRoom.name.ifBlank { qrCode.displayTenantName },
                    logoUrl = currentLiveRoom.logoUrl ?: qrCode.tenantLogo,
                    storeId = qrCode.storeId,
                    storeInfo = buildStoreInfo(
                        currentLiveRoom.name.ifBlank { qrCode.displayTenantName },
                        qrCode.storeId
                    )
                )
            )
        }
    }

    private fun applyStoreSearchBinding(storeId: String, storeName: String) {
        mutableUiState.update { current ->
            val currentLiveRoom = current.liveRoom
            // Each name falls back on the other. Example: current name "Room" and storeName ""
            // give name "Room" and storeInfo "Room (ID: 5)" for store id "5".
            val liveRoomName = currentLiveRoom.name.ifBlank { storeName }
            val resolvedStoreName = storeName.ifBlank { liveRoomName }
            current.copy(
                liveRoom = currentLiveRoom.copy(
                    bound = true,
                    storeId = storeId,
                    name = liveRoomName,
                    storeInfo = buildStoreInfo(resolvedStoreName, storeId)
                )
            )
        }
    }


    private suspend fun currentTenantName(): String? {
        val capability = tenantCapability() ?: return null
        // The tenant detail name is preferred, then the tenant's own name. Blank values are
        // skipped, and the result is null when neither is set.
        return capability.currentTenantDetail()?.readName()?.takeIf(String::isNotBlank)
            ?: capability.currentTenant()?.readName()?.takeIf(String::isNotBlank)
    }

    private fun currentTenant() = tenantCapability()?.currentTenant()

    /**
     * Any failure to resolve the capability becomes null. Callers treat null as no tenant, or as
     * not logged in.
     */
    private fun tenantCapability() = runCatching { Aster.resolve(TenantCapability::class.java) }.getOrNull()

    private fun authCapability() = runCatching { Aster.resolve(AuthCapability::class.java) }.getOrNull()

    /**
     * Null when logged out. The tenant and store fields are null when no tenant is selected. This
     * value is the key that OverviewLoadGate compares.
     */
    internal fun currentOverviewLoadContext(): OverviewLoadContext? {
        val authCapability = authCapability() ?: return null
        if (!authCapability.isLoggedIn()) return null
        val tenant = currentTenant()
        return OverviewLoadContext(
            authCapability.currentCenterUserId(),
            tenant?.readTenantId(),
            tenant?.readStoreId()
        )
    }

    private fun checkUpdate(showNoUpdate: Boolean) {
        // Runs one check at a time: a call made while a check is active is dropped, even if it
        // asked to report the result.
        if (updateCheckJob?.isActive == true) return
        updateCheckJob = viewModelScope.launch {
            val self = coroutineContext[Job] ?: return@launch
            try {
                val info = AppUpdateManager.check(AppUpdateScene.SETTING)
                // hasNewVersion is updated for both silent and manual checks. Only a manual check,
                // with showNoUpdate true, reports that there is no update or that the check
                // failed.
                mutableUiState.update { it.copy(hasNewVersion = info.shouldShowUpdate()) }
                if (info.shouldShowUpdate()) {
                    mutableEffects.send(UserMineEffect.ShowUpdateDialog(info))
                } else if (showNoUpdate) {
                    mutableEffects.send(UserMineEffect.ShowNoNewVersion)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (showNoUpdate) {
                    // A null or blank exception message falls back to the fixed retry text.
                    mutableEffects.send(UserMineEffect.ShowMessage(e.message?.ifBlank { "检查更新失败，请稍后重试" } ?: "检查更新失败，请稍后重试"))
                }
            } finally {
                // The field is cleared only if it still holds this job.
                if (updateCheckJob === self) updateCheckJob = null
            }
        }
    }

    /** 拨打平台投诉热线 */
    private fun dialComplaintHotline() {
        // A missing service config or missing phone becomes an empty string. After trimming, that
        // is blank, and the unavailable message is shown.
        val phone = AppConfigManager.currentConfig()
            .customerServiceConfig
            ?.complaintPhone
            .orEmpty()
            .trim()
        if (phone.isBlank()) {
            emitPending("平台投诉热线暂不可用")
            return
        }
        emitEffect(UserMineEffect.DialComplaintHotline(phone))
    }

    /** 复制 APP ID */
    private fun copyAppId() {
        // The id is the text after "ID：", written with a full-width colon. If that prefix is
        // absent, substringAfter returns "", and the text is rejected below along with the "---"
        // placeholder.
        val appId = mutableUiState.value.profile.appIdText
            .substringAfter("ID：", "")
            .trim()
        if (appId.isBlank() || appId == "---") {
            emitPending("APP ID 暂不可复制")
            return
        }
        emitEffect(UserMineEffect.CopyAppId(appId))
    }

    /** 打开客服入口 */
    private fun openCustomerService() {
        val room = mutableUiState.value.liveRoom
        val storeApplyTarget = normalizeTenantWebPath("/pages/mine/applyStore/applyStore")
        val targetPhone = room.customerServicePhone.trim()
        val storePhone = room.storeCustomerServicePhone.trim()
        // && binds tighter than ||, so each phone must be both non-blank and not "---". Any one
        // usable phone, or a normalized apply-store path, chooses the live-room service sheet.
        if (targetPhone.isNotBlank() && targetPhone != "---" ||
            storePhone.isNotBlank() && storePhone != "---" ||
            storeApplyTarget != null
        ) {
            emitEffect(UserMineEffect.ShowLiveCustomerService(room, storeApplyTarget))
        } else {
            emitEffect(UserMineEffect.OpenCustomerService)
        }
    }

    /** 搜索门店，需先扫码绑定直播间 */
    private fun openStoreSearch() {
        // Store search needs a current tenant. Without one the user is asked to bind a live room
        // first.
        val tenant = currentTenant()
        if (tenant == null) {
            emitPending("请先扫码绑定直播间，再搜索门店")
            return
        }
        emitEffect(UserMineEffect.ShowStoreSearch)
    }

    /** 打开内容入口 */
    private fun openContent(content: UserMineContentUiState?) {
        val target = content?.target
        // A null item, or an item without a target, shows the unavailable message.
        if (target == null) {
            emitPending("内容暂不可打开")
            return
        }
        emitEffect(UserMineEffect.OpenContentDetail(target))
    }

    /** 打开设备入口 */
    private fun openSmartDevice(index: Int) {
        // An index outside the device list gives null and shows the generic message.
        val item = mutableUiState.value.smartDeviceFloor.items.getOrNull(index)
        if (item == null) {
            emitPending("设备暂不可用")
            return
        }
        if (item.comingSoon || !item.clickable) {
            // The message falls back in order: clickToast if not blank, then comingSoonText, then
            // the fixed default.
            emitPending(
                item.clickToast
                    .orBlankDefault(item.comingSoonText)
                    .orBlankDefault("设备暂不可用"),
            )
            return
        }
        emitEffect(UserMineEffect.OpenSmartDevice(item))
    }

    /** 打开订单入口 */
    private fun openOrderEntry(entry: UserMineOrderEntry) {
        openTenantWeb(entry.path, "订单暂不可打开") { url ->
            UserMineEffect.OpenOrderEntry(url)
        }
    }

    /** 打开门店业务入口 */
    private fun openStoreService(entry: UserMineStoreServiceEntry) {
        // A native entry opens the native product-supplement page and never builds a web URL.
        if (entry.nativePage) {
            emitEffect(UserMineEffect.OpenProductSupplement)
            return
        }
        // Only the supervisor entry gets a fixed web title. The other entries pass null.
        openTenantWeb(entry.path, "门店服务暂不可打开") { url ->
            UserMineEffect.OpenStoreService(url, entry.fixedWebTitle())
        }
    }

    /** 打开福利经纪人商城 */
    private fun openWelfareMall() {
        openTenantWeb("/pages/mine/welfareBrokerCity", "福利商城暂不可打开") { url ->
            UserMineEffect.OpenWelfareMall(url)
        }
    }

    /** 打开直播资产入口 */
    private fun openLiveAsset(entry: UserMineLiveAssetEntry) {
        when (entry) {
            UserMineLiveAssetEntry.COUPON -> openTenantWeb(entry.path, "优惠券暂不可打开") { url ->
                UserMineEffect.OpenCoupon(url)
            }

            UserMineLiveAssetEntry.INTEGRAL -> openTenantWeb(entry.path, "我的积分暂不可打开") { url ->
                UserMineEffect.OpenIntegral(url)
            }
        }
    }

    /**
     * The effect factory runs only with a normalized URL. A blank path shows the given unavailable
     * message instead.
     */
    private fun openTenantWeb(
        path: String,
        unavailableMessage: String,
        effectFactory: (String) -> UserMineEffect,
    ) {
        val url = normalizeTenantWebPath(path)
        if (url == null) {
            emitPending(unavailableMessage)
            return
        }
        emitEffect(effectFactory(url))
    }

    /** Blank paths yield null; full URLs are kept, relative paths get a leading slash. */
    private fun normalizeTenantWebPath(path: String): String? {
        val tenantPath = path.trim().takeIf { it.isNotBlank() } ?: return null
        if (!tenantPath.contains("://") && !tenantPath.startsWith("//")) {
            return tenantPath.withLeadingSlash()
        }
        return tenantPath
    }

    private fun String.withLeadingSlash(): String =
        if (startsWith('/')) this else "/$this"

    private fun openOrderCode(code: UserMineOrderCode) {
        // The pickup code needs the tenant user's identity to be fetched first. Every other code
        // uses the user and store already on screen.
        if (code == UserMineOrderCode.PICKUP) {
            openPickupCodeWithLatestTenantUser()
            return
        }
        showOrderCode(code)
    }

    private fun openPickupCodeWithLatestTenantUser() {
        // Only one pickup lookup runs at a time. Taps while it runs are ignored.
        if (orderCodeJob?.isActive == true) {
            return
        }

        orderCodeJob = viewModelScope.launch {
            val currentJob = coroutineContext[Job] ?: return@launch
            onBusinessStart()
            // Ensures onBusinessCompletion is called exactly once. On success it is called before
            // the code is shown. On early returns, errors or cancellation the finally block calls
            // it.
            var businessCompleted = false
            try {
                val requestedTenantId = currentTenant()?.readTenantId().orEmpty()
                if (requestedTenantId.isBlank()) {
                    emitPending("当前品牌信息异常，请稍后重试")
                    return@launch
                }

                val identity = repository.loadTenantOrderCodeIdentity()
                // The tenant may have been switched while the identity was loading.
                if (currentTenant()?.readTenantId() != requestedTenantId) {
                    emitPending("品牌已切换，请重新获取提货码")
                    return@launch
                }

                // The fetched user id and UID text replace the live-room values. A null store id
                // in the reply keeps the current store.
                mutableUiState.update { state ->
                    val room = state.liveRoom
                    state.copy(
                        liveRoom = room.copy(
                            userId = identity.userId,
                            storeId = identity.storeId?.toString() ?: room.storeId,
                            uidText = "UID: ${identity.userId}",
                        ),
                    )
                }
                onBusinessCompletion()
                businessCompleted = true
                showOrderCode(UserMineOrderCode.PICKUP)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                emitPending(
                    error.message
                        ?.takeIf(String::isNotBlank)
                        ?: "用户信息获取失败，请稍后重试",
                )
            } finally {
                if (!businessCompleted) {
                    onBusinessCompletion()
                }
                // Cleared only if the field still points at this job.
                if (orderCodeJob == currentJob) {
                    orderCodeJob = null
                }
            }
        }
    }

    private fun showOrderCode(code: UserMineOrderCode) {
        val state = mutableUiState.value
        val userId = state.liveRoom.userId
        if (userId == null) {
            emitPending("用户信息获取失败，请稍后重试")
            return
        }
        // The store id must parse as a positive Long. Example: "42" stays "42", while "0", "-3"
        // and "abc" all become null.
        val storeId = state.liveRoom.storeId
            ?.toLongOrNull()
            ?.takeIf { it > 0L }
            ?.toString()
        // Codes that need a store are blocked when there is no valid store id. Other codes
        // continue with a null store id.
        if (code.requiresStore && storeId == null) {
            emitPending("您还未绑定门店，无法生成时长码")
            return
        }
        emitEffect(
            UserMineEffect.ShowOrderCode(
                code = code,
                userId = userId,
                storeId = storeId,
            ),
        )
    }

    private fun emitPending(message: String) {
        emitEffect(UserMineEffect.ShowMessage(message = message))
    }

    /**
     * A data class, so OverviewLoadGate compares contexts by their three values.
     */
    data class OverviewLoadContext(
        val centerUserId: Long?,
        val tenantId: String?,
        val storeId: String?
    )

    /**
     * Elsewhere it is compared with ===, so two requests with equal fields are still different
     * requests. The state string also differs between any two requests.
     */
    internal data class PendingWechatRequest(
        val centerUserId: Long,
        val profileUserId: Long,
        val bound: Boolean,
        val state: String
    )

    private fun emitEffect(effect: UserMineEffect) {
        /**
         * Sends from a new coroutine so that callers don't need to suspend. send itself waits only
         * when the channel buffer is full.
         */
        viewModelScope.launch {
            mutableEffects.send(effect)
        }
    }

    internal fun markWechatBindPromptShown(centerUserId: Long) {
        viewModelScope.launch {
            UserMineWechatBindPromptStore.markShown(centerUserId)
        }
    }

    internal fun canShowWechatBindPrompt(
        centerUserId: Long
    ): Boolean {
        // False while paused, during a WeChat operation, when the action is disabled, or when
        // already bound. The profile on screen and the logged-in user must both match
        // centerUserId.
        val state = mutableUiState.value
        if (!wechatPageResumed || pendingWechatRequest != null || !state.wechatActionEnabled || state.profile.wechatBound) {
            return false
        }
        if (state.profile.userId != centerUserId) {
            return false
        }
        val context = currentOverviewLoadContext() ?: return false
        return context.centerUserId == centerUserId
    }

    private fun maybeEmitWechatBindPromptWhenResumed() {
        // Uses the bound flag currently on screen, because on a resume without a reload there is
        // no fresh overview.
        viewModelScope.launch {
            maybeEmitWechatBindPrompt(
                wechatBound = mutableUiState.value.profile.wechatBound
            )
        }
    }

    internal suspend fun maybeEmitWechatBindPrompt(
        wechatBound: Boolean
    ) {
        // Checks run in this order: a logged-in user with an id, the current screen conditions,
        // the one-time suppression, and the stored prompt history.
        val context = currentOverviewLoadContext() ?: return
        val centerUserId = context.centerUserId ?: return
        if (!canShowWechatBindPrompt(centerUserId)) {
            return
        }
        // The suppression is used up here. Example: an unbound user 7 starts auth, which sets it
        // to 7. The next check for 7 clears it and skips the prompt, and a later check may show it
        // again.
        if (suppressNextWechatBindPromptCenterUserId == centerUserId) {
            suppressNextWechatBindPromptCenterUserId = null
            return
        }
        if (!UserMineWechatBindPromptStore.shouldShow(
                centerUserId,
                wechatBound
            )
        ) {
            return
        }
        // The state may have changed while the store was being read.
        if (!canShowWechatBindPrompt(centerUserId)) {
            return
        }
        // Sent directly, so the effect follows the second check without another hop through a
        // coroutine.
        mutableEffects.send(
            UserMineEffect.ShowWechatBindPrompt(centerUserId = centerUserId)
        )
    }

    private fun buildStoreInfo(name: String, id: String): String {
        // Example: name "A" and id "12" give "A (ID: 12)".
        return "$name (ID: $id)"
    }

    private fun UserMineProfile.toUiState(): UserMineProfileUiState {
        return UserMineProfileUiState(
            userId = userId,
            avatarUrl = avatarUrl,
            avatarText = avatarText,
            nickname = nickname,
            mobileText = mobileText,
            wechatBound = wechatBound,
            appIdText = appIdText
        )
    }

    /**
     * wechatOperationInProgress is taken from the pending request, so a reload keeps the lock
     * during auth. hasNewVersion is not set here, so callers copy the current flag onto the
     * result.
     */
    internal fun UserMineOverview.toUiState(
        refreshing: Boolean
    ): UserMineUiState {
        return UserMineUiState(
            refreshing = refreshing,
            profile = profile.toUiState(),
            liveRoom = UserMineLiveRoomUiState(
                bound = liveRoom.bound,
                name = liveRoom.name,
                logoUrl = liveRoom.logoUrl,
                userId = liveRoom.userId,
                storeInfo = liveRoom.storeInfo,
                storeId = liveRoom.storeId,
                address = liveRoom.address,
                customerServicePhone = liveRoom.customerServicePhone,
                storeCustomerServicePhone = liveRoom.storeCustomerServicePhone,
                uidText = liveRoom.uidText,
                roleText = liveRoom.roleText,
                memberText = liveRoom.memberText,
                couponText = liveRoom.couponText,
                integralText = liveRoom.integralText
            ),
            orderBadges = UserMineOrderBadgeUiState(
                waitShipmentCount = orderBadges.waitShipmentCount,
                stockCount = orderBadges.stockCount,
                deliveryingCount = orderBadges.deliveryingCount,
                waitDeliveryCount = orderBadges.waitDeliveryCount
            ),
            storeService = UserMineStoreServiceUiState(
                visible = storeService.visible,
                storeManagerVisible = storeService.storeManagerVisible,
                productSupplementVisible = storeService.productSupplementVisible,
                branchManagerVisible = storeService.branchManagerVisible,
                bossManagerVisible = storeService.bossManagerVisible,
                supervisorManagerVisible = storeService.supervisorManagerVisible
            ),
            smartDeviceFloor = smartDeviceFloor.toUiState(),
            watchHistory = watchHistory.map { item -> item.toUiState() },
            wechatOperationInProgress = pendingWechatRequest != null
        )
    }

    private fun UserMineContent.toUiState(): UserMineContentUiState {
        return UserMineContentUiState(
            title = title,
            desc = desc,
            badge = badge,
            coverUrl = coverUrl,
            target = target
        )
    }

    private fun UserMineSmartDeviceFloor.toUiState(): UserMineSmartDeviceFloorUiState {
        return UserMineSmartDeviceFloorUiState(
            visible = visible,
            title = title,
            items = devices.map { item -> item.toUiState() }
        )
    }

    private fun UserMineSmartDevice.toUiState(): UserMineSmartDeviceUiState {
        return UserMineSmartDeviceUiState(
            productId = productId,
            deviceType = deviceType,
            displayName = displayName,
            iconUrl = iconUrl,
            comingSoon = comingSoon,
            comingSoonText = comingSoonText,
            clickToast = clickToast,
            clickable = clickable,
            bindingState = bindingState,
            bound = bound
        )
    }

    /**
     * Null and blank strings both fall back to defaultValue.
     */
    private fun String?.orBlankDefault(defaultValue: String): String {
        return this?.takeIf { it.isNotBlank() } ?: defaultValue
    }

    private fun UserMineStoreServiceEntry.fixedWebTitle(): UserMineWebTitle? {
        return when (this) {
            UserMineStoreServiceEntry.SUPERVISOR_MANAGER -> UserMineWebTitle.SUPERVISOR_MANAGER
            UserMineStoreServiceEntry.STORE_MANAGER,
            UserMineStoreServiceEntry.PRODUCT_SUPPLEMENT,
            UserMineStoreServiceEntry.BRANCH_MANAGER,
            UserMineStoreServiceEntry.BOSS_MANAGER -> null
        }
    }


    /**
     * Passed on to refreshOverview. A manual refresh and a blank store-search result use
     * FORCE_REMOTE, a resume uses ADOPT_UNCLAIMED_REMOTE, and a tenant change uses REUSE_TRUSTED.
     */
    internal enum class ProfileLoadMode {
        FORCE_REMOTE,
        REUSE_TRUSTED,
        ADOPT_UNCLAIMED_REMOTE
    }
    private companion object {
        private const val APPLY_STORE_PATH = "/pages/mine/applyStore/applyStore"
        private const val APP_ID_PREFIX = "ID\uff1a"
        private const val DEFAULT_EMPTY_TEXT = "---"
        private const val MESSAGE_APP_ID_UNAVAILABLE = "APP ID \u6682\u4e0d\u53ef\u590d\u5236"
        private const val MESSAGE_CHECK_UPDATE_FAILED = "\u68c0\u67e5\u66f4\u65b0\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
        private const val MESSAGE_COMPLAINT_HOTLINE_UNAVAILABLE = "\u5e73\u53f0\u6295\u8bc9\u70ed\u7ebf\u6682\u4e0d\u53ef\u7528"
        private const val MESSAGE_CONTENT_UNAVAILABLE = "\u5185\u5bb9\u6682\u4e0d\u53ef\u6253\u5f00"
        private const val MESSAGE_COUPON_UNAVAILABLE = "\u4f18\u60e0\u5238\u6682\u4e0d\u53ef\u6253\u5f00"
        private const val MESSAGE_FEATURE_PENDING = "\u529f\u80fd\u5f85\u63a5\u5165"
        private const val MESSAGE_INTEGRAL_UNAVAILABLE = "\u6211\u7684\u79ef\u5206\u6682\u4e0d\u53ef\u6253\u5f00"
        private const val MESSAGE_ORDER_CODE_STORE_UNAVAILABLE = "\u60a8\u8fd8\u672a\u7ed1\u5b9a\u95e8\u5e97\uff0c\u65e0\u6cd5\u751f\u6210\u65f6\u957f\u7801"
        private const val MESSAGE_ORDER_CODE_TENANT_INFO_UNAVAILABLE = "\u5f53\u524d\u54c1\u724c\u4fe1\u606f\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
        private const val MESSAGE_ORDER_CODE_TENANT_SWITCHED = "\u54c1\u724c\u5df2\u5207\u6362\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6\u63d0\u8d27\u7801"
        private const val MESSAGE_ORDER_CODE_USER_UNAVAILABLE = "\u7528\u6237\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
        private const val MESSAGE_ORDER_ENTRY_UNAVAILABLE = "\u8ba2\u5355\u6682\u4e0d\u53ef\u6253\u5f00"
        private const val MESSAGE_SCAN_BIND_FAILED = "\u7ed1\u5b9a\u95e8\u5e97\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
        private const val MESSAGE_SCAN_BUSINESS_OPEN_FAILED = "\u626b\u7801\u4e1a\u52a1\u6682\u4e0d\u53ef\u6253\u5f00"
        private const val MESSAGE_SCAN_BUSINESS_PERMISSION_DENIED = "\u6682\u65e0\u6743\u9650\u5904\u7406\u8be5\u4e8c\u7ef4\u7801"
        private const val MESSAGE_SCAN_EMPTY = "\u4e8c\u7ef4\u7801\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a"
        private const val MESSAGE_SCAN_FORMAT_INVALID = "\u4e8c\u7ef4\u7801\u5185\u5bb9\u683c\u5f0f\u4e0d\u6b63\u786e"
        private const val MESSAGE_SCAN_TENANT_AUTH_FAILED = "\u79df\u6237\u6388\u6743\u5931\u8d25"
        private const val MESSAGE_SCAN_TENANT_INFO_FAILED = "\u626b\u7801\u83b7\u53d6\u79df\u6237\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5"
        private const val MESSAGE_SCAN_TENANT_SWITCH_FAILED = "\u5207\u6362\u76f4\u64ad\u95f4\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
        private const val MESSAGE_SMART_DEVICE_UNAVAILABLE = "\u8bbe\u5907\u6682\u4e0d\u53ef\u7528"
        private const val MESSAGE_STORE_SEARCH_TENANT_UNAVAILABLE = "\u8bf7\u5148\u626b\u7801\u7ed1\u5b9a\u76f4\u64ad\u95f4\uff0c\u518d\u641c\u7d22\u95e8\u5e97"
        private const val MESSAGE_STORE_SERVICE_UNAVAILABLE = "\u95e8\u5e97\u670d\u52a1\u6682\u4e0d\u53ef\u6253\u5f00"
        private const val MESSAGE_WELFARE_MALL_UNAVAILABLE = "\u798f\u5229\u5546\u57ce\u6682\u4e0d\u53ef\u6253\u5f00"
        /**
         * 120000 ms is 2 minutes. This is how long an auth request may wait for a result before it
         * is failed.
         */
        private const val WECHAT_AUTH_TIMEOUT_MILLIS = 120000L
        private const val WELFARE_MALL_PATH = "/pages/mine/welfareBrokerCity"
    }
}
