/*
 * Marks the request as submitted, moves the transaction from STARTING_WECHAT to
 * AUTHORIZING_WECHAT, then stores in the caller's flag whether the one-click provider dismissed
 * its authorization screen.
 */
package com.brivelix.auth.impl.login

import com.brivelix.auth.impl.login.AuthLoginManager.LoginStage
import com.brivelix.auth.impl.oneclick.JVerifyOneClickProvider
import kotlin.jvm.internal.Ref

internal suspend fun dismissOneClickAuthorization(
    requestSubmitted: Ref.BooleanRef,
    transactionId: String,
    authorizationDismissed: Ref.BooleanRef,
) {
    requestSubmitted.element = true
    AuthLoginManager.transition(
        transactionId,
        setOf(LoginStage.STARTING_WECHAT),
        LoginStage.AUTHORIZING_WECHAT,
    )
    authorizationDismissed.element = JVerifyOneClickProvider.dismissAuthorization()
}
