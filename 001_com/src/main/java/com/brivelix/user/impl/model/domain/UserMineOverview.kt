/*
 * Read-only value that groups one profile, live room, order badge set, store service and
 * smart-device floor with lists of tenants and watched content.
 */
package com.brivelix.user.impl.model.domain

data class UserMineOverview(
    val profile: UserMineProfile,
    val liveRoom: UserMineLiveRoom,
    val orderBadges: UserMineOrderBadges,
    val storeService: UserMineStoreService,
    val tenants: List<UserMineTenant>,
    val smartDeviceFloor: UserMineSmartDeviceFloor,
    val watchHistory: List<UserMineContent>,
)
