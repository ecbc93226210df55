/*
 * Refreshes the center token through a Retrofit API built lazily from the network factory and
 * turns each response into a CenterTokenRefreshOutcome. A zero code with data gives Success, and a
 * zero code without data or any thrown exception gives RetryableFailure.
 */
package com.brivelix.auth.impl.repository

import com.brivelix.auth.impl.api.CenterTokenRefreshApi
import com.brivelix.auth.impl.model.session.CenterTokenRefreshOutcome
import com.brivelix.auth.impl.session.CenterSessionNetworkFactory
import kotlinx.coroutines.runBlocking

internal class CenterTokenRepository(
    networkFactory: CenterSessionNetworkFactory,
) {
    private val refreshApi: CenterTokenRefreshApi by lazy {
        networkFactory.createRetrofit().create(CenterTokenRefreshApi::class.java)
    }

    fun refresh(refreshToken: String): CenterTokenRefreshOutcome =
        runCatching {
            // runBlocking lets non-suspending callers use refresh, but it blocks the calling
            // thread until the request finishes.
            runBlocking {
                refreshApi.refreshToken(refreshToken)
            }
        }.fold(
            onSuccess = { response ->
                // A non-zero (or missing) code means the server refused the refresh token.
                if (response.code != 0) {
                    CenterTokenRefreshOutcome.Rejected
                } else {
                    val payload = response.data
                    if (payload != null) {
                        CenterTokenRefreshOutcome.Success(payload)
                    } else {
                        // A success code with no payload counts as transient, not as a rejection.
                        CenterTokenRefreshOutcome.RetryableFailure
                    }
                }
            },
            onFailure = { CenterTokenRefreshOutcome.RetryableFailure },
        )
}
