/*
 * Defines numeric auth error codes and checks a nullable code against two sets: snapshot errors
 * that call for WeChat reauthorization, and identity or account-state errors that call for a
 * high-importance message.
 */
package com.brivelix.auth.impl.model.domain

internal object AuthErrorCode {
    const val APP_IDENTITY_CONFLICT = 1_002_000_008
    const val APP_ACCOUNT_DEACTIVATING = 1_002_000_009
    const val APP_ACCOUNT_COOLING_OFF = 1_002_000_010
    const val WECHAT_MOBILE_REQUIRED = 1_002_000_011
    const val WECHAT_SNAPSHOT_EXPIRED = 1_002_000_012
    const val WECHAT_SNAPSHOT_MISMATCH = 1_002_000_013

    /**
     * A null or unlisted code gives false here and in requiresHighImportanceMessage.
     */
    fun requiresWechatReauthorization(code: Int?): Boolean {
        return code == WECHAT_SNAPSHOT_EXPIRED || code == WECHAT_SNAPSHOT_MISMATCH
    }

    fun requiresHighImportanceMessage(code: Int?): Boolean {
        return code == APP_IDENTITY_CONFLICT ||
            code == APP_ACCOUNT_DEACTIVATING ||
            code == APP_ACCOUNT_COOLING_OFF
    }
}
