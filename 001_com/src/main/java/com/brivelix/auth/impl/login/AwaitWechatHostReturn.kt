/*
 * Suspends until AuthLoginManager reports that the WeChat request host returned, for this
 * transaction and SMS login activity.
 */
package com.brivelix.auth.impl.login

import com.brivelix.auth.impl.ui.activity.AuthSmsLoginActivity

internal suspend fun awaitWechatHostReturn(
    transactionId: String,
    loginActivity: AuthSmsLoginActivity,
) {
    AuthLoginManager.awaitWechatRequestHostReturned(
        transactionId,
        loginActivity,
    )
}
