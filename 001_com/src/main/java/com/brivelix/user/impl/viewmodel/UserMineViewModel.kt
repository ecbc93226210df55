package com.brivelix.user.impl.viewmodel

import androidx.lifecycle.viewModelScope
import com.brivelix.common.appupdate.AppUpdateManager
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.common.wechat.CommonWechat
import com.brivelix.user.impl.R
import com.brivelix.user.impl.model.ui.UserMineAction
import com.brivelix.user.impl.model.ui.UserMineEffect
import com.brivelix.user.impl.model.ui.UserMineLiveAssetEntry
import com.brivelix.user.impl.model.ui.UserMineUiState
import com.brivelix.user.impl.repository.UserMineRemoteRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class UserMineViewModel : CommonViewModel() {
    private val repository = UserMineRemoteRepository()

    private val mutableUiState = MutableStateFlow(UserMineUiState())
    val uiState: StateFlow<UserMineUiState> = mutableUiState.asStateFlow()

    private val mutableUserDataRequestCompletionVersion = MutableStateFlow(0L)

    /** 用户数据请求完成版本号。 */
    internal val userDataRequestCompletionVersion: StateFlow<Long> =
        mutableUserDataRequestCompletionVersion.asStateFlow()

    /**
     * receiveAsFlow hands each effect to one collector only and does not replay it. The buffer
     * holds effects sent while no collector is active.
     */
    private val mutableEffects = Channel<UserMineEffect>(Channel.BUFFERED)
    private val overviewLoadGate = OverviewLoadGate()
    internal val effects: Flow<UserMineEffect> = mutableEffects.receiveAsFlow()

    private var updateCheckJob: Job? = null
    private var refreshJob: Job? = null
    private var watchHistoryRefreshJob: Job? = null
    private var orderCodeJob: Job? = null
    private var suppressNextWechatBindPromptCenterUserId: Long? = null
    private var wechatSubmissionJob: Job? = null
    private var pendingWechatRequest: PendingWechatRequest? = null
    private var pendingWechatResult: CommonWechat.AuthResult? = null
    private var wechatPageResumed = false
    private var wechatAuthTimeoutJob: Job? = null

    init {
        viewModelScope.launch {
            CommonWechat.authResults.collect { result ->
                handleWechatAuthResult(result)
            }
        }
        viewModelScope.launch {
            // Without an auth capability nothing is collected, so login changes never reach this
            // model.
            authCapability()?.loginState()?.collect { loginState ->
                handleLoginStateChanged(loginState)
            }
        }
        viewModelScope.launch {
            // Only a banner-flagged update for a logged-in user starts a check. The check is
            // silent, so no "no update" message appears.
            AppUpdateManager.latestUpdateInfo.collect { latest ->
                if (latest == null || !latest.showUpdateBanner) return@collect
                val auth = authCapability() ?: return@collect
                if (auth.snapshot().isLoggedIn) {
                    checkUpdate(showNoUpdate = false)
                }
            }
        }
    }

    fun onAction(action: UserMineAction) {
        when (action) {
            // A manual refresh clears the profile detail, the overview and the menu before
            // reloading.
            UserMineAction.Refresh -> refresh(clearProfileDetail = true, clearOverview = true, clearMenu = true)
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
            // A user-started check also reports when no update exists.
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
        // Read before the flag is set below, so a cancel is reported only on the first resume
        // after a pause, not on every later resume.
        val wasAlreadyResumed = wechatPageResumed
        wechatPageResumed = true

        // With no request in flight there is nothing to settle, so the page just reloads the
        // latest WeChat profile.
        val request = pendingWechatRequest ?: run {
            restoreLatestWechatProfile()
            return
        }
        // The account changed while the auth page was open, so the request and any held result are
        // dropped instead of being applied to another user.
        if (!isCurrentWechatAccount(request)) {
            clearWechatOperation()
            return
        }
        val result = pendingWechatResult
        if (result != null) {
            // A result that arrived while the page was not resumed waits in pendingWechatResult
            // and is handled here.
            consumePendingWechatResult()
            return
        }
        // Resuming with no result and no running submission means the user came back without
        // finishing authorization, which is treated as a cancel.
        if (!wasAlreadyResumed && wechatSubmissionJob?.isActive != true) {
            clearWechatOperation()
            showWechatMessage(R.string.user_mine_profile_wechat_cancelled)
        }
    }

    /**
     * Resets the flag so the next onWechatResumed counts as a first resume again.
     */
    internal fun onWechatPaused() {
        wechatPageResumed = false
    }

    /** 记录已加载的概览上下文，上下文变化时才需要重新加载。 */
    class OverviewLoadGate {
        private var loadedContext: OverviewLoadContext? = null

        /**
         * True when nothing has been loaded yet, because loadedContext is null.
         */
        fun shouldLoad(context: OverviewLoadContext): Boolean = loadedContext != context

        fun markLoaded(context: OverviewLoadContext) {
            loadedContext = context
        }

        /**
         * Forces the next shouldLoad call to return true, even for the same context.
         */
        fun reset() {
            loadedContext = null
        }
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
         * 120000 ms is two minutes.
         */
        private const val WECHAT_AUTH_TIMEOUT_MILLIS = 120000L
        private const val WELFARE_MALL_PATH = "/pages/mine/welfareBrokerCity"
    }
}
