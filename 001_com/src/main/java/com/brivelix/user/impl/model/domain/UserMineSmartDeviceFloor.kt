package com.brivelix.user.impl.model.domain

/**
 * 我的页智能设备楼层的页面展示模型。
 */
data class UserMineSmartDeviceFloor(
    val visible: Boolean,
    val title: String,
    val devices: List<UserMineSmartDevice>
)
