package com.brivelix.user.impl.viewmodel

import androidx.lifecycle.viewModelScope
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.user.impl.data.local.UserMineWechatBindPromptStore
import com.brivelix.user.impl.model.domain.UserMineContent
import com.brivelix.user.impl.model.domain.UserMineOverview
import com.brivelix.user.impl.model.domain.UserMineProfile
import com.brivelix.user.impl.model.domain.UserMineSmartDevice
import com.brivelix.user.impl.model.domain.UserMineSmartDeviceFloor
import com.brivelix.user.impl.model.ui.UserMineContentUiState
import com.brivelix.user.impl.model.ui.UserMineEffect
import com.brivelix.user.impl.model.ui.UserMineLiveRoomUiState
import com.brivelix.user.impl.model.ui.UserMineOrderBadgeUiState
import com.brivelix.user.impl.model.ui.UserMineProfileUiState
import com.brivelix.user.impl.model.ui.UserMineSmartDeviceFloorUiState
import com.brivelix.user.impl.model.ui.UserMineSmartDeviceUiState
import com.brivelix.user.impl.model.ui.UserMineStoreServiceEntry
import com.brivelix.user.impl.model.ui.UserMineStoreServiceUiState
import com.brivelix.user.impl.model.ui.UserMineUiState
import com.brivelix.user.impl.model.ui.UserMineWebTitle
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class UserMineViewModel : CommonViewModel() {

    data class OverviewLoadContext(
        val centerUserId: Long?,
        val tenantId: String?,
        val storeId: String?
    )

    private data class PendingWechatRequest(
        val centerUserId: Long,
        val profileUserId: Long,
        val bound: Boolean,
        val state: String
    )

    /**
     * Remembers the last context whose overview was loaded, so a repeat request for the same user,
     * tenant and store can be skipped.
     */
    class OverviewLoadGate {
        private var loadedContext: OverviewLoadContext? = null

        fun shouldLoad(
            context: OverviewLoadContext
        ): Boolean {
            // Comparison is by value, since OverviewLoadContext is a data class. Before any
            // markLoaded, or after reset, this is always true.
            return loadedContext != context
        }

        fun markLoaded(
            context: OverviewLoadContext
        ) {
            loadedContext = context
        }

        /**
         * Clearing the context makes the next shouldLoad return true, even for the context that
         * was loaded before.
         */
        fun reset() {
            loadedContext = null
        }
    }

    private var pendingWechatRequest: PendingWechatRequest? = null
    private var wechatPageResumed: Boolean = false
    private var suppressNextWechatBindPromptCenterUserId: Long? = null
    private val mutableUiState = MutableStateFlow(UserMineUiState())
    private val mutableEffects = Channel<UserMineEffect>(Channel.BUFFERED)
    /**
     * Sending from a coroutine keeps the caller from suspending. The buffered channel holds
     * effects until the collector reads them.
     */
    private fun emitEffect(effect: UserMineEffect) {
        viewModelScope.launch {
            mutableEffects.send(effect)
        }
    }

    /**
     * The store write runs asynchronously, so a shouldShow check started right after this may not
     * yet see it.
     */
    internal fun markWechatBindPromptShown(centerUserId: Long) {
        viewModelScope.launch {
            UserMineWechatBindPromptStore.markShown(centerUserId)
        }
    }

    internal fun canShowWechatBindPrompt(
        centerUserId: Long
    ): Boolean {
        val state = mutableUiState.value
        // The prompt is blocked while the page is not resumed, while a WeChat request is pending,
        // when the action is disabled, or when the profile is already bound.
        if (!wechatPageResumed || pendingWechatRequest != null || !state.wechatActionEnabled || state.profile.wechatBound) {
            return false
        }
        // The profile on screen and the loaded context must both belong to the requested user, so
        // a stale profile from another user never triggers the prompt.
        if (state.profile.userId != centerUserId) {
            return false
        }
        val context = currentOverviewLoadContext() ?: return false
        return context.centerUserId == centerUserId
    }

    private fun maybeEmitWechatBindPromptWhenResumed() {
        viewModelScope.launch {
            // The bound flag is read when the coroutine runs, not when it is launched.
            maybeEmitWechatBindPrompt(
                wechatBound = mutableUiState.value.profile.wechatBound
            )
        }
    }

    private suspend fun maybeEmitWechatBindPrompt(
        wechatBound: Boolean
    ) {
        val context = currentOverviewLoadContext() ?: return
        val centerUserId = context.centerUserId ?: return
        if (!canShowWechatBindPrompt(centerUserId)) {
            return
        }
        // The suppression is spent only once every other check has passed, so it skips exactly one
        // prompt for that user and is then cleared.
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
        mutableEffects.send(
            UserMineEffect.ShowWechatBindPrompt(centerUserId = centerUserId)
        )
    }

    /**
     * For example, name "Main" and id "12" give "Main (ID: 12)".
     */
    private fun buildStoreInfo(name: String, id: String): String {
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

    private fun UserMineOverview.toUiState(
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
            wechatLoading = pendingWechatRequest != null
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
            devices = devices.map { item -> item.toUiState() }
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
     * Null, empty and whitespace-only values all fall back to the default. For example, "  " gives
     * the default, while "a" stays "a".
     */
    private fun String?.orBlankDefault(defaultValue: String): String {
        return this?.takeIf { it.isNotBlank() } ?: defaultValue
    }

    private fun UserMineStoreServiceEntry.fixedWebTitle(): UserMineWebTitle? {
        // Only the supervisor entry has a fixed title. This when lists every entry with no else
        // branch, so a new enum entry must be added here or the build fails.
        return when (this) {
            UserMineStoreServiceEntry.SUPERVISOR_MANAGER -> UserMineWebTitle.SUPERVISOR_MANAGER
            UserMineStoreServiceEntry.STORE_MANAGER,
            UserMineStoreServiceEntry.PRODUCT_SUPPLEMENT,
            UserMineStoreServiceEntry.BRANCH_MANAGER,
            UserMineStoreServiceEntry.BOSS_MANAGER -> null
        }
    }

    private companion object

    private enum class ProfileLoadMode {
        FORCE_REMOTE,
        REUSE_TRUSTED,
        ADOPT_UNCLAIMED_REMOTE
    }
}
