/*
 * Turns scanned text into a self-service device code that keeps the trimmed text as url, or
 * returns null otherwise.
 */
package com.brivelix.user.impl.model.domain

/**
 * 扫码页收到自助设备二维码时的轻量解析结果。
 */
data class UserMineSelfServiceQrCode(
    val url: String
) {
    companion object {
        private const val KEY_VERIFY_BY_SELF = "verifyBySelf"

        fun fromContent(content: String): UserMineSelfServiceQrCode? {
            val verifyUrl = content.trim()
            if (verifyUrl.isEmpty()) {
                return null
            }
            // Case-sensitive substring match anywhere, e.g. "x?verifyBySelf=1" passes.
            if (!verifyUrl.contains(KEY_VERIFY_BY_SELF)) {
                return null
            }
            return UserMineSelfServiceQrCode(verifyUrl)
        }
    }
}
