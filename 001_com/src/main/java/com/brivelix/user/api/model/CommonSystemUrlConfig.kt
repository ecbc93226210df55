/*
 * Nullable holder for system URL config: entry, auth, pay, receipt and mini-program values, plus
 * lists of born URLs and mini share paths, each wrapped in a small data class.
 */
package com.brivelix.user.api.model

data class CommonSystemUrlConfig(
    val entranceUrl: String?,
    val authUrl: String?,
    val bornAmsUrl: String?,
    val bornUrl: List<BornUrl>?,
    val payUrl: String?,
    val receiptUrl: String?,
    val publicUrl: String?,
    val businessUrl: String?,
    val miniUrl: String?,
    val miniAppId: String?,
    val miniSharePath: List<MiniSharePath>?,
    val id: Long?
) {
    data class BornUrl(
        val url: String?
    )

    data class MiniSharePath(
        val path: String?
    )
}
