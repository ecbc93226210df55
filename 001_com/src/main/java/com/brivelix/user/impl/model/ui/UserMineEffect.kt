/*
 * Enumerates the one-off effects of the UserMine UI model as a sealed set: payload-free cases are
 * data objects, and the rest are data classes carrying the URL, identifier or state they need.
 * Because the interface is sealed, a when over UserMineEffect can be exhaustive, so adding a
 * subtype breaks every such when that has no else branch.
 */
package com.brivelix.user.impl.model.ui

import com.brivelix.common.appupdate.AppUpdateInfo
import com.brivelix.user.impl.model.domain.UserMineContentTarget
import com.brivelix.user.impl.model.domain.UserMineScannedTenantConfirm

internal sealed interface UserMineEffect {
    data object OpenSettings : UserMineEffect

    data object ShowStoreSearch : UserMineEffect

    data object OpenSwitchTenant : UserMineEffect

    data object OpenEditProfile : UserMineEffect

    data object OpenCollection : UserMineEffect

    data object OpenProductSupplement : UserMineEffect

    data object OpenReservation : UserMineEffect

    data object OpenCustomerService : UserMineEffect

    data object OpenBrowserHistory : UserMineEffect

    data object OpenScan : UserMineEffect

    /**
     * fixedTitle defaults to null, so callers pass only the url unless they supply a title.
     */
    data class OpenStoreService(
        val url: String,
        val fixedTitle: UserMineWebTitle? = null
    ) : UserMineEffect

    data class OpenContentDetail(
        val target: UserMineContentTarget
    ) : UserMineEffect

    data class OpenSmartDevice(
        val device: UserMineSmartDeviceUiState
    ) : UserMineEffect

    data class OpenOrderEntry(
        val url: String
    ) : UserMineEffect

    data class OpenIntegral(
        val url: String
    ) : UserMineEffect

    data class OpenWelfareMall(
        val url: String
    ) : UserMineEffect

    data class OpenCoupon(
        val url: String
    ) : UserMineEffect

    /**
     * userId is always required, while storeId may be null.
     */
    data class ShowOrderCode(
        val code: UserMineOrderCode,
        val userId: Long,
        val storeId: String?
    ) : UserMineEffect

    /**
     * applyStoreUrl is nullable, so this effect can be emitted with the live room state alone.
     */
    data class ShowLiveCustomerService(
        val liveRoom: UserMineLiveRoomUiState,
        val applyStoreUrl: String?
    ) : UserMineEffect

    data object ShowNoNewVersion : UserMineEffect

    data class ShowUpdateDialog(
        val updateInfo: AppUpdateInfo
    ) : UserMineEffect

    /**
     * ShowRefreshSuccess and ShowRefreshFailure are a payload-free pair, and each refresh outcome
     * is expressed by choosing one of them.
     */
    data object ShowRefreshSuccess : UserMineEffect

    data object ShowRefreshFailure : UserMineEffect

    data class ConfirmScannedTenant(
        val confirmInfo: UserMineScannedTenantConfirm
    ) : UserMineEffect

    data object ShowScanHandling : UserMineEffect

    data object ShowScanTenantSwitched : UserMineEffect

    data object ShowScanHandled : UserMineEffect

    data class OpenScannedBusinessCode(
        val url: String
    ) : UserMineEffect

    data class ShowWechatBindPrompt(
        val centerUserId: Long
    ) : UserMineEffect

    /**
     * messageResId is always required, while warning defaults to false and message to null.
     */
    data class ShowWechatMessage(
        val messageResId: Int,
        val warning: Boolean = false,
        val message: String? = null
    ) : UserMineEffect

    data class CopyAppId(
        val appId: String
    ) : UserMineEffect

    data class DialComplaintHotline(
        val phone: String
    ) : UserMineEffect

    data class ShowMessage(
        val message: String
    ) : UserMineEffect
}
