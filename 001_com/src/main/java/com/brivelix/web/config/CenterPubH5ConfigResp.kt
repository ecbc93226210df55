package com.brivelix.web.config

import com.google.gson.annotations.SerializedName

/**
 * H5 配置远程响应。
 */
data class CenterPubH5ConfigResp(
    @SerializedName("h5Domain")
    val h5Domain: String?,
    @SerializedName("appTenantId")
    val appTenantId: String?
) {
    /**
     * Returns null if either the host or the tenant id is missing or blank, so callers never get a
     * partial config.
     */
    fun toCenterPubH5Config(): CenterPubH5Config? {
        val normalizedHost = normalizeH5Host(h5Domain) ?: return null
        val normalizedTenantId = appTenantId?.trim()?.takeIf { it.isNotBlank() } ?: return null
        return CenterPubH5Config(
            h5Host = normalizedHost,
            appTenantId = normalizedTenantId
        )
    }

    private fun normalizeH5Host(rawHost: String?): String? {
        val trimmedHost = rawHost?.trim()?.trimEnd('/')?.takeIf { it.isNotBlank() } ?: return null
        return if (trimmedHost.startsWith("http://", ignoreCase = true) ||
            trimmedHost.startsWith("https://", ignoreCase = true)
        ) {
            trimmedHost
        } else {
            "https://$trimmedHost"
        }
    }
}
