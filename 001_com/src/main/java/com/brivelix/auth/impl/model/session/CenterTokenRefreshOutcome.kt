/*
 * Sealed set of exactly three center token refresh results, so a when over it can be exhaustive.
 */
package com.brivelix.auth.impl.model.session

import com.brivelix.auth.impl.model.transmit.resp.CenterAuthTokenResp

internal sealed interface CenterTokenRefreshOutcome {

    data class Success(
        val result: CenterAuthTokenResp,
    ) : CenterTokenRefreshOutcome

    /**
     * Rejected and RetryableFailure are payload-free singletons; only Success carries a response.
     */
    data object Rejected : CenterTokenRefreshOutcome

    data object RetryableFailure : CenterTokenRefreshOutcome
}
