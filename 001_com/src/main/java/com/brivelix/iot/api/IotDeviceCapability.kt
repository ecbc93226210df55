/*
 * Declares the device capability that supplies the data behind the “My devices” floor, answers
 * binding questions, and performs bind, unbind and settings updates. Items of the floor type
 * returned by loadMyDevicesFloor are what openDeviceEntry takes when one is clicked; a false
 * result leaves any user prompt to the caller. Every operation except openDeviceEntry is a suspend
 * function, so callers need a coroutine, while openDeviceEntry runs synchronously and needs an
 * Android Context.
 */
package com.brivelix.iot.api

import android.content.Context
import android.content.pm.PackageManager
import com.brivelix.aster.runtime.Capability
import java.io.IOException

interface IotDeviceCapability : Capability {
    /**
     * 「我的设备」楼层数据。
     */
    @Throws(PackageManager.NameNotFoundException::class, IOException::class)
    suspend fun loadMyDevicesFloor(): MyDevicesFloor

    /**
     * Keyed only by productId, while checkMultiBind can also narrow the check by device id or MAC
     * address.
     */
    suspend fun isMultiUserEnabled(productId: String): Boolean

    /**
     * 更新设备配置（昵称/单位等）。
     */
    suspend fun updateDeviceSettings(request: IotDeviceSettings): Boolean

    /**
     * 多人共享/多用户绑定检测接口。
     */
    @Throws(IOException::class)
    suspend fun checkMultiBind(request: IotDeviceMultiBindCheck): IotDeviceMultiBindCheckResult

    /**
     * 绑定设备。
     */
    @Throws(IOException::class)
    suspend fun bindDevice(request: IotDeviceBind): IotDeviceBindResult

    /**
     * 解绑设备（按 bindingId）。
     */
    suspend fun unbindDevice(bindingId: Long): Boolean

    /**
     * 已绑定设备信息。
     */
    data class BoundDevice(
        val bindingId: Long,
        val deviceId: String,
        val mac: String,
        val productId: String,
        val productName: String?,
        val deviceType: String?,
        val nickname: String?,
        val unit: String?,
    )

    /**
     * 查找指定 productId 的绑定设备。
     *
     * @param productId 设备产品ID（例如 body_fat_scale_v1）
     * @return 命中则返回 BoundDevice；未命中返回 null
     */
    suspend fun findBoundDevice(productId: String, deviceType: String? = null): BoundDevice?

    enum class DeviceBindingState {
        /** 已绑定 */
        BOUND,
        /** 未绑定 */
        UNBOUND,
        /** 无法判断 */
        UNKNOWN,
    }

    /**
     * The visible flag is kept apart from items, so a hidden floor and an empty item list are
     * distinct states.
     */
    data class MyDevicesFloor(
        val visible: Boolean,
        val title: String?,
        val items: List<MyDevicesFloorItem>,
    )

    /**
     * bindingState can be UNKNOWN, which the plain bound Boolean cannot express, so both fields
     * are carried.
     */
    data class MyDevicesFloorItem(
        val productId: String?,
        val deviceType: String?,
        val displayName: String?,
        val iconUrl: String?,
        val iconText: String?,
        val iconBgColor: String?,
        val iconColor: String?,
        val comingSoon: Boolean,
        val comingSoonText: String?,
        val clickToast: String?,
        val bindingState: DeviceBindingState,
        val bound: Boolean,
        val clickable: Boolean,
    )

    /**
     * 点击“我的设备”楼层项后的统一路由入口。
     *
     * @return true 表示已触发跳转；false 表示不满足跳转条件，由调用方决定提示。
     */
    fun openDeviceEntry(context: Context, item: MyDevicesFloorItem): Boolean
}
