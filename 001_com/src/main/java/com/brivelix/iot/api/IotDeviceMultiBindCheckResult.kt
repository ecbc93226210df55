/*
 * Result of checkMultiBind, with an optional reason code and text.
 */
package com.brivelix.iot.api

data class IotDeviceMultiBindCheckResult(
    val allowBind: Boolean,
    val allowMultiUser: Boolean,
    val boundUserCount: Int,
    val reasonCode: String?,
    val reasonText: String?,
)
