/*
 * Sealed set of exactly three tenant token refresh results, so callers can branch exhaustively
 * with when.
 */
package com.brivelix.auth.impl.model.session

import com.brivelix.auth.impl.model.transmit.resp.TenantAuthTokenResp

internal sealed interface TenantTokenRefreshOutcome {

    data class Success(
        val result: TenantAuthTokenResp,
    ) : TenantTokenRefreshOutcome

    /**
     * Both failure outcomes are data objects without fields; the tenant response exists only
     * inside Success.
     */
    data object Rejected : TenantTokenRefreshOutcome

    data object RetryableFailure : TenantTokenRefreshOutcome
}
