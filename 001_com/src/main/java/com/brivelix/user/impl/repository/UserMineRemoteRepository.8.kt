package com.brivelix.user.impl.repository

import com.brivelix.iot.api.IotDeviceCapability
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.user.impl.data.remote.UserMineRemoteDataSource
import com.brivelix.user.impl.model.domain.UserMineContentPage
import com.brivelix.user.impl.model.domain.UserMineContentTargetType
import com.brivelix.user.impl.model.domain.UserMineOrderBadges
import com.brivelix.user.impl.model.domain.UserMineSmartDevice
import com.brivelix.user.impl.model.domain.UserMineSmartDeviceFloor
import com.brivelix.user.impl.model.transmit.resp.UserMineOrderCountResp

class UserMineRemoteRepository(
    private val remoteDataSource: UserMineRemoteDataSource,
    private val iotDeviceCapabilityProvider: () -> IotDeviceCapability?,
) : UserMineRepository {

    override suspend fun loadWatchHistoryPage(
        type: UserMineContentTargetType?,
        page: Int,
        pageSize: Int,
    ): UserMineContentPage {
        // Any failure from the loaders is logged at WARN and turned into an empty page with
        // hasMore = false, so callers stop paging instead of seeing an exception.
        return runCatching<UserMineContentPage> {
            // Pages are 1-based: a page of 0 or less becomes 1, and a page size below 1 becomes 1.
            val safePage = page.coerceAtLeast(1)
            val safePageSize = pageSize.coerceAtLeast(1)
            // A null type means all content types.
            when (type) {
                null -> loadAllWatchHistoryPage(safePage, safePageSize)
                UserMineContentTargetType.COURSE -> loadCourseWatchHistoryPage(safePage, safePageSize)
                UserMineContentTargetType.ARTICLE -> loadArticleWatchHistoryPage(safePage, safePageSize)
                UserMineContentTargetType.VIDEO -> loadVideoWatchHistoryPage(safePage, safePageSize)
            }
        }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.WARN, "UserMineRepository")
            // Publish only when some writer accepts WARN for this tag.
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, "UserMineRepository", throwable, "Load mine watch history page failed.")
            }
        }.getOrElse {
            UserMineContentPage(
                items = emptyList(),
                hasMore = false,
            )
        }
    }

    override suspend fun loadSmartDevices(): UserMineSmartDeviceFloor {
        // With no IoT capability, the floor is hidden and no device load is attempted.
        val capability = iotDeviceCapabilityProvider() ?: return emptySmartDeviceFloor()
        // A failed load is logged and falls back to the same hidden floor.
        return runCatching {
            capability.loadMyDevicesFloor().toSmartDeviceFloor()
        }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.WARN, "UserMineRepository")
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, "UserMineRepository", throwable, "Load mine smart devices failed.")
            }
        }.getOrDefault(emptySmartDeviceFloor())
    }

    private suspend fun loadOrderBadges(bound: Boolean): UserMineOrderBadges {
        // Unbound users get empty badges without a remote call.
        if (!bound) {
            return UserMineOrderBadges.EMPTY
        }
        return runCatching {
            // A null result still maps to badges, with every count at 0.
            remoteDataSource.userOrderCount().successDataOrNull().toOrderBadges()
        }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.WARN, "UserMineRepository")
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, "UserMineRepository", throwable, "Load mine order badges failed.")
            }
        }.getOrDefault(UserMineOrderBadges.EMPTY)
    }

    /**
     * Arguments are positional, so their order must match the parameter order of
     * UserMineOrderBadges.
     */
    private fun UserMineOrderCountResp?.toOrderBadges(): UserMineOrderBadges {
        return UserMineOrderBadges(
            normalizeBadgeCount(this?.waitShipmentCount),
            normalizeBadgeCount(this?.stockCount),
            normalizeBadgeCount(this?.deliveryingCount),
            normalizeBadgeCount(this?.waitDeliveryCount),
        )
    }

    /**
     * Null and negative counts both become 0, e.g. -3 -> 0.
     */
    private fun normalizeBadgeCount(count: Int?): Int {
        return (count ?: 0).coerceAtLeast(0)
    }

    private fun IotDeviceCapability.MyDevicesFloor.toSmartDeviceFloor(): UserMineSmartDeviceFloor {
        val floorTitle = title.orDefault(defaultValue = "智能设备")
        // An invisible or empty source floor stays hidden but still carries the resolved title.
        return if (!visible || items.isEmpty()) {
            UserMineSmartDeviceFloor(visible = false, title = floorTitle, items = emptyList())
        } else {
            val mappedItems = items.map { item -> item.toSmartDevice() }
            UserMineSmartDeviceFloor(
                visible = mappedItems.isNotEmpty(),
                title = floorTitle,
                items = mappedItems,
            )
        }
    }

    private fun IotDeviceCapability.MyDevicesFloorItem.toSmartDevice(): UserMineSmartDevice {
        return UserMineSmartDevice(
            productId = productId,
            deviceType = deviceType,
            displayName = displayName.orDefault(defaultValue = "智能体脂秤"),
            iconUrl = iconUrl,
            comingSoon = comingSoon,
            comingSoonText = comingSoonText.orDefault(defaultValue = "敬请期待"),
            clickToast = clickToast,
            clickable = clickable,
            bindingState = bindingState,
            bound = bound,
        )
    }

    /**
     * Uses the same default title as the mapped floor, so a hidden floor looks the same whichever
     * path built it.
     */
    private fun emptySmartDeviceFloor(): UserMineSmartDeviceFloor {
        return UserMineSmartDeviceFloor(
            visible = false,
            title = "智能设备",
            items = emptyList(),
        )
    }
}
