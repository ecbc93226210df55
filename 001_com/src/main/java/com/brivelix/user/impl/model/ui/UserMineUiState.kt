/*
 * Full mine page state, made of nested sub-states with empty defaults, plus a derived flag that
 * gates WeChat actions.
 */
package com.brivelix.user.impl.model.ui

internal data class UserMineUiState(
    val refreshing: Boolean = false,
    val profile: UserMineProfileUiState = UserMineProfileUiState(),
    val liveRoom: UserMineLiveRoomUiState = UserMineLiveRoomUiState(),
    val orderBadges: UserMineOrderBadgeUiState = UserMineOrderBadgeUiState(),
    val storeService: UserMineStoreServiceUiState = UserMineStoreServiceUiState(),
    val smartDeviceFloor: UserMineSmartDeviceFloorUiState = UserMineSmartDeviceFloorUiState(),
    val watchHistory: List<UserMineContentUiState> = emptyList(),
    val hasNewVersion: Boolean = false,
    val wechatOperationInProgress: Boolean = false
) {
    /**
     * Enabled only when the profile has a user ID and neither a refresh nor a WeChat operation is
     * in progress; recomputed on each read.
     */
    val wechatActionEnabled: Boolean
        get() = profile.userId != null && !refreshing && !wechatOperationInProgress
}
