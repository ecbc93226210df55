/*
 * Holds tenant and host details carried with a scanned code, and gives the tenant name URL-decoded
 * as UTF-8.
 */
package com.brivelix.user.impl.model.domain

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/**
 * 二维码环境附加信息（租户、主机等）。
 */
internal data class QrCodeEnvExtra(
    val tenantId: String?,
    val host: String?,
    val tenantName: String?,
    val tenantLogo: String?,
) {
    /** URL 解码后的租户名；为空时返回空串，解码失败时返回原值 */
    fun decodedTenantName(): String {
        val raw = tenantName
        if (raw.isNullOrBlank()) return ""
        // A malformed percent escape makes decode throw, and the raw name is returned instead.
        return runCatching {
            URLDecoder.decode(raw, StandardCharsets.UTF_8.name())
        }.getOrElse { raw }
    }
}
