package com.brivelix.user.impl.viewmodel

import androidx.lifecycle.viewModelScope
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.common.wechat.CommonWechat
import com.brivelix.user.impl.R
import com.brivelix.user.impl.model.ui.UserMineUiState
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class UserMineViewModel : CommonViewModel() {
    private val mutableUiState = MutableStateFlow(UserMineUiState())

    private var pendingWechatRequest: PendingWechatRequest? = null
    private var pendingWechatResult: CommonWechat.AuthResult? = null
    private var wechatSubmissionJob: Job? = null
    private var wechatAuthTimeoutJob: Job? = null
    private var wechatPageResumed = false
    private var suppressNextWechatBindPromptCenterUserId: Long? = null

    private fun requestWechatAuth() {
        if (pendingWechatRequest != null || !mutableUiState.value.wechatActionEnabled || !wechatPageResumed) {
            return
        }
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
        updateWechatOperationState()

        // A thrown exception counts the same as a false return, so both reach the launch-failed
        // path.
        val requestStarted = runCatching { CommonWechat.requestAuth(request.state) }.getOrDefault(false)
        if (!requestStarted) {
            // Undo the prompt suppression set above, because authorization never started.
            suppressNextWechatBindPromptCenterUserId = null
            clearWechatOperation()
            showWechatMessage(R.string.user_mine_profile_wechat_launch_failed, warning = true)
            return
        }
        wechatAuthTimeoutJob = viewModelScope.launch {
            delay(WECHAT_AUTH_TIMEOUT_MS)
            // Identity check: the timeout only clears the request it was started for, and stays
            // silent once a result has arrived or a newer request has replaced it.
            if (pendingWechatRequest === request && pendingWechatResult == null) {
                clearWechatOperation()
                showWechatMessage(R.string.user_mine_profile_wechat_auth_failed, warning = true)
            }
        }
    }

    private fun consumePendingWechatResult() {
        // The result stays stored until the page is resumed and no submission is running, and is
        // then picked up here.
        if (!wechatPageResumed || wechatSubmissionJob?.isActive == true) return
        val request = pendingWechatRequest ?: return
        val result = pendingWechatResult ?: return
        // Clear the result before handling it so that it is handled only once.
        pendingWechatResult = null

        // Drop the result without a message if the account changed after the request began.
        if (!isCurrentWechatAccount(request)) {
            clearWechatOperation()
            return
        }

        // A blank code counts as missing, so a success without a code ends as a failure.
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

    private companion object {
        /**
         * Two minutes.
         */
        private const val WECHAT_AUTH_TIMEOUT_MS = 120_000L
    }
}
