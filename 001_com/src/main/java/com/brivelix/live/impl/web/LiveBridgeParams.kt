/*
 * Turns the raw argument string of a bridge call into optional live fields. After trimming, the
 * input must be a JSON object. Malformed JSON makes the whole parse return null. A missing, null,
 * blank or non-integer value leaves only its own field null.
 */
package com.brivelix.live.impl.web

import org.json.JSONObject

internal data class LiveBridgeParams(
    val liveId: String?,
    val liveName: String?,
    val liveTenantId: String?,
    val cover: String?,
    val status: Int?,
) {
    companion object {
        // Parses bridge arguments given as a JSON object; anything else yields null.
        fun fromArgs(args: String?): LiveBridgeParams? {
            val text = args?.trim().orEmpty()
            // Whitespace-only text, or text that is not an object such as an array, returns null
            // before JSONObject is tried.
            if (!text.startsWith("{")) return null
            return runCatching {
                val json = JSONObject(text)
                LiveBridgeParams(
                    liveId = json.optNullableString(KEY_LIVE_ID),
                    liveName = json.optNullableString(KEY_LIVE_NAME),
                    liveTenantId = json.optNullableString(KEY_LIVE_TENANT_ID),
                    cover = json.optNullableString(KEY_COVER),
                    status = json.optNullableInt(KEY_STATUS),
                )
            }.getOrNull()
        }
    }
}

private const val KEY_LIVE_ID = "liveId"

private const val KEY_LIVE_NAME = "liveName"

private const val KEY_LIVE_TENANT_ID = "liveTenantId"

private const val KEY_COVER = "cover"

private const val KEY_STATUS = "status"

/**
 * Treats an absent key, JSON null and a blank string alike. For example, {"cover":"  "} gives a
 * null cover, while optString turns {"liveId":12} into "12".
 */
private fun JSONObject.optNullableString(name: String): String? {
    if (!has(name) || isNull(name)) return null
    return optString(name).takeIf { it.isNotBlank() }
}

private fun JSONObject.optNullableInt(name: String): Int? {
    if (!has(name) || isNull(name)) return null
    // getInt throws on a value it cannot read as a number. That failure becomes null instead of
    // failing the whole parse.
    return runCatching { getInt(name) }.getOrNull()
}
