/*
 * Keeps a body-fat scale's binding and its owner's member profile in step between local stores and
 * the server. hasBoundScale trusts the local cached device and asks the server only when nothing
 * is cached. syncBoundScaleFromServer then overwrites or clears that cache from the server's
 * answer. saveProfileAndBindDevice runs a fixed sequence: multi-bind check, profile save, device
 * bind, local saves for both profile and device, then padding to a minimum duration. A nonzero
 * response code becomes an IOException through requireSuccess.
 */
package com.brivelix.iot.scale.impl.data

import com.brivelix.aster.runtime.Aster
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.iot.api.IotDeviceBind
import com.brivelix.iot.api.IotDeviceBindResult
import com.brivelix.iot.api.IotDeviceCapability
import com.brivelix.iot.api.IotDeviceMultiBindCheck
import com.brivelix.iot.api.IotDeviceMultiBindCheckResult
import com.brivelix.iot.scale.impl.data.local.ScaleDeviceLocalStore
import com.brivelix.iot.scale.impl.data.local.ScaleUserProfileLocalStore
import com.brivelix.iot.scale.impl.data.remote.IotScaleRemoteDataSource
import com.brivelix.iot.scale.impl.model.domain.ScaleDevice
import com.brivelix.iot.scale.impl.model.domain.ScaleDeviceType
import com.brivelix.iot.scale.impl.model.domain.ScaleUserProfile
import com.brivelix.iot.scale.impl.model.transmit.req.IotMemberSaveReq
import com.brivelix.iot.scale.impl.model.transmit.resp.IotMemberDetailResp
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * The default resolver looks the capability up through Aster on every call and throws
 * IllegalStateException when none is registered.
 */
internal class ScaleBindingRepository(
    private val remoteDataSource: IotScaleRemoteDataSource = IotScaleRemoteDataSource(),
    private val deviceCapabilityResolver: () -> IotDeviceCapability = {
        checkNotNull(Aster.resolve(IotDeviceCapability::class.java)) {
            "IoT device capability is unavailable."
        }
    },
) {

    // A cached device returns true with no network call, so a binding removed on the server is
    // noticed only through syncBoundScaleFromServer.
    suspend fun hasBoundScale(): Boolean {
        if (ScaleDeviceLocalStore.read() != null) {
            return true
        }
        return syncBoundScaleFromServer()
    }

    suspend fun syncBoundScaleFromServer(): Boolean {
        val localDevice = ScaleDeviceLocalStore.read()
        // If resolving or querying fails, the answer falls back to whether a device is cached, and
        // the cache is left untouched.
        val boundDevice = runCatching {
            deviceCapabilityResolver().findBoundDevice("body_fat_scale_v1")
        }.getOrElse {
            return localDevice != null
        }

        // A null lookup result means the server holds no binding for this product, so the local
        // record is dropped.
        if (boundDevice == null) {
            ScaleDeviceLocalStore.clear()
            return false
        }

        val serverDevice = boundDevice.toScaleDevice(localDevice)
        ScaleDeviceLocalStore.save(serverDevice)
        return true
    }

    // Blank device id and MAC are sent as null rather than as empty strings, and a blank product
    // id falls back to the default scale product.
    suspend fun checkMultiBind(device: ScaleDevice): IotDeviceMultiBindCheckResult {
        return deviceCapabilityResolver().checkMultiBind(
            IotDeviceMultiBindCheck(
                productId = device.serverProductId.ifBlank { "body_fat_scale_v1" },
                deviceId = device.serverDeviceId.takeIf { it.isNotBlank() },
                macAddress = device.mac.takeIf { it.isNotBlank() },
            ),
        )
    }

    // Returns null when the response succeeds with no data. Server fields that are missing or
    // invalid are filled from the local default profile.
    suspend fun loadMemberProfile(): ScaleUserProfile? {
        return requireSuccess(remoteDataSource.memberDetail(), "加载档案失败")?.toProfile(
            fallback = ScaleUserProfileLocalStore.defaultProfile(),
        )
    }

    suspend fun saveMemberProfile(
        profile: ScaleUserProfile,
    ): ScaleUserProfile {
        // Any failure while loading is ignored. When the server does report a member, its id
        // replaces the caller's memberId.
        val primaryMemberId = runCatching { loadMemberProfile()?.memberId }.getOrNull()
        val profileWithMemberId = profile.copy(memberId = primaryMemberId ?: profile.memberId)
        val savedProfile = saveMemberProfileToServer(profileWithMemberId)
        ScaleUserProfileLocalStore.save(savedProfile)
        return savedProfile
    }

    suspend fun saveProfileAndBindDevice(
        device: ScaleDevice,
        profile: ScaleUserProfile,
    ): ScaleBindingResult {
        // The start time is taken before any remote call, so the minimum-duration padding covers
        // the whole flow.
        val loadingStartedAt = System.currentTimeMillis()
        val serverProductId = device.serverProductId.ifBlank { "body_fat_scale_v1" }
        val deviceCapability = deviceCapabilityResolver()
        val multiBindCheck = checkMultiBind(device)
        // A refused bind throws before anything is saved, using the server's reason text when it
        // is not blank.
        if (!multiBindCheck.allowBind) {
            throw IOException(
                multiBindCheck.reasonText.orEmpty().ifBlank {
                    "该设备暂不支持绑定"
                },
            )
        }
        // The profile is saved on the server before binding. If bindDevice then throws, that save
        // stays on the server, but neither local store is written.
        val savedProfile = saveMemberProfile(profile)

        val bindResult = deviceCapability.bindDevice(
            IotDeviceBind(
                mac = device.mac,
                productId = serverProductId,
                nickname = device.name,
                productName = device.name,
                unit = device.unit.ifBlank { DEFAULT_UNIT },
            ),
        )

        val savedDevice = device.copy(
            bindingId = bindResult.bindingId,
            serverDeviceId = bindResult.deviceId,
            serverProductId = serverProductId,
            unit = device.unit.ifBlank { DEFAULT_UNIT },
        )
        // Local writes happen only after both remote calls have succeeded.
        ScaleUserProfileLocalStore.save(savedProfile)
        ScaleDeviceLocalStore.save(savedDevice)
        // For example, a flow that took 300 ms waits another 500 ms, and one that took 900 ms
        // returns at once.
        ensureMinLoadingDuration(loadingStartedAt)
        return ScaleBindingResult(
            device = savedDevice,
            profile = savedProfile,
        )
    }

    private suspend fun saveMemberProfileToServer(profile: ScaleUserProfile): ScaleUserProfile {
        val request = IotMemberSaveReq(
            gender = if (profile.genderMale) GENDER_MALE else GENDER_FEMALE,
            birthday = profile.birthdayString(),
            heightCm = profile.heightCm.toDouble(),
        )
        val memberId = profile.memberId
        // Only a positive memberId is updated. A failure whose message contains the not-found text
        // falls through to creating a new member. Any other failure makes requireSuccess throw, so
        // the create below runs otherwise only when there is no usable id.
        if (memberId != null && memberId > 0L) {
            val updateResponse = remoteDataSource.updateMember(memberId, request)
            if (updateResponse.code == 0) {
                return profile
            }
            if (updateResponse.message.orEmpty().contains(PROFILE_NOT_FOUND_MESSAGE)) {
                return createMemberProfile(profile, request)
            }
            requireSuccess(updateResponse, "保存档案失败")
        }
        return createMemberProfile(profile, request)
    }

    private suspend fun createMemberProfile(
        profile: ScaleUserProfile,
        request: IotMemberSaveReq,
    ): ScaleUserProfile {
        val createdMemberId = requireSuccess(
            response = remoteDataSource.createMember(request),
            defaultMessage = "保存档案失败",
        )
        // A missing or non-positive created id leaves memberId null, so the next save creates a
        // member again.
        return profile.copy(memberId = createdMemberId?.takeIf { it > 0L })
    }

    private fun IotDeviceCapability.BoundDevice.toScaleDevice(
        localDevice: ScaleDevice?,
    ): ScaleDevice {
        // The name comes from the nickname, then the product name, then a default, skipping blank
        // values.
        val displayName = nickname?.takeIf { it.isNotBlank() }
            ?: productName?.takeIf { it.isNotBlank() }
            ?: DEFAULT_BOUND_DEVICE_NAME
        val boundUnit = unit?.takeIf { it.isNotBlank() }
        // MACs are compared case-insensitively. On a match the local fields not listed here, such
        // as type, are kept. Otherwise a new device is built with type BROADCAST and unit kg.
        return if (localDevice != null && localDevice.mac.equals(mac, ignoreCase = true)) {
            localDevice.copy(
                name = displayName,
                bindingId = bindingId,
                serverDeviceId = deviceId,
                serverProductId = productId,
                unit = boundUnit ?: localDevice.unit,
            )
        } else {
            ScaleDevice(
                mac = mac,
                name = displayName,
                type = ScaleDeviceType.BROADCAST,
                bindingId = bindingId,
                serverDeviceId = deviceId,
                serverProductId = productId,
                unit = boundUnit ?: DEFAULT_UNIT,
            )
        }
    }


    private fun IotMemberDetailResp.toProfile(
        fallback: ScaleUserProfile,
    ): ScaleUserProfile {
        val birthYear: Int
        val birthMonth: Int
        val birthDay: Int
        // 生日按 yyyy-MM-dd 解析，缺失或非正的部分取 fallback
        val birthdayText = birthday.orEmpty()
        // Non-numeric parts become 0 and so fall back. For example, "1990-13-05" gives year 1990,
        // month clamped to 12 and day 5. An empty birthday falls back entirely.
        val birthdayParts = birthdayText.split("-").map { it.toIntOrNull() ?: 0 }
        birthYear = birthdayParts.getOrElse(0) { 0 }.takeIf { it > 0 } ?: fallback.birthYear
        birthMonth = birthdayParts.getOrElse(1) { 0 }.takeIf { it > 0 }?.coerceIn(1, 12)
            ?: fallback.birthMonth
        birthDay = birthdayParts.getOrElse(2) { 0 }.takeIf { it > 0 }?.coerceIn(1, 31)
            ?: fallback.birthDay
        // The id field takes priority over memberId.
        val serverMemberId = id ?: memberId ?: fallback.memberId
        val genderMale = when (gender) {
            GENDER_MALE -> true
            GENDER_FEMALE -> false
            else -> fallback.genderMale
        }
        // toInt truncates, so 172.9 cm becomes 172. Height is clamped to 100..250 and weight to
        // 40..150.
        val height = heightCm?.toInt()?.coerceIn(100, 250) ?: fallback.heightCm
        val weight = weightKg?.toInt()?.coerceIn(40, 150) ?: fallback.referenceWeightKg
        return fallback.copy(
            memberId = serverMemberId,
            genderMale = genderMale,
            birthYear = birthYear,
            birthMonth = birthMonth,
            birthDay = birthDay,
            heightCm = height,
            referenceWeightKg = weight,
        )
    }

    // Month and day are clamped but the year is not, so year 1990, month 0, day 40 formats as
    // "1990-01-31".
    private fun ScaleUserProfile.birthdayString(): String {
        return String.format(
            Locale.CHINA,
            "%04d-%02d-%02d",
            birthYear,
            birthMonth.coerceIn(1, 12),
            birthDay.coerceIn(1, 31),
        )
    }

    // Code 0 is the only success value. Data may still be null on success.
    private fun <T> requireSuccess(response: ApiResponse<T>, defaultMessage: String): T? {
        if (response.code != 0) {
            throw IOException(response.message.orEmpty().ifBlank { defaultMessage })
        }
        return response.data
    }

    private suspend fun ensureMinLoadingDuration(startedAt: Long) {
        val elapsed = System.currentTimeMillis() - startedAt
        val remaining = MIN_BIND_LOADING_MILLIS - elapsed
        if (remaining > 0) {
            delay(remaining)
        }
    }

    private companion object {
        /**
         * The same codes are written in save requests and read back in toProfile, so the two must
         * match the server's meaning.
         */
        const val GENDER_MALE = 1
        const val GENDER_FEMALE = 2
        const val DEFAULT_UNIT = "kg"
        const val MIN_BIND_LOADING_MILLIS = 800L
        const val DEFAULT_BOUND_DEVICE_NAME = "智能体脂秤"
        const val PROFILE_NOT_FOUND_MESSAGE = "档案不存在"
    }
}
