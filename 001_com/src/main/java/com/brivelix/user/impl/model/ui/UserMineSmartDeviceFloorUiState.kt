/*
 * Floor visibility, title and device list, hidden and empty by default.
 */
package com.brivelix.user.impl.model.ui

internal data class UserMineSmartDeviceFloorUiState(
    val visible: Boolean = false,
    val title: String = "智能设备",
    val items: List<UserMineSmartDeviceUiState> = emptyList()
)
