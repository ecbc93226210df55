/*
 * Turns a raw event name and parameter pairs into a TrackerEventSnapshot, or into a rejection
 * reason. The name is trimmed; pairs with a null value or a blank key are dropped, values become
 * strings, and keys ending in _duration are converted from milliseconds to whole seconds.
 * Optionally the user id and nickname are added when the caller did not supply them. The finished
 * event is serialized with Gson to measure its size against config.maxSingleEventBytes, and that
 * size travels with the successful snapshot.
 */
package com.brivelix.tracker.runtime

import com.brivelix.tracker.TrackerClock
import com.brivelix.tracker.TrackerConfig
import com.brivelix.tracker.TrackerRejectReason
import com.brivelix.tracker.TrackerUser
import com.brivelix.tracker.TrackerUserProvider
import com.google.gson.Gson

/**
 * 完成事件名归一化、用户字段注入、duration 归一化与大小校验。
 */
internal class EventNormalizer(
    private val config: TrackerConfig,
    private val userProvider: TrackerUserProvider,
    private val clock: TrackerClock,
    private val gson: Gson
) {

    fun normalize(
        eventId: Long,
        eventName: String,
        params: Array<out Pair<String?, Any?>>,
        isAddUserInfo: Boolean
    ): NormalizedEventResult {
        val normalizedEventName: String = eventName.trim()
        if (normalizedEventName.isBlank()) {
            return NormalizedEventResult.Rejected(TrackerRejectReason.BLANK_EVENT_NAME)
        }

        // Insertion order is preserved; a later duplicate key overwrites the value but keeps the
        // first position.
        val resolvedParams: MutableMap<String, String> = linkedMapOf()
        params.forEach { pair ->
            val key: String = pair.first?.trim().orEmpty()
            val value: Any? = pair.second
            if (value == null || key.isBlank()) {
                return@forEach
            }
            resolvedParams[key] = normalizeValue(key, value)
        }

        if (isAddUserInfo) {
            val currentUser: TrackerUser? = userProvider.currentUser()
            val userId: String? = currentUser?.userId
            // Caller-supplied values win; injection only fills a missing key and skips blank user
            // fields.
            if (!resolvedParams.containsKey(KEY_USER_ID) && !userId.isNullOrBlank()) {
                resolvedParams[KEY_USER_ID] = userId
            }
            val nickname: String? = currentUser?.nickname
            if (!resolvedParams.containsKey(KEY_USER_NICKNAME) && !nickname.isNullOrBlank()) {
                resolvedParams[KEY_USER_NICKNAME] = nickname
            }
        }

        val event: TrackerEvent = TrackerEvent(
            eventName = normalizedEventName,
            timestamp = clock.nowMillis(),
            params = resolvedParams.takeIf { value -> value.isNotEmpty() }
        )
        // The whole event JSON is counted in UTF-8 bytes, name and timestamp included, so a CJK
        // character counts as 3 bytes.
        val logicalBytes: Int = gson.toJson(event).toByteArray(Charsets.UTF_8).size
        // An event exactly at the limit passes; only a strictly larger one is rejected.
        if (logicalBytes > config.maxSingleEventBytes) {
            return NormalizedEventResult.Rejected(TrackerRejectReason.EVENT_TOO_LARGE)
        }

        return NormalizedEventResult.Success(
            snapshot = TrackerEventSnapshot(
                eventId = eventId,
                event = event
            ),
            logicalBytes = logicalBytes
        )
    }

    private fun normalizeValue(key: String, value: Any): String {
        // The match is on the trimmed key, e.g. "play_duration".
        val isDurationKey: Boolean = key.endsWith(DURATION_SUFFIX)
        if (isDurationKey) {
            return normalizeDuration(value)
        }
        if (value is Boolean || value is Number || value is String) {
            return value.toString()
        }
        return value.toString()
    }

    private fun normalizeDuration(value: Any): String {
        val millis: Long = when (value) {
            is Number -> value.toLong()
            is String -> value.toLongOrNull() ?: 0L
            else -> 0L
        }
        // 2500 gives "2", 999 gives "0" by integer division, and negative, unparsable or
        // non-numeric values give "0".
        if (millis <= 0L) {
            return "0"
        }
        return (millis / 1000L).toString()
    }

    companion object {
        private const val KEY_USER_ID: String = "user_id"
        private const val KEY_USER_NICKNAME: String = "user_nickname"
        private const val DURATION_SUFFIX: String = "_duration"
    }
}
