/*
 * Authorizes a tenant, refreshes its tokens and saves or restores a TenantTokenSession through a
 * DAO looked up from HabitatFactory. Authorization and refresh use separate Retrofit APIs from two
 * network factories, and each API is built lazily on first use. refresh maps results to a
 * TenantTokenRefreshOutcome the same way the center repository does, while authorize returns null
 * for a non-zero code. Persistence is optional: if the DAO cannot be obtained, restoring yields
 * null and storing does nothing.
 */
package com.brivelix.auth.impl.repository

import com.brivelix.auth.impl.api.CenterTenantAuthApi
import com.brivelix.auth.impl.api.TenantTokenRefreshApi
import com.brivelix.auth.impl.dao.TenantTokenSessionDao
import com.brivelix.auth.impl.domain.toTenantTokenSession
import com.brivelix.auth.impl.domain.toTenantTokenSessionEntity
import com.brivelix.auth.impl.model.domain.TenantTokenSession
import com.brivelix.auth.impl.model.session.TenantTokenRefreshOutcome
import com.brivelix.auth.impl.model.transmit.req.TenantAuthReq
import com.brivelix.auth.impl.model.transmit.resp.TenantAuthTokenResp
import com.brivelix.auth.impl.session.TenantSessionNetworkFactory
import com.brivelix.habitat.runtime.HabitatFactory

internal class TenantTokenRepository(
    authorizationNetworkFactory: TenantSessionNetworkFactory,
    refreshNetworkFactory: TenantSessionNetworkFactory,
) {
    private val tenantAuthApi: CenterTenantAuthApi by lazy {
        authorizationNetworkFactory.createRetrofit().create(CenterTenantAuthApi::class.java)
    }
    private val refreshApi: TenantTokenRefreshApi by lazy {
        refreshNetworkFactory.createRetrofit().create(TenantTokenRefreshApi::class.java)
    }
    /**
     * The lookup runs once, and if it throws, the lazy value stays null, so later calls never
     * retry the lookup.
     */
    private val tenantTokenSessionDao: TenantTokenSessionDao? by lazy {
        runCatching { HabitatFactory.get(TenantTokenSessionDao::class) }.getOrNull()
    }

    /**
     * Exceptions from authorizeTenant are not caught here and reach the caller, and a zero code
     * can still return null when the response has no data.
     */
    suspend fun authorize(
        tenantId: String,
        storeId: String?,
        scene: Int = 1,
    ): TenantAuthTokenResp? =
        tenantAuthApi.authorizeTenant(
            TenantAuthReq(
                tenantId = tenantId,
                storeId = storeId,
                scene = scene,
            ),
        ).let { response -> if (response.code == 0) response.data else null }

    suspend fun refresh(
        tenantId: String,
        accessToken: String,
        refreshToken: String,
    ): TenantTokenRefreshOutcome =
        runCatching {
            refreshApi.refreshToken(
                tenantId,
                "$BEARER_PREFIX$accessToken",
                refreshToken,
            )
        }.fold(
            onSuccess = { response ->
                // A non-zero (or missing) code means the server refused the refresh token.
                if (response.code != 0) {
                    TenantTokenRefreshOutcome.Rejected
                } else {
                    val payload = response.data
                    if (payload != null) {
                        TenantTokenRefreshOutcome.Success(payload)
                    } else {
                        TenantTokenRefreshOutcome.RetryableFailure
                    }
                }
            },
            onFailure = { TenantTokenRefreshOutcome.RetryableFailure },
        )

    suspend fun restoreSession(
        centerUserId: Long,
        tenantId: String,
    ): TenantTokenSession? =
        tenantTokenSessionDao?.runCatching {
            session(centerUserId, tenantId)?.toTenantTokenSession()
        }?.getOrNull()

    suspend fun storeSession(session: TenantTokenSession) {
        tenantTokenSessionDao?.upsert(session.toTenantTokenSessionEntity())
    }

    private companion object {
        const val BEARER_PREFIX: String = "Bearer "
    }
}
