/*
 * Maps one ad slot's Gson-parsed config and turns its nullable fields into load decisions and into
 * durations, with fallbacks for missing or non-positive values. The auto-refresh helpers build on
 * each other. resolvedAutoRefreshMillis gives the interval, resolvedAutoRefreshAtMillis adds it to
 * a load time, and remainingAutoRefreshMillis measures the time left from now. The failure variant
 * either keeps a deadline that is still ahead or starts a new interval from now.
 */
package com.brivelix.yuehome.ad.tobid

import com.google.gson.annotations.SerializedName

/**
 * ToBid 广告位配置。
 * <p>
 *     描述广告位的展示、加载和频控相关配置。
 * </p>
 */
data class TobidAdSlotInfo(
    /**
     * 广告位编码，例如 splash_01 / ucenter_banner。
     */
    @SerializedName("slotCode")
    val slotCode: String? = null,
    /**
     * 广告位名称。
     */
    @SerializedName("slotName")
    val slotName: String? = null,
    /**
     * 广告位总开关。
     */
    @SerializedName("enabled")
    val enabled: Boolean? = null,
    /**
     * 广告位基础展示时长，预期单位为秒。
     */
    @SerializedName("splashDuration")
    val splashDuration: Int? = null,
    /**
     * 广告位单日展示上限。
     */
    @SerializedName("dailyLimit")
    val dailyLimit: Int? = null,
    /**
     * 两次展示之间的冷却时间，预期单位为秒。
     */
    @SerializedName("cooldownSeconds")
    val cooldownSeconds: Int? = null,
    /**
     * 开屏广告销毁兜底时长，预期单位为秒。
     */
    @SerializedName("destroyDurationSeconds")
    val destroyDurationSeconds: Double? = null,
    /**
     * 广告自动刷新间隔，预期单位为秒。
     */
    @SerializedName("autoRefreshSeconds")
    val autoRefreshSeconds: Int? = null,
    /**
     * 广告位绑定类型。
     */
    @SerializedName("bindType")
    val bindType: String? = null,
    /**
     * 第三方广告位映射。
     */
    @SerializedName("thirdAdPlacement")
    val thirdAdPlacement: TobidThirdAdPlacement? = null
) {
    val isEnabled: Boolean get() = enabled == true

    /**
     * Only the bind type is checked here, unlike the native check, which also requires isEnabled
     * and a placement that is not switched off.
     */
    fun shouldLoadTobidSplash(): Boolean {
        return bindType == "THIRD_AD_PLACEMENT"
    }

    fun shouldLoadTobidNative(): Boolean {
        return isEnabled &&
                bindType == "THIRD_AD_PLACEMENT" &&
                thirdAdPlacement?.enabled != false
    }

    fun resolvedAdSlotId(): String {
        return thirdAdPlacement?.placementId.orEmpty()
    }

    /**
     * 未配置时返回默认兜底时长，配置为非正数时返回 0。
     */
    fun resolvedDestroyDurationMillis(): Long {
        // Example: 1.5 gives 1500 ms, and 0 or -2 gives 0 ms. A null value gives 6000 ms.
        // Fractions below a millisecond are truncated by toLong.
        return destroyDurationSeconds
            ?.let { if (it > 0.0) (it * MILLIS_PER_SECOND.toDouble()).toLong() else 0L }
            ?: DEFAULT_SPLASH_AD_DESTROY_TIMEOUT_MS
    }

    fun resolvedDisplayDurationSeconds(): Long {
        // Values of zero or below fall back to 5 seconds, the same as when the field is missing.
        return splashDuration
            ?.takeIf { it > 0 }
            ?.toLong()
            ?: DEFAULT_SPLASH_AD_EXPOSURE_DURATION_SECONDS
    }

    fun resolvedAutoRefreshMillis(): Long? {
        // Example: 30 gives 30000 ms. A null, zero or negative value yields null, so the callers
        // below also return null, meaning no auto refresh.
        return autoRefreshSeconds
            ?.takeIf { it > 0 }
            ?.let { it * MILLIS_PER_SECOND }
    }

    fun resolvedAutoRefreshAtMillis(startAtMs: Long): Long? {
        // A start time of zero or below is treated as having no load time, so no deadline is
        // produced.
        if (startAtMs <= 0L) return null
        val intervalMs = resolvedAutoRefreshMillis() ?: return null
        return startAtMs + intervalMs
    }

    fun remainingAutoRefreshMillis(
        loadedAtMs: Long,
        nowMs: Long = System.currentTimeMillis()
    ): Long? {
        val refreshAtMs = resolvedAutoRefreshAtMillis(loadedAtMs) ?: return null
        // The result goes negative once the deadline has passed, so callers can use a value of
        // zero or below to mean a refresh is due.
        return refreshAtMs - nowMs
    }

    fun resolvedAutoRefreshAtAfterFailure(
        currentRefreshAtMs: Long,
        nowMs: Long = System.currentTimeMillis()
    ): Long? {
        val intervalMs = resolvedAutoRefreshMillis() ?: return null
        // Example: with a 30 s interval, a deadline 10 s ahead is kept. A deadline already passed
        // becomes now + 30000.
        return if (currentRefreshAtMs > nowMs) {
            currentRefreshAtMs
        } else {
            nowMs + intervalMs
        }
    }

    companion object {
        /**
         * 开屏广告位编码。
         */
        const val SLOT_CODE_SPLASH = "splash_01"

        /**
         * 个人中心 Banner 广告位编码。
         */
        const val SLOT_CODE_USER_CENTER_BANNER = "ucenter_banner"

        /**
         * 未配置显式曝光时长时的默认展示秒数。
         * 开屏广告按 5 秒展示节奏兜底。
         */
        const val DEFAULT_SPLASH_AD_EXPOSURE_DURATION_SECONDS = 5L

        /**
         * 未配置显式销毁时长时的默认兜底销毁毫秒数。
         */
        const val DEFAULT_SPLASH_AD_DESTROY_TIMEOUT_MS = 6000L

        private const val MILLIS_PER_SECOND = 1000L
    }
}
