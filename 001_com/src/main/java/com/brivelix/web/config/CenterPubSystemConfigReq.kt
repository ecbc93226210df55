/*
 * Parses a request from a JSON args string. The config key is read either from the top level or
 * from a "data" member, which may hold an object or a JSON-encoded object string.
 */
package com.brivelix.web.config

import com.google.gson.annotations.SerializedName

import org.json.JSONObject

data class CenterPubSystemConfigReq(
    @SerializedName("configKey")
    val configKey: String?
) {
    companion object {
        private const val KEY_CONFIG_KEY = "configKey"
        private const val KEY_DATA = "data"

        fun fromArgs(args: String?): CenterPubSystemConfigReq? {
            val normalizedArgs = args?.trim().orEmpty()
            // Blank, null or non-object input such as "[1]" yields null before any parsing is
            // attempted.
            if (normalizedArgs.isEmpty() || !normalizedArgs.startsWith("{")) {
                return null
            }
            val rootJson = runCatching { JSONObject(normalizedArgs) }.getOrNull() ?: return null
            val payloadJson = unwrapDataObject(rootJson)
            return CenterPubSystemConfigReq(
                configKey = payloadJson.optString(KEY_CONFIG_KEY, null)
            )
        }

        private fun unwrapDataObject(jsonObject: JSONObject): JSONObject {
            if (!jsonObject.has(KEY_DATA) || jsonObject.isNull(KEY_DATA)) {
                return jsonObject
            }
            // For {"data":"{\"configKey\":\"k\"}"} the string is parsed and the key is k. For
            // {"data":5} or an unparseable string, the root object is read instead.
            return when (val dataValue = jsonObject.opt(KEY_DATA)) {
                is JSONObject -> dataValue
                is String -> runCatching { JSONObject(dataValue) }.getOrNull() ?: jsonObject
                else -> jsonObject
            }
        }
    }
}
