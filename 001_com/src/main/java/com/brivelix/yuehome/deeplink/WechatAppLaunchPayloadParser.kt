package com.brivelix.yuehome.deeplink

import org.json.JSONObject

/**
 * Reads the text a mini program hands over when it opens the app (`messageExt`): a JSON object
 * `{"scene": "HOME|LIVE|PRODUCT_DETAIL|COUPONS", "tenantId": "…", "targetId": "…"}`.
 */
internal object WechatAppLaunchPayloadParser {
    enum class Scene { HOME, LIVE, PRODUCT_DETAIL, COUPONS }

    data class Payload(
        val scene: Scene,
        val tenantId: String?,
        val targetId: String?,
    )

    /** Null when the text is not a JSON object or names no known scene. */
    fun parse(raw: String): Payload? {
        val json = runCatching { JSONObject(raw.trim()) }.getOrNull() ?: return null
        val scene = Scene.entries.firstOrNull { it.name.equals(json.text("scene"), ignoreCase = true) }
            ?: return null
        return Payload(scene = scene, tenantId = json.text("tenantId"), targetId = json.text("targetId"))
    }

    private fun JSONObject.text(key: String): String? =
        if (isNull(key)) null else optString(key).trim().takeIf { it.isNotEmpty() }
}
