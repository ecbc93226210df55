/*
 * Suspends until AuthLoginManager reports the original login host returned for transactionId.
 */
package com.brivelix.auth.impl.login

internal suspend fun awaitOneClickHostReturn(transactionId: String) {
    AuthLoginManager.awaitOriginalLoginHostReturned(transactionId)
}
