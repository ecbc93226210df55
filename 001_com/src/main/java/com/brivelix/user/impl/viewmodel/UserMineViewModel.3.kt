package com.brivelix.user.impl.viewmodel

import androidx.lifecycle.viewModelScope
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.common.wechat.CommonWechat
import com.brivelix.user.impl.R
import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.user.impl.model.ui.UserMineEffect
import com.brivelix.user.impl.model.ui.UserMineUiState
import com.brivelix.user.impl.repository.UserMineRemoteRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// This file is one excerpt of UserMineViewModel: it holds the WeChat sign-in and
// profile-refresh handling. The members used here but declared in other excerpts are:
//   private fun refresh(showIndicator: Boolean, refreshTenant: Boolean, showResult: Boolean, profileLoadMode: ProfileLoadMode)
//   private fun authCapability(): AuthCapability?
//   private fun emitEffect(effect: UserMineEffect)
//   class PendingWechatRequest (with bound, profileUserId and centerUserId)
class UserMineViewModel : CommonViewModel() {

    private var pendingWechatRequest: PendingWechatRequest? = null
    private var pendingWechatResult: CommonWechat.AuthResult? = null
    private var refreshJob: Job? = null
    private var suppressNextWechatBindPromptCenterUserId: Long? = null
    private var wechatAuthTimeoutJob: Job? = null
    private var wechatSubmissionJob: Job? = null
    private val repository = UserMineRemoteRepository()
    private val mutableUiState = MutableStateFlow(UserMineUiState())

    private enum class ProfileLoadMode {
        FORCE_REMOTE,
        REUSE_TRUSTED,
        ADOPT_UNCLAIMED_REMOTE
    }

    private fun submitWechatCode(request: PendingWechatRequest, code: String) {
        wechatSubmissionJob = viewModelScope.launch {
            try {
                onBusinessStart()
                // Stop any running refresh first so it cannot write an older profile over the
                // WeChat result. The cancelled refresh never clears isRefreshing, so it is reset
                // here.
                refreshJob?.cancelAndJoin()
                mutableUiState.update { it.copy(isRefreshing = false) }
                if (!isCurrentWechatAccount(request)) return@launch
                // 已绑定用户只刷新展示资料，未绑定用户才调用绑定接口。
                val userInfo = if (request.bound) {
                    repository.refreshUserInfoWithWechatCode(code)
                } else {
                    repository.bindWechatWithCode(code)
                }
                // If the job was cancelled during the network call, for example by
                // clearWechatOperation, stop before touching any state.
                ensureActive()
                // Check the account again: the user may have logged out or switched accounts while
                // the call was suspended.
                if (!isCurrentWechatAccount(request)) return@launch
                // A null result is a failure only when refreshing a bound account. For a new
                // binding it still counts as success and the shown fields are kept.
                if (request.bound && userInfo == null) {
                    showWechatMessage(R.string.user_mine_profile_sync_wechat_failed, true, null)
                    return@launch
                }
                // A result for another user is rejected. A null id is not rejected.
                if (userInfo?.id?.let { it != request.profileUserId } == true) {
                    showWechatMessage(R.string.user_mine_profile_wechat_auth_failed, true, null)
                    return@launch
                }

                // 接口未返回的字段保留当前展示值。
                mutableUiState.update {
                    // A blank nickname falls back to the shown one. The avatar text is its first
                    // character, so "  Li " gives nickname "Li" and avatar text "L".
                    val nickname = userInfo?.nickname?.trim()?.takeIf { value ->
                        value.isNotEmpty()
                    } ?: it.profile.nickname
                    it.copy(
                        isRefreshing = false,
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
                // Rethrow so a cancellation is not reported as an auth failure.
                throw exception
            } catch (exception: Exception) {
                // Failures that arrive after an account change are dropped silently.
                if (!isCurrentWechatAccount(request)) return@launch
                showWechatMessage(
                    R.string.user_mine_profile_wechat_auth_failed,
                    true,
                    exception.message,
                )
            } finally {
                onBusinessCompletion()
                // Reset shared state only if no newer request has replaced this one; otherwise
                // this would wipe the newer request's state.
                if (pendingWechatRequest === request) {
                    pendingWechatRequest = null
                    pendingWechatResult = null
                    wechatSubmissionJob = null
                    updateWechatOperationState()
                }
            }
        }
    }

    private fun isCurrentWechatAccount(request: PendingWechatRequest): Boolean {
        val authCapability = authCapability() ?: return false
        return authCapability.isLoggedIn() &&
            authCapability.currentCenterUserId() == request.centerUserId &&
            mutableUiState.value.profile.userId == request.profileUserId
    }

    private fun restoreLatestWechatProfile() {
        val authCapability = authCapability() ?: return
        val userInfo = UserInfoManager.getCurrentUserInfo() ?: return
        // Apply the cached info only when the logged-in account, the cached user and the shown
        // profile all match.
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

    private fun clearWechatOperation() {
        pendingWechatRequest = null
        pendingWechatResult = null
        wechatAuthTimeoutJob?.cancel()
        wechatAuthTimeoutJob = null
        // The cancelled job's finally leaves state alone, because pendingWechatRequest is already
        // null.
        wechatSubmissionJob?.cancel()
        wechatSubmissionJob = null
        updateWechatOperationState()
    }

    private fun updateWechatOperationState() {
        mutableUiState.update { it.copy(isSubmittingWechat = pendingWechatRequest != null) }
    }

    private fun showWechatMessage(messageResId: Int, warning: Boolean = false, message: String? = null) {
        // A blank detail message is sent as null.
        val normalizedMessage = message?.takeIf(String::isNotBlank)
        emitEffect(UserMineEffect.ShowWechatMessage(messageResId, warning, normalizedMessage))
    }
}
