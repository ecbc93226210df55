package com.brivelix.user.impl.model.domain

import com.brivelix.iot.api.IotDeviceCapability

/**
 * 我的页 IoT 设备楼层使用的单个卡片展示模型。
 */
data class UserMineSmartDevice(
    val productId: String?,
    val deviceType: String?,
    val displayName: String,
    val iconUrl: String?,
    val comingSoon: Boolean,
    val comingSoonText: String,
    val clickToast: String?,
    val clickable: Boolean,
    val bindingState: IotDeviceCapability.DeviceBindingState,
    val bound: Boolean
)
