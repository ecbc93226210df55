package com.brivelix.user.impl.viewmodel

import androidx.lifecycle.viewModelScope
import com.brivelix.common.config.AppConfigManager
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.user.impl.model.ui.UserMineContentUiState
import com.brivelix.user.impl.model.ui.UserMineEffect
import com.brivelix.user.impl.model.ui.UserMineLiveAssetEntry
import com.brivelix.user.impl.model.ui.UserMineOrderCode
import com.brivelix.user.impl.model.ui.UserMineOrderEntry
import com.brivelix.user.impl.model.ui.UserMineStoreServiceEntry
import com.brivelix.user.impl.model.ui.UserMineUiState
import com.brivelix.user.impl.repository.UserMineRemoteRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

// This file shows part of the class UserMineViewModel: the handlers that open pages,
// dial the hotline, copy the app id and show the pickup order code.
// Used here, declared in other parts:
//   private fun currentTenant(): ITenantOverview?
//   private fun emitEffect(effect: UserMineEffect)
//   private fun String?.orBlankDefault(defaultValue: String): String
//   private fun UserMineStoreServiceEntry.fixedWebTitle(): UserMineWebTitle
class UserMineViewModel() : CommonViewModel() {
    private val repository = UserMineRemoteRepository()
    private val mutableUiState = MutableStateFlow(UserMineUiState())
    private var orderCodeJob: Job? = null

    /** 拨打平台投诉热线 */
    private fun dialComplaintHotline() {
        // A missing config section or a blank number shows a message instead of dialling.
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
        // The text after the full-width colon is used, so "ID：12345" gives "12345". Text without
        // that colon gives "" and is rejected below.
        val appId = mutableUiState.value.profile.appIdText
            .substringAfter("ID：", "")
            .trim()
        // "---" is treated as a placeholder, not as a real id.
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
        // && binds tighter than ||, so any one usable phone, or a non-null apply path, selects the
        // live-room sheet.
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
        if (target == null) {
            emitPending("内容暂不可打开")
            return
        }
        emitEffect(UserMineEffect.OpenContentDetail(target))
    }

    /** 打开设备入口 */
    private fun openSmartDevice(index: Int) {
        val item = mutableUiState.value.smartDeviceFloor.items.getOrNull(index)
        if (item == null) {
            emitPending("设备暂不可用")
            return
        }
        // The toast falls back from clickToast to comingSoonText to a fixed text when each one is
        // blank.
        if (item.comingSoon || !item.clickable) {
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
        if (entry.nativePage) {
            emitEffect(UserMineEffect.OpenProductSupplement)
            return
        }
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
     * A null normalized path shows unavailableMessage, and effectFactory is not called.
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
        // The pickup code reloads the tenant identity first; other codes use the user and store
        // already in the UI state.
        if (code == UserMineOrderCode.PICKUP) {
            openPickupCodeWithLatestTenantUser()
            return
        }
        showOrderCode(code)
    }

    private fun openPickupCodeWithLatestTenantUser() {
        // Only one pickup lookup runs at a time; taps while a lookup is active are ignored.
        if (orderCodeJob?.isActive == true) {
            return
        }

        orderCodeJob = viewModelScope.launch {
            // Captured so the finally block clears orderCodeJob only while the field still points
            // at this coroutine and not at a later one.
            val currentJob = coroutineContext[Job] ?: return@launch
            onBusinessStart()
            // onBusinessStart is paired with exactly one onBusinessCompletion. The flag stops the
            // finally block from calling it a second time after the success path already has.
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
                // Completion is signalled before the code is shown, so the busy state has ended by
                // the time the effect is emitted.
                onBusinessCompletion()
                businessCompleted = true
                showOrderCode(UserMineOrderCode.PICKUP)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // A non-blank exception message is shown as is; a null or blank one falls back to
                // the generic text.
                emitPending(
                    error.message
                        ?.takeIf(String::isNotBlank)
                        ?: "用户信息获取失败，请稍后重试",
                )
            } finally {
                if (!businessCompleted) {
                    onBusinessCompletion()
                }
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
        // Only a positive number counts as a bound store: "42" stays "42", while "0", "-3", "abc"
        // and null all become null.
        val storeId = state.liveRoom.storeId
            ?.toLongOrNull()
            ?.takeIf { it > 0L }
            ?.toString()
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
}
