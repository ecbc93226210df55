/*
 * Parses scanned QR text into tenant binding data. fromContent reads the tenant and store ids from
 * URI query parameters, Base64-decodes the extra parameter into JSON through parseExtra and
 * decodeBase64Extra, and takes the gateway URL from its host. Any missing required value or thrown
 * exception yields null rather than a partial object.
 */
package com.brivelix.user.impl.model.domain

import android.net.Uri
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

internal data class UserMineTenantQrCode(
    val tenantId: String,
    val storeId: String,
    val gatewayUrl: String,
    val tenantName: String,
    val tenantLogo: String?,
    val tenantType: Int? = null,
    val tenantCompanyName: String? = null,
    val tenantDetail: UserMineScannedTenantDetail? = null,
) {
    /**
     * A blank name falls back to the tenant-id label, so tenantName "" with tenantId "12" gives
     * "租户12".
     */
    val displayTenantName: String
        get() = tenantName.takeIf { it.isNotBlank() } ?: "租户$tenantId"

    companion object {
        private val gson = Gson()

        fun fromContent(content: String): UserMineTenantQrCode? {
            val normalized = content.trim().ifEmpty { return null }
            return runCatching {
                val uri = Uri.parse(normalized)
                // The store id comes from the userId key. For ?tenantid=12&userId=34 this gives 12
                // and 34, and a blank value aborts the parse.
                val tenantId = uri.getQueryParameter("tenantid")?.trim()?.ifEmpty { null } ?: return@runCatching null
                val storeId = uri.getQueryParameter("userId")?.trim()?.ifEmpty { null } ?: return@runCatching null
                val extra = parseExtra(uri.getQueryParameter("extra")) ?: return@runCatching null
                val gatewayUrl = extra.host?.trim()?.ifEmpty { null } ?: return@runCatching null
                val tenantName = extra.decodedTenantName().ifBlank {
                    "租户$tenantId"
                }
                // Only fields carried by the QR are set, so tenantType, tenantCompanyName and
                // tenantDetail keep their null defaults.
                UserMineTenantQrCode(
                    tenantId = tenantId,
                    storeId = storeId,
                    gatewayUrl = gatewayUrl,
                    tenantName = tenantName,
                    tenantLogo = extra.tenantLogo,
                )
            }.getOrNull()
        }

        private fun parseExtra(extraText: String?): QrCodeEnvExtra? {
            val encodedExtra = extraText?.takeIf { it.isNotBlank() } ?: return null
            val decodedExtra = decodeBase64Extra(encodedExtra) ?: return null
            return try {
                gson.fromJson(decodedExtra, QrCodeEnvExtra::class.java)
            } catch (_: JsonSyntaxException) {
                null
            }
        }

        // Tries the standard alphabet first, then the URL-safe one; the order is swapped when the
        // text holds URL-safe characters, which the standard decoder would silently skip.
        private fun decodeBase64Extra(encodedExtra: String): String? {
            val flags = if (encodedExtra.any { it == '-' || it == '_' }) {
                listOf(Base64.URL_SAFE, Base64.DEFAULT)
            } else {
                listOf(Base64.DEFAULT, Base64.URL_SAFE)
            }
            for (flag in flags) {
                // Android's decoder throws IllegalArgumentException on bad input, so the first
                // flag whose decode doesn't throw decides the result.
                val decodedExtra = runCatching {
                    String(Base64.decode(encodedExtra, flag), Charsets.UTF_8)
                }.getOrNull()
                if (decodedExtra != null) {
                    return decodedExtra
                }
            }
            return null
        }
    }
}
