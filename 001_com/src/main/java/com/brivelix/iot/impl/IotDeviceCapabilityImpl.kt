/*
 * Backs the device capability: it fetches the "my devices" floor config and the user's device
 * bindings from the remote source, turns them into floor items, sends taps to scale pages, and
 * runs the bind, unbind, settings and multi-bind checks. Floor configs and bindings are cached per
 * center user ID under one lock, and callers share one in-flight Deferred per key, so concurrent
 * callers wait on a single request. Bindings also carry a generation counter, so that a bind,
 * unbind or settings save stops an older in-flight result from being cached. Every remote response
 * goes through requireSuccess, which throws IOException for a nonzero code. With no version
 * provider, initialize must run before loadMyDevicesFloor, or the version name is null and the
 * load throws.
 */
package com.brivelix.iot.impl

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.iot.api.IotDeviceBind
import com.brivelix.iot.api.IotDeviceBindResult
import com.brivelix.iot.api.IotDeviceCapability
import com.brivelix.iot.api.IotDeviceCapability.BoundDevice
import com.brivelix.iot.api.IotDeviceCapability.DeviceBindingState
import com.brivelix.iot.api.IotDeviceCapability.MyDevicesFloor
import com.brivelix.iot.api.IotDeviceCapability.MyDevicesFloorItem
import com.brivelix.iot.api.IotDeviceMultiBindCheck
import com.brivelix.iot.api.IotDeviceMultiBindCheckResult
import com.brivelix.iot.api.IotDeviceSettings
import com.brivelix.iot.impl.data.remote.IotDeviceRemoteDataSource
import com.brivelix.iot.impl.model.transmit.req.IotDeviceBindReq
import com.brivelix.iot.impl.model.transmit.req.IotDeviceMultiBindCheckReq
import com.brivelix.iot.impl.model.transmit.req.IotDeviceSettingsReq
import com.brivelix.iot.impl.model.transmit.resp.IotDeviceBindingResp
import com.brivelix.iot.impl.model.transmit.resp.IotMyDevicesFloorItemResp
import com.brivelix.iot.impl.model.transmit.resp.IotMyDevicesFloorResp
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

/**
 * 智能设备能力实现
 */
class IotDeviceCapabilityImpl private constructor(
    private val remoteDataSource: IotDeviceRemoteDataSource,
    private val authCapabilityProvider: () -> AuthCapability?,
    private val versionNameProvider: (() -> String?)?
) : IotDeviceCapability {

    /**
     * Ties the shared request to the generation that was current when it started, so the caller
     * that completes it can tell whether the cache was cleared meanwhile.
     */
    private data class DeviceBindingsInFlight(
        val centerUserId: Long,
        val generation: Long,
        val request: Deferred<List<IotDeviceBindingResp>>
    )

    /**
     * Guards all four maps and deviceBindingsGeneration; every read and write of them happens
     * inside synchronized on this object.
     */
    private val cacheLock = Any()
    /**
     * Shared requests run in this scope instead of the caller's coroutine, so one caller being
     * cancelled does not cancel the Deferred other callers await, and the SupervisorJob keeps one
     * failed request from cancelling the scope.
     */
    private val cacheScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Values are nullable so a null floor response is cached too; containsKey tells a cached null
     * apart from an absent entry. No method here removes floor entries, so a cached floor lasts as
     * long as this instance.
     */
    private val myDevicesFloorCache = LinkedHashMap<MyDevicesFloorCacheKey, IotMyDevicesFloorResp?>()
    private val deviceBindingsCache = LinkedHashMap<Long, List<IotDeviceBindingResp>>()
    private val myDevicesFloorInFlight = LinkedHashMap<MyDevicesFloorCacheKey, Deferred<IotMyDevicesFloorResp?>>()
    private val deviceBindingsInFlight = LinkedHashMap<Long, DeviceBindingsInFlight>()
    /**
     * Incremented on every clearDeviceBindingsCache call, including calls made with no logged-in
     * user.
     */
    private var deviceBindingsGeneration = 0L

    private var application: Application? = null

    constructor() : this(
        remoteDataSource = IotDeviceRemoteDataSource(),
        authCapabilityProvider = {
            kotlin.runCatching {
                // A failed resolve yields null, which currentCenterUserId treats as no user, so
                // the caches are bypassed.
                Aster.resolve(AuthCapability::class.java)
            }.getOrNull()
        },
        versionNameProvider = null
    )

    /**
     * 供测试注入依赖。
     */
    constructor(
        remoteDataSource: IotDeviceRemoteDataSource,
        authCapabilityProvider: () -> AuthCapability?,
        versionNameProvider: () -> String?,
        testConstructorMarker: Unit
    ) : this(remoteDataSource, authCapabilityProvider, versionNameProvider)

    /**
     * 注入运行期上下文。
     */
    override fun initialize(application: Application) {
        // Only needed by currentVersionName when no versionNameProvider was given.
        this.application = application
    }

    /**
     * 加载“我的设备”楼层配置。
     */
    override suspend fun loadMyDevicesFloor(): MyDevicesFloor {
        // For example, "3.12.0" compacts to "3120", which becomes part of the floor cache key and
        // the request.
        val appVersion = compactAppVersion(currentVersionName())
            ?: throw IOException("Invalid app version.")
        // A null floor response yields an untitled, hidden floor.
        val floor = loadCachedOrRemoteMyDevicesFloor(appVersion) ?: return emptyFloor()
        val devices = floor.devices.orEmpty()
        if (floor.show != true || devices.isEmpty()) {
            return emptyFloor(title = floor.floorName)
        }
        // A failed bindings load is swallowed: null bindings make every item UNKNOWN instead of
        // failing the whole floor.
        val bindings = runCatching { loadDeviceBindings() }.getOrNull()
        val deviceItems = devices.filterNotNull().map { device -> device.toFloorItem(bindings) }
        // visible is true only when at least one non-null device entry survived; the title gets
        // the same trim-and-blank-to-null rule as emptyFloor.
        return MyDevicesFloor(
            visible = deviceItems.isNotEmpty(),
            title = floor.floorName?.trim()?.takeIf { it.isNotBlank() },
            items = deviceItems
        )
    }

    /**
     * 按当前设备支持的页面能力打开设备入口。
     */
    override fun openDeviceEntry(context: Context, item: MyDevicesFloorItem): Boolean {
        // clickable is already false for coming-soon and unsupported items; the product ID is
        // rechecked because the item comes from the caller.
        if (!item.clickable) return false
        if (!isSupportedDeviceEntry(item.productId?.takeIf { it.isNotBlank() })) return false
        return when (item.bindingState) {
            DeviceBindingState.BOUND -> {
                Aster.build("/iot_scale/measure").navigate(context)
                true
            }
            DeviceBindingState.UNBOUND -> {
                Aster.build("/iot_scale/connect_prep").navigate(context)
                true
            }
            // UNKNOWN means bindings could not be loaded, so nothing is opened and false is
            // returned.
            DeviceBindingState.UNKNOWN -> false
        }
    }

    /**
     * 绑定前校验设备是否可保存。
     */
    override suspend fun checkMultiBind(request: IotDeviceMultiBindCheck): IotDeviceMultiBindCheckResult {
        // When fields are missing, allowBind defaults to true unless the response says false,
        // allowMultiUser is true only if the response says true, and boundUserCount becomes 0.
        val data = remoteDataSource.checkMultiBind(
            IotDeviceMultiBindCheckReq(
                productId = request.productId,
                deviceId = request.deviceId,
                macAddress = request.macAddress
            )
        ).requireSuccess("绑定校验失败")
        // A success code with no data is still treated as a failure.
        if (data == null) throw IOException("绑定校验失败")
        return IotDeviceMultiBindCheckResult(
            allowBind = data.allowBind != false,
            allowMultiUser = data.allowMultiUser == true,
            boundUserCount = data.boundUserCount ?: 0,
            reasonCode = data.reasonCode,
            reasonText = data.reasonText
        )
    }

    /**
     * 判断当前产品是否放开多人使用。
     */
    override suspend fun isMultiUserEnabled(productId: String): Boolean {
        val resolvedProductId = productId.trim()
        // A blank product ID returns false without a network call; a success code with null data
        // also yields false.
        if (resolvedProductId.isBlank()) return false
        return remoteDataSource.productMultiUser(resolvedProductId)
            .requireSuccess("加载多人使用开关失败")
            ?.allowMultiUser == true
    }

    /**
     * 保存设备绑定关系。
     */
    override suspend fun bindDevice(request: IotDeviceBind): IotDeviceBindResult {
        val data = remoteDataSource.bindDevice(
            IotDeviceBindReq(
                mac = request.mac,
                productId = request.productId,
                productName = request.productName,
                nickname = request.nickname,
                unit = request.unit
            )
        ).requireSuccess("绑定失败")
        if (data == null) throw IOException("绑定失败")
        // A blank device ID fails the bind even after a success code; a missing binding ID becomes
        // 0.
        val deviceId = data.deviceId?.takeIf { it.isNotBlank() } ?: throw IOException("绑定失败")
        // The cache is cleared only after the response passes validation.
        clearDeviceBindingsCache()
        return IotDeviceBindResult(
            bindingId = data.id ?: 0L,
            deviceId = deviceId,
            rewardCoins = data.rewardCoins ?: 0
        )
    }

    /**
     * 删除设备绑定关系。
     */
    override suspend fun unbindDevice(bindingId: Long): Boolean {
        // Null data counts as failure, and the cache is kept.
        val ok = remoteDataSource.unbindDevice(bindingId).requireSuccess("解绑失败") ?: false
        if (ok) clearDeviceBindingsCache()
        return ok
    }

    /**
     * 保存设备昵称和单位。
     */
    override suspend fun updateDeviceSettings(request: IotDeviceSettings): Boolean {
        val ok = remoteDataSource.updateDeviceSettings(
            request.deviceId,
            IotDeviceSettingsReq(
                nickname = request.nickname,
                unit = request.unit
            )
        ).requireSuccess("保存失败") ?: false
        // Like bind and unbind, a saved change drops the cached bindings, so findBoundDevice
        // returns the new nickname and unit.
        if (ok) clearDeviceBindingsCache()
        return ok
    }

    /**
     * 查找当前用户已绑定设备。
     */
    override suspend fun findBoundDevice(
        productId: String,
        deviceType: String?
    ): BoundDevice? {
        val resolvedProductId = productId.trim()
        val resolvedDeviceType = deviceType?.trim()?.takeIf { it.isNotBlank() }
        // Matching trims and ignores case. For body_fat_scale_v1 only the product ID counts; for
        // other products a device type match also counts. For example, a request for "kettle" with
        // type "kettle_t" matches a binding whose productId is "other" and deviceType is
        // "KETTLE_T".
        val binding = loadDeviceBindings().firstOrNull { item ->
            if (resolvedProductId.matchesDeviceValue("body_fat_scale_v1")) {
                item.productId.matchesDeviceValue(resolvedProductId)
            } else {
                item.productId.matchesDeviceValue(resolvedProductId) ||
                    item.deviceType.matchesOptionalDeviceValue(resolvedDeviceType)
            }
        } ?: return null
        val mac = binding.mac?.trim().orEmpty()
        val deviceId = binding.deviceId?.trim().orEmpty()
        // The first matching binding decides the result: if it lacks a MAC or device ID, null is
        // returned even when a later binding would qualify.
        if (mac.isBlank() || deviceId.isBlank()) return null
        return BoundDevice(
            bindingId = binding.id ?: 0L,
            deviceId = deviceId,
            mac = mac,
            productId = binding.productId?.trim()?.takeIf { it.isNotBlank() } ?: resolvedProductId,
            productName = binding.productName?.trim()?.takeIf { it.isNotBlank() },
            deviceType = binding.deviceType?.trim()?.takeIf { it.isNotBlank() },
            nickname = binding.nickname?.trim()?.takeIf { it.isNotBlank() },
            unit = binding.unit?.trim()?.takeIf { it.isNotBlank() }
        )
    }

    private fun emptyFloor(title: String? = null): MyDevicesFloor {
        return MyDevicesFloor(
            visible = false,
            title = title?.trim()?.takeIf { it.isNotBlank() },
            items = emptyList()
        )
    }

    /**
     * 映射楼层里的单个设备入口。
     */
    private fun IotMyDevicesFloorItemResp.toFloorItem(
        bindings: List<IotDeviceBindingResp>?
    ): MyDevicesFloorItem {
        // Blank fields become null, so the UI can test for presence alone.
        val productId = this.productId?.trim()?.takeIf { it.isNotBlank() }
        val deviceType = this.deviceType?.trim()?.takeIf { it.isNotBlank() }
        val bindingState = resolveBindingState(
            bindings = bindings,
            productId = productId,
            deviceType = deviceType
        )
        return MyDevicesFloorItem(
            productId = productId,
            deviceType = deviceType,
            displayName = deviceName?.trim()?.takeIf { it.isNotBlank() },
            iconUrl = iconUrl?.trim()?.takeIf { it.isNotBlank() },
            iconText = iconText?.trim()?.takeIf { it.isNotBlank() },
            iconBgColor = iconBgColor?.trim()?.takeIf { it.isNotBlank() },
            iconColor = iconColor?.trim()?.takeIf { it.isNotBlank() },
            comingSoon = comingSoon == true,
            comingSoonText = comingSoonText?.trim()?.takeIf { it.isNotBlank() },
            clickToast = clickToast?.trim()?.takeIf { it.isNotBlank() },
            bindingState = bindingState,
            bound = bindingState == DeviceBindingState.BOUND,
            clickable = comingSoon != true && isSupportedDeviceEntry(productId)
        )
    }

    /**
     * 根据已加载的设备绑定信息解析楼层设备当前绑定状态。
     */
    private fun resolveBindingState(
        bindings: List<IotDeviceBindingResp>?,
        productId: String?,
        deviceType: String?
    ): DeviceBindingState {
        // null bindings (load failed) give UNKNOWN, while an empty list gives UNBOUND.
        if (bindings == null) return DeviceBindingState.UNKNOWN
        return if (bindings.any { item ->
            item.matchesDevice(productId = productId, deviceType = deviceType)
        }) {
            DeviceBindingState.BOUND
        } else {
            DeviceBindingState.UNBOUND
        }
    }

    /**
     * 判断后端绑定项是否匹配指定设备。
     */
    private fun IotDeviceBindingResp.matchesDevice(
        productId: String?,
        deviceType: String?
    ): Boolean {
        val bindingProductId = this.productId?.trim()?.takeIf { it.isNotBlank() }
        val bindingDeviceType = this.deviceType?.trim()?.takeIf { it.isNotBlank() }
        // When the floor item has a product ID, only that is compared; the device type is used
        // only when the item has no product ID. If both are null, the binding never matches.
        return if (productId != null) {
            bindingProductId.matchesDeviceValue(productId)
        } else {
            bindingDeviceType.matchesOptionalDeviceValue(deviceType)
        }
    }

    /**
     * body_fat_scale_v1 is the only product with an entry page here.
     */
    private fun isSupportedDeviceEntry(productId: String?): Boolean {
        return productId.matchesDeviceValue("body_fat_scale_v1")
    }

    private fun String?.matchesOptionalDeviceValue(expected: String?): Boolean {
        // A null expected value never matches, so two missing device types do not count as a
        // match.
        return expected != null && matchesDeviceValue(expected)
    }

    private fun String?.matchesDeviceValue(expected: String): Boolean {
        // Trims the receiver, compares it to expected ignoring case, and gives false for a null
        // receiver.
        return this?.trim()?.equals(expected, ignoreCase = true) == true
    }

    private data class MyDevicesFloorCacheKey(
        val centerUserId: Long,
        val appVersion: String
    )

    private suspend fun loadDeviceBindings(): List<IotDeviceBindingResp> {
        return loadCachedOrRemoteDeviceBindings()
    }

    /**
     * Removing the in-flight entry makes the next caller start a fresh request. The generation
     * bump stops any older request, for any user, from storing its result, though its current
     * awaiters still receive it.
     */
    private fun clearDeviceBindingsCache() {
        val centerUserId = currentCenterUserId()
        synchronized(cacheLock) {
            if (centerUserId != null) {
                deviceBindingsCache.remove(centerUserId)
                deviceBindingsInFlight.remove(centerUserId)
            }
            deviceBindingsGeneration++
        }
    }

    private suspend fun loadCachedOrRemoteMyDevicesFloor(appVersion: String): IotMyDevicesFloorResp? {
        // With no logged-in user, the cache is bypassed entirely.
        val centerUserId = currentCenterUserId() ?: return loadRemoteMyDevicesFloor(appVersion)
        val key = MyDevicesFloorCacheKey(centerUserId = centerUserId, appVersion = appVersion)
        val request = synchronized(cacheLock) {
            if (myDevicesFloorCache.containsKey(key)) {
                // A non-local return from the inline synchronized block releases the lock first.
                return myDevicesFloorCache[key]
            }
            // Joins the request already running for this key, or starts one and records it.
            myDevicesFloorInFlight[key] ?: cacheScope.async {
                loadRemoteMyDevicesFloor(appVersion)
            }.also { deferred ->
                myDevicesFloorInFlight[key] = deferred
            }
        }
        return try {
            // Each awaiter writes the same result. A failure is not cached: the exception
            // propagates, and the finally block clears the in-flight entry so the next call
            // retries.
            request.await().also { result ->
                synchronized(cacheLock) {
                    myDevicesFloorCache[key] = result
                }
            }
        } finally {
            synchronized(cacheLock) {
                // The identity check keeps this call from removing a newer request started for the
                // same key.
                if (myDevicesFloorInFlight[key] === request) {
                    myDevicesFloorInFlight.remove(key)
                }
            }
        }
    }

    private suspend fun loadCachedOrRemoteDeviceBindings(): List<IotDeviceBindingResp> {
        val centerUserId = currentCenterUserId() ?: return loadRemoteDeviceBindings()
        val inFlight = synchronized(cacheLock) {
            deviceBindingsCache[centerUserId]?.let { cached ->
                return cached
            }
            // The generation is captured at launch and compared when the result arrives.
            deviceBindingsInFlight[centerUserId] ?: DeviceBindingsInFlight(
                centerUserId = centerUserId,
                generation = deviceBindingsGeneration,
                request = cacheScope.async {
                    loadRemoteDeviceBindings()
                }
            ).also { request ->
                deviceBindingsInFlight[centerUserId] = request
            }
        }
        return try {
            inFlight.request.await().also { result ->
                synchronized(cacheLock) {
                    // 请求期间缓存被清除过时，不再写入旧结果
                    if (deviceBindingsGeneration == inFlight.generation) {
                        deviceBindingsCache[centerUserId] = result
                    }
                }
            }
        } finally {
            synchronized(cacheLock) {
                // clearDeviceBindingsCache may already have removed or replaced this entry, so
                // only the same request is removed.
                if (deviceBindingsInFlight[centerUserId]?.request === inFlight.request) {
                    deviceBindingsInFlight.remove(centerUserId)
                }
            }
        }
    }

    private suspend fun loadRemoteMyDevicesFloor(appVersion: String): IotMyDevicesFloorResp? {
        return remoteDataSource.myDevicesFloor(
            platform = PLATFORM_ANDROID,
            appVersion = appVersion
        ).requireSuccess("加载我的设备楼层失败")
    }

    private suspend fun loadRemoteDeviceBindings(): List<IotDeviceBindingResp> {
        // Null data becomes an empty list, which is cached and makes every floor item UNBOUND.
        return remoteDataSource.deviceList().requireSuccess("加载设备列表失败").orEmpty()
    }

    private fun currentVersionName(): String? {
        // A non-null provider value is used as is, even when blank, in which case
        // compactAppVersion returns null.
        versionNameProvider?.invoke()?.let { return it }
        val application = application ?: return null
        // API 33 and up require the PackageInfoFlags overload; older levels use the int-flags
        // call.
        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.packageManager.getPackageInfo(
                application.packageName,
                PackageManager.PackageInfoFlags.of(0)
            )
        } else {
            @Suppress("DEPRECATION")
            application.packageManager.getPackageInfo(application.packageName, 0)
        }
        // versionName can be null, which makes loadMyDevicesFloor throw.
        return packageInfo.versionName
    }

    /**
     * 获取当前登录用户 ID。
     */
    private fun currentCenterUserId(): Long? {
        return authCapabilityProvider()?.currentCenterUserId()
    }

    /**
     * 将版本名裁剪为紧凑版本号。
     */
    private fun compactAppVersion(versionName: String?): String? {
        val raw = versionName?.trim().orEmpty()
        if (raw.isBlank()) return null
        // An all-digit name such as "312" is returned as is. Otherwise the first digit-and-dot run
        // loses its dots: "3.12.0-beta" gives "3120", "v2.5" gives "25", and "beta" gives null.
        val firstNonDigitIndex = raw.indexOfFirst { char -> !char.isDigit() }
        if (firstNonDigitIndex < 0) return raw
        return VERSION_TOKEN_REGEX.find(raw)?.value?.replace(".", "")
    }

    private fun <T> ApiResponse<T>.requireSuccess(defaultMessage: String): T? {
        // Code 0 means success; any other code throws with the server message, or with
        // defaultMessage when that is blank.
        if (code != 0) {
            throw IOException(message?.takeIf { it.isNotBlank() } ?: defaultMessage)
        }
        return data
    }

    companion object {
        private const val PLATFORM_ANDROID = "android"
        /**
         * Matches a digit run followed by any number of ".digits" groups.
         */
        private val VERSION_TOKEN_REGEX = Regex("\\d+(\\.\\d+)*")
    }
}
