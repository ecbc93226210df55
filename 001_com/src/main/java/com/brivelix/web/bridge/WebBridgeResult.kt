/*
 * Models a bridge call outcome as a code, an optional message and optional data, serialized to
 * JSON for the page. A null msg or data is left out of the JSON, not written as null.
 */
package com.brivelix.web.bridge

import org.json.JSONArray
import org.json.JSONObject

data class WebBridgeResult(
    val code: Int,
    val msg: String? = null,
    val data: Any? = null
) {

    fun toJson(): String {
        val json = JSONObject().put("code", code)
        if (msg != null) {
            json.put("msg", msg)
        }
        if (data != null) {
            json.put("data", normalizeData(data))
        }
        return json.toString()
    }

    fun toCallbackArgument(): String = JSONObject.quote(toJson())

    /**
     * Maps and collections are wrapped in org.json types so they serialize as objects and arrays;
     * other values are stored unchanged.
     */
    private fun normalizeData(value: Any): Any {
        return when (value) {
            is JSONObject,
            is JSONArray -> value
            is Map<*, *> -> JSONObject(value)
            is Collection<*> -> JSONArray(value)
            else -> value
        }
    }

    companion object {
        const val CODE_SUCCESS = 0
        const val CODE_ERROR = -1

        fun success(data: Any? = null, message: String? = null): WebBridgeResult {
            return WebBridgeResult(
                code = CODE_SUCCESS,
                msg = message,
                data = data
            )
        }

        /**
         * Error results never carry data; the code defaults to -1, while success always uses 0.
         */
        fun error(code: Int = CODE_ERROR, message: String): WebBridgeResult {
            return WebBridgeResult(code = code, msg = message)
        }
    }
}
