package com.brivelix.user.impl.viewmodel

import androidx.lifecycle.viewModelScope
import com.brivelix.aster.runtime.Aster
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.home.api.HomeRefreshCapability
import com.brivelix.home.api.HomeRefreshReason
import com.brivelix.user.impl.model.domain.UserMineTenantQrCode
import com.brivelix.user.impl.model.ui.UserMineEffect
import com.brivelix.user.impl.model.ui.UserMineUiState
import com.brivelix.user.impl.repository.UserMineRemoteRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UserMineViewModel : CommonViewModel() {
    private val repository = UserMineRemoteRepository()

    private val mutableUiState = MutableStateFlow(UserMineUiState())
    private val mutableEffects = Channel<UserMineEffect>(Channel.BUFFERED)

    private companion object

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
        // With no current tenant the id is null, so authorization runs.
        if (currentTenantId != qrCode.tenantId) {
            val response = repository.authorizeTenant(
                tenantId = qrCode.tenantId,
                storeId = qrCode.storeId,
            )
            // A nonzero code throws, and the caller shows this message to the user.
            if (response.code != 0) {
                throw IllegalStateException(response.message ?: "租户授权失败")
            }
            // Runs after authorization and before the switch.
            tenantCapability.refresh()
            if (!tenantCapability.switchTenant(qrCode.tenantId)) {
                return false
            }
        }
        // Runs even when already on the scanned tenant; a missing auth capability counts as
        // failure.
        return authCapability()?.prepareCurrentTenantAuth() == true
    }

    internal fun handleStoreSearchBound(storeId: String, storeName: String) {
        // A blank id skips binding and refreshes the whole page, tenant included.
        if (storeId.isBlank()) {
            refresh(showIndicator = false, refreshTenant = true, showResult = false)
            return
        }
        applyStoreSearchBinding(storeId, storeName)
        viewModelScope.launch {
            try {
                reloadMineAfterStoreSearchBinding()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // A failed reload only clears the indicator and shows no message.
                mutableUiState.update { it.copy(isRefreshing = false) }
            } finally {
                // Home is told the store changed whether the reload succeeded, failed or was
                // cancelled.
                notifyHomeStoreChanged()
            }
        }
    }

    private fun notifyHomeStoreChanged() {
        // Errors from resolving or calling the home capability are swallowed, so nothing escapes
        // the finally block above.
        runCatching {
            Aster.resolve(HomeRefreshCapability::class.java)
                ?.requestRefresh(HomeRefreshReason.STORE_CHANGED)
        }
    }

}
