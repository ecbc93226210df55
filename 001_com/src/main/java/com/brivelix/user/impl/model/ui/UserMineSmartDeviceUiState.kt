/*
 * Immutable UI model for one smart device entry, holding display fields, coming-soon text, the
 * click toast and clickability, and the binding state.
 */
package com.brivelix.user.impl.model.ui

import com.brivelix.iot.api.IotDeviceCapability

internal data class UserMineSmartDeviceUiState(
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
