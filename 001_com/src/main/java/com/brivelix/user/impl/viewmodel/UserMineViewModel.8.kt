package com.brivelix.user.impl.viewmodel

import androidx.lifecycle.viewModelScope
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.common.appupdate.AppUpdateManager
import com.brivelix.common.appupdate.AppUpdateScene
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.user.impl.model.domain.UserMineOverview
import com.brivelix.user.impl.model.domain.UserMineTenantQrCode
import com.brivelix.user.impl.model.ui.UserMineEffect
import com.brivelix.user.impl.model.ui.UserMineUiState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class UserMineViewModel : CommonViewModel() {

    private val _uiState = MutableStateFlow(UserMineUiState())
    private val _userDataRequestCompletionVersion = MutableStateFlow(0L)
    private val _effects = Channel<UserMineEffect>(Channel.BUFFERED)

    // The completion version is bumped when the loader finished or failed, but not when it was cancelled.
    private suspend fun loadOverviewForDirectReload(loader: suspend () -> UserMineOverview): UserMineOverview {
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
                // A counter rather than a flag, so every completion is observable even when the
                // loaded overview is unchanged.
                _userDataRequestCompletionVersion.value += 1
            }
        }
    }

    private fun applyScannedStoreBinding(qrCode: UserMineTenantQrCode) {
        _uiState.update { current ->
            val currentLiveRoom = current.liveRoom
            // Existing room name and logo win; the QR code only fills in blanks.
            current.copy(
                liveRoom = currentLiveRoom.copy(
                    isBound = true,
                    name = currentLiveRoom.name.ifBlank { qrCode.displayTenantName },
                    logoUrl = currentLiveRoom.logoUrl ?: qrCode.tenantLogo,
                    storeId = qrCode.storeId,
                    ownerNameText = buildStoreInfo(
                        currentLiveRoom.name.ifBlank { qrCode.displayTenantName },
                        qrCode.storeId
                    )
                )
            )
        }
    }

    private fun applyStoreSearchBinding(storeId: String, storeName: String) {
        _uiState.update { current ->
            val currentLiveRoom = current.liveRoom
            // Each name fills the other's blank: a blank room name with storeName "A" gives "A"
            // for both.
            val liveRoomName = currentLiveRoom.name.ifBlank { storeName }
            val resolvedStoreName = storeName.ifBlank { liveRoomName }
            current.copy(
                liveRoom = currentLiveRoom.copy(
                    isBound = true,
                    storeId = storeId,
                    name = liveRoomName,
                    ownerNameText = buildStoreInfo(resolvedStoreName, storeId)
                )
            )
        }
    }

    private companion object {
    }

    private var updateCheckJob: Job? = null

    private suspend fun currentTenantName(): String? {
        val capability = tenantCapability() ?: return null
        // The detail name is preferred, and a blank name counts as missing.
        return capability.currentTenantDetail()?.readName()?.takeIf(String::isNotBlank)
            ?: capability.currentTenant()?.readName()?.takeIf(String::isNotBlank)
    }

    private fun currentTenant() = tenantCapability()?.currentTenant()

    /**
     * A failed resolve yields null rather than throwing.
     */
    private fun tenantCapability() = runCatching { Aster.resolve(TenantCapability::class.java) }.getOrNull()

    private fun authCapability() = runCatching { Aster.resolve(AuthCapability::class.java) }.getOrNull()

    internal fun currentOverviewLoadContext(): OverviewLoadContext? {
        val authCapability = authCapability() ?: return null
        // Null when logged out; tenant and store ids may still be null when logged in.
        if (!authCapability.isLoggedIn()) return null
        val tenant = currentTenant()
        return OverviewLoadContext(
            authCapability.currentCenterUserId(),
            tenant?.readTenantId(),
            tenant?.readStoreId()
        )
    }

    private fun checkUpdate(showNoUpdate: Boolean) {
        // At most one check runs at a time; a call made while one is active is dropped, even one
        // with showNoUpdate set.
        if (updateCheckJob?.isActive == true) return
        updateCheckJob = viewModelScope.launch {
            // Captured for the identity check in finally.
            val self = coroutineContext[Job] ?: return@launch
            try {
                val info = AppUpdateManager.check(AppUpdateScene.SETTING)
                _uiState.update { it.copy(updateBadgeVisible = info.shouldShowUpdate()) }
                if (info.shouldShowUpdate()) {
                    _effects.send(UserMineEffect.ShowUpdateDialog(info))
                } else if (showNoUpdate) {
                    _effects.send(UserMineEffect.ShowNoNewVersion)
                }
            } catch (e: CancellationException) {
                // Rethrown so cancellation ends the coroutine instead of being reported as a
                // failed check.
                throw e
            } catch (e: Exception) {
                // Failures stay silent unless the caller asked to hear about no update; a null or
                // blank message falls back to fixed text.
                if (showNoUpdate) {
                    _effects.send(UserMineEffect.ShowMessage(e.message?.ifBlank { "检查更新失败，请稍后重试" } ?: "检查更新失败，请稍后重试"))
                }
            } finally {
                // Clear the field only if it still holds this job, so a finishing older job never
                // drops the reference to a newer check.
                if (updateCheckJob === self) updateCheckJob = null
            }
        }
    }
}
