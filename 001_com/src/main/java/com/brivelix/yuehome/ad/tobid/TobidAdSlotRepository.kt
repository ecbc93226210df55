/*
 * Fetches a slot's config from the network API, using tenant and user ids resolved through Aster
 * capabilities. It then passes the config through TobidAdSlotLoadControl.check, so callers get a
 * config only when that check allows it. Network failures, business error codes, missing data and
 * denials all return null. After an ad actually loads, callers report it through the
 * record*LoadSuccess methods so the load control can count it.
 */
package com.brivelix.yuehome.ad.tobid

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.api.capability.TenantCapability
import kotlin.coroutines.cancellation.CancellationException

/**
 * ToBid 广告位配置仓库。
 * <p>
 *     负责拉取广告位配置并执行加载频控检查。
 * </p>
 */
object TobidAdSlotRepository {

    private const val TAG = "TobidAdSlotRepository"

    private val api: TobidAdSlotApi by lazy { ApiFactory.create(TobidAdSlotApi::class) }

    suspend fun getSplashConfig(): TobidAdSlotInfo? {
        return getConfig(TobidAdSlotInfo.SLOT_CODE_SPLASH)
    }

    suspend fun getUserCenterBannerConfig(): TobidAdSlotInfo? {
        return getConfig(TobidAdSlotInfo.SLOT_CODE_USER_CENTER_BANNER)
    }

    private suspend fun getConfig(slotCode: String): TobidAdSlotInfo? {
        // The ids are read once, so the query and the control check see the same tenant and user.
        val tenantId = currentTenantId()
        val userId = currentUserId()
        val response = runCatching {
            api.getConfig(buildQueries(slotCode, tenantId, userId))
        }.getOrElse { throwable ->
            if (throwable is CancellationException) throw throwable
            log(QuillLevel.ERROR, throwable) {
                "Fetch ToBid ad config failed. slotCode=$slotCode"
            }
            return null
        }
        // Any code other than 0 counts as a business error.
        if (response.code != 0) {
            log(QuillLevel.WARN, null) {
                "Fetch ToBid ad config returned business error. slotCode=$slotCode code=${response.code}"
            }
            return null
        }
        val config = response.data ?: return null
        // A blank slotCode is filled from the requested one. recordLoadSuccess later receives only
        // this config, without a separate slot code.
        val resolvedConfig = if (config.slotCode.isNullOrBlank()) {
            config.copy(slotCode = slotCode)
        } else {
            config
        }
        val decision = TobidAdSlotLoadControl.check(
            slotCode = slotCode,
            info = resolvedConfig,
            tenantId = tenantId,
            userId = userId
        )
        // A denial is indistinguishable from a failed fetch to callers; both return null.
        return if (decision.allowed) resolvedConfig else null
    }

    suspend fun recordSplashLoadSuccess(slotConfig: TobidAdSlotInfo) {
        recordLoadSuccess(slotConfig)
    }

    suspend fun recordUserCenterBannerLoadSuccess(slotConfig: TobidAdSlotInfo) {
        recordLoadSuccess(slotConfig)
    }

    private suspend fun recordLoadSuccess(slotConfig: TobidAdSlotInfo) {
        TobidAdSlotLoadControl.recordSuccess(
            info = slotConfig,
            tenantId = currentTenantId(),
            userId = currentUserId()
        )
    }

    /**
     * 仅在存在可用写入器时构建日志内容；构建失败时记录构建异常。
     */
    private inline fun log(level: QuillLevel, throwable: Throwable?, message: () -> String) {
        val writers = Quill.selectWriters(level, TAG)
        // When no writer accepts this level and tag, the message lambda is never run.
        if (writers.isEmpty()) return
        val text = try {
            message()
        } catch (failure: Throwable) {
            Quill.publish(
                writers,
                level,
                TAG,
                Quill.preserveOriginalThrowable(failure, throwable),
                Quill.messageSupplierFailureMessage(throwable)
            )
            return
        }
        Quill.publish(writers, level, TAG, throwable, text)
    }

    private fun buildQueries(
        slotCode: String,
        tenantId: String?,
        userId: Long?
    ): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            put("slotCode", slotCode)
            // A missing tenant or user is left out of the query rather than sent as an empty
            // value.
            tenantId?.let { put("tenantId", it) }
            userId?.let { put("userId", it.toString()) }
        }
    }

    private fun currentTenantId(): String? {
        return Aster.resolve(TenantCapability::class.java)
            ?.currentTenant()
            ?.readTenantId()
            ?.takeIf(String::isNotBlank)
    }

    private fun currentUserId(): Long? {
        return Aster.resolve(AuthCapability::class.java)
            ?.currentCenterUserId()
            ?.takeIf { it > 0L }
    }
}
