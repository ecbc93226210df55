/*
 * Parses scanned text as a JSON object with a numeric type and a non-blank dataInfo, then maps it
 * to a tenant web path. fromContent keeps a parsed code only when toTenantWebPath yields a path,
 * so every instance it returns has type 1, 2 or 5. Blank input, non-object JSON or wrongly typed
 * fields give null instead of throwing.
 */
package com.brivelix.user.impl.model.domain

import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException

/**
 * 「我的」页业务二维码。
 *
 * - `type = 1`：核销订单 `/pages/mine/writeOffOrders?userId={dataInfo}`
 * - `type = 2`：福利经纪人城市 `/pages/mine/welfareBrokerCity?user_id={dataInfo}`
 * - `type = 5`：时长统计 `/pages/mine/liveStatistics?userId={dataInfo}`
 */
data class UserMineBusinessQrCode(
    val type: Int,
    val dataInfo: String,
) {
    /**
     * 租户 Web 路径（含前导 `/`），无法映射时返回 `null`。
     */
    fun toTenantWebPath(): String? {
        // Whitespace around dataInfo is dropped; for example, type 1 with " 42 " yields
        // /pages/mine/writeOffOrders?userId=42.
        val id = dataInfo.trim().takeIf { it.isNotEmpty() } ?: return null
        return when (type) {
            TYPE_PICKUP -> "$PATH_WRITE_OFF_ORDERS$id"
            TYPE_WELFARE -> "$PATH_WELFARE_BROKER_CITY$id"
            TYPE_DURATION -> "$PATH_LIVE_STATISTICS$id"
            else -> null
        }
    }

    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_DATA_INFO = "dataInfo"

        /**
         * Types 3 and 4 have no path here, so codes carrying them are rejected.
         */
        private const val TYPE_PICKUP = 1
        private const val TYPE_WELFARE = 2
        private const val TYPE_DURATION = 5

        private const val PATH_WRITE_OFF_ORDERS = "/pages/mine/writeOffOrders?userId="
        private const val PATH_WELFARE_BROKER_CITY = "/pages/mine/welfareBrokerCity?user_id="
        private const val PATH_LIVE_STATISTICS = "/pages/mine/liveStatistics?userId="

        /**
         * 从扫码内容解析业务对象；格式非 JSON 或 type 不可识别时返回 `null`。
         */
        fun fromContent(content: String): UserMineBusinessQrCode? {
            val trimmed = content.trim().takeIf { it.isNotEmpty() } ?: return null
            // parseString throws JsonSyntaxException on invalid text, which is caught below and
            // returns null.
            return try {
                val el = JsonParser.parseString(trimmed).takeIf { it.isJsonObject }
                    ?.asJsonObject
                    ?: return null
                val typeElement = el.get(KEY_TYPE)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
                // Only a JSON number passes this check, so a quoted "1" is rejected.
                if (typeElement == null || !typeElement.isNumber) return null
                val type = typeElement.asInt
                val dataInfo = el.get(KEY_DATA_INFO)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
                    ?.asString
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }
                    ?: return null
                val dto = UserMineBusinessQrCode(type = type, dataInfo = dataInfo)
                // Reusing toTenantWebPath as the filter means an unknown type, such as 3, returns
                // null.
                if (dto.toTenantWebPath() == null) null else dto
            } catch (_: JsonSyntaxException) {
                null
            } catch (_: NumberFormatException) {
                null
            } catch (_: IllegalStateException) {
                null
            }
        }
    }
}
