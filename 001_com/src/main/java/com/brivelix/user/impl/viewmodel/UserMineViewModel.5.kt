package com.brivelix.user.impl.viewmodel

import androidx.lifecycle.viewModelScope
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.user.impl.model.domain.UserMineScannedTenantConfirm
import com.brivelix.user.impl.model.domain.UserMineTenantQrCode
import com.brivelix.user.impl.model.ui.UserMineEffect
import com.brivelix.user.impl.repository.UserMineRemoteRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

// Scan-handling flows that confirm a scanned tenant QR code and bind the scanned store.
internal class UserMineViewModel : CommonViewModel() {
    private val repository = UserMineRemoteRepository()
    /**
     * Buffered, so send does not wait for a collector until the buffer fills.
     */
    private val mutableEffects = Channel<UserMineEffect>(Channel.BUFFERED)

    private fun showScannedTenantConfirm(qrCode: UserMineTenantQrCode) {
        viewModelScope.launch {
            try {
                mutableEffects.send(UserMineEffect.ShowScanHandling)
                val tenantInfo = repository.loadScannedTenantInfo(qrCode)
                val currentTenantName = currentTenantName()
                val confirm = UserMineScannedTenantConfirm(tenantInfo, currentTenantName)
                mutableEffects.send(UserMineEffect.ConfirmScannedTenant(confirm))
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope stops the coroutine instead of being
                // shown to the user as a failure message.
                throw e
            } catch (e: Exception) {
                // A null or blank exception message falls back to the fixed text.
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
                // The store is bound only after prepareScannedTenant returns true; on false
                // nothing is bound.
                if (!prepareScannedTenant(qrCode)) {
                    mutableEffects.send(
                        UserMineEffect.ShowMessage("切换直播间失败，请稍后重试")
                    )
                    return@launch
                }
                val response = repository.bindStore(qrCode.storeId)
                // Only code 0 counts as success. The local binding is applied before the reload
                // and the home notification, and ShowScanHandled comes last.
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
                // Rethrown so that cancellation ends the coroutine rather than reaching the
                // generic error message below.
                throw e
            } catch (e: Exception) {
                mutableEffects.send(
                    UserMineEffect.ShowMessage(e.message?.takeIf { it.isNotBlank() } ?: "绑定门店失败，请稍后重试")
                )
            }
        }
    }

}
