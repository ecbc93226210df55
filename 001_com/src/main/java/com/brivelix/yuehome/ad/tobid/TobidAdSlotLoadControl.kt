/*
 * Decides whether a ToBid ad slot may load for a given slot, tenant and user, using an enabled
 * flag, a daily cap on successful loads and a cooldown after the last success. check reads the
 * persisted state for the caller's key, clearing a count left from an earlier day, and hands it to
 * evaluate, which makes the decision. recordSuccess bumps the day's count and stamps the success
 * time. Both build the same three storage keys from slot code, tenant and user, so they only see
 * each other's writes when those three match. recordSuccess returns early when the config has no
 * slot code, so a slot checked under the fallback code never gains stored state.
 */
package com.brivelix.yuehome.ad.tobid

import com.brivelix.common.storage.LocalStore
import com.brivelix.common.storage.LocalStoreSpace
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import java.util.Calendar

/**
 * ToBid 广告位本地加载控制。
 *
 * 广告位配置决定是否启用、每日成功次数和冷却时间；这里在本地存储中记录成功次数。
 */
object TobidAdSlotLoadControl {
    private const val STORE_NAME = "tobid_ad_slot_load_control"
    private const val KEY_DATE_SUFFIX = "_date"
    private const val KEY_COUNT_SUFFIX = "_success_count"
    private const val KEY_LAST_SUCCESS_SUFFIX = "_last_success_at"
    private const val MILLIS_PER_SECOND = 1000L
    private const val TAG = "TobidAdSlotLoadControl"

    /**
     * When allowed is false, reason is "disabled", "daily_limit" or "cooldown". Allowed carries no
     * count or limit.
     */
    data class CheckResult(
        val allowed: Boolean,
        val reason: String? = null,
        val currentCount: Int = 0,
        val dailyLimit: Int? = null,
        val remainingCooldownSeconds: Int = 0
    ) {
        companion object {
            val Allowed = CheckResult(allowed = true)
        }
    }

    suspend fun check(
        slotCode: String,
        info: TobidAdSlotInfo?,
        tenantId: String?,
        userId: Long?,
        nowMs: Long = System.currentTimeMillis()
    ): CheckResult {
        // With no slot config there is no restriction and storage is never read.
        info ?: return CheckResult.Allowed
        val normalizedSlotCode = info.slotCode?.takeIf { it.isNotBlank() } ?: slotCode
        // Disabled slots return before any storage access, so the reported count is always 0 here.
        if (!info.isEnabled) {
            return CheckResult(
                allowed = false,
                reason = "disabled",
                currentCount = 0,
                dailyLimit = info.dailyLimit,
                remainingCooldownSeconds = 0
            )
        }
        val today = todayKey()
        val stateKey = buildStateKey(normalizedSlotCode, tenantId, userId)
        // Reading can also write, because a count left from an earlier day is reset to 0.
        val state = readState(stateKey, today)
        return evaluate(
            info = info,
            state = state,
            nowMs = nowMs,
            today = today
        ).also { result ->
            if (!result.allowed) {
                Quill.info(TAG) {
                    "ToBid ad slot load limited. slotCode=$normalizedSlotCode, reason=${result.reason}, count=${result.currentCount}, dailyLimit=${result.dailyLimit}, remainingCooldownSeconds=${result.remainingCooldownSeconds}"
                }
            }
        }
    }

    suspend fun recordSuccess(
        info: TobidAdSlotInfo,
        tenantId: String?,
        userId: Long?,
        nowMs: Long = System.currentTimeMillis()
    ) {
        val slotCode = info.slotCode?.takeIf { it.isNotBlank() } ?: return
        val stateKey = buildStateKey(slotCode, tenantId, userId)
        val today = todayKey()
        val storage = store()
        // A stored date other than today restarts the count, so the first success on a new day
        // writes 1.
        val currentCount = if (storage.readString(dateKey(stateKey)) == today) {
            storage.readInt(countKey(stateKey), 0)
        } else {
            0
        }
        storage.writeString(dateKey(stateKey), today)
        storage.writeInt(countKey(stateKey), currentCount + 1)
        storage.writeLong(lastSuccessKey(stateKey), nowMs)
        Quill.info(TAG) {
            "Record ToBid ad slot load success. slotCode=$slotCode, count=${currentCount + 1}, lastSuccessAtMs=$nowMs"
        }
    }

    fun evaluate(
        info: TobidAdSlotInfo,
        state: State,
        nowMs: Long,
        today: String
    ): CheckResult {
        // A count dated to an earlier day counts as 0.
        val currentCount = if (state.date == today) state.successCount else 0
        val dailyLimit = info.dailyLimit
        if (!info.isEnabled) {
            return CheckResult(false, "disabled", currentCount, dailyLimit, 0)
        }
        // A null or non-positive limit means unlimited. With a limit of 3, a count of 3 blocks and
        // a count of 2 passes.
        if (dailyLimit != null && dailyLimit > 0 && currentCount >= dailyLimit) {
            return CheckResult(false, "daily_limit", currentCount, dailyLimit, 0)
        }
        val cooldownSeconds = info.cooldownSeconds ?: 0
        // A lastSuccessAtMs of 0 means no recorded success. The cooldown is not cleared at the day
        // change, so it can block across midnight.
        if (cooldownSeconds > 0 && state.lastSuccessAtMs > 0L) {
            val cooldownMs = cooldownSeconds.toLong() * MILLIS_PER_SECOND
            // If the clock has moved backwards, elapsed time clamps to 0 and the whole cooldown
            // remains.
            val elapsedMs = (nowMs - state.lastSuccessAtMs).coerceAtLeast(0L)
            if (elapsedMs < cooldownMs) {
                // Remaining seconds round up. A 30 s cooldown with 12.5 s elapsed leaves 17500 ms,
                // and (17500 + 999) / 1000 gives 18.
                return CheckResult(
                    allowed = false,
                    reason = "cooldown",
                    currentCount = currentCount,
                    dailyLimit = dailyLimit,
                    remainingCooldownSeconds = ((cooldownMs - elapsedMs + MILLIS_PER_SECOND - 1) / MILLIS_PER_SECOND).toInt()
                )
            }
        }
        return CheckResult(
            allowed = true,
            currentCount = currentCount,
            dailyLimit = dailyLimit
        )
    }

    private suspend fun readState(stateKey: String, today: String): State {
        val storage = store()
        val storedDate = storage.readString(dateKey(stateKey))
        val storedCount = storage.readInt(countKey(stateKey), 0)
        val lastSuccessAtMs = storage.readLong(lastSuccessKey(stateKey), 0L)
        // Only the date and count are rewritten. The last-success time survives the reset so the
        // cooldown still applies. The returned State keeps the old date, but its count is 0.
        if (storedDate != null && storedDate != today && storedCount != 0) {
            storage.writeString(dateKey(stateKey), today)
            storage.writeInt(countKey(stateKey), 0)
        }
        return State(
            date = storedDate,
            successCount = if (storedDate == today) storedCount else 0,
            lastSuccessAtMs = lastSuccessAtMs
        )
    }

    private fun store(): LocalStoreSpace = LocalStore.space(STORE_NAME)

    private fun buildStateKey(slotCode: String, tenantId: String?, userId: Long?): String {
        // Null tenant or user become empty, so slot "A" with neither gives the key "A__".
        val safeTenantId = tenantId ?: ""
        val safeUserId = userId ?: ""
        return "${slotCode}_${safeTenantId}_$safeUserId"
    }

    private fun dateKey(stateKey: String): String = "$stateKey$KEY_DATE_SUFFIX"

    private fun countKey(stateKey: String): String = "$stateKey$KEY_COUNT_SUFFIX"

    private fun lastSuccessKey(stateKey: String): String = "$stateKey$KEY_LAST_SUCCESS_SUFFIX"

    /**
     * Uses the device's default time zone. MONTH is zero-based, hence the +1, which yields eight
     * digits: year, month, day.
     */
    private fun todayKey(): String {
        val calendar = Calendar.getInstance()
        return String.format(
            "%04d%02d%02d",
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    data class State(
        val date: String?,
        val successCount: Int,
        val lastSuccessAtMs: Long
    )
}
