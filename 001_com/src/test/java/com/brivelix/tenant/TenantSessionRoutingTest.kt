/*
 * Checks tenant sessions and tenant request routing against an AuthTestBackend logged in by SMS,
 * with the tenant list refreshed before each test so a current tenant exists. Sessions read
 * through TenantSessionManager are compared with the rows in the backend's database; requests go
 * through an OkHttp client built from the routing and auth interceptors, and the server's
 * expireTokens call forces the refresh paths.
 */
package com.brivelix.tenant

import android.app.Application
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.AuthTestBackend
import com.brivelix.auth.impl.interceptor.TenantAuthInterceptorImpl
import com.brivelix.auth.impl.session.TenantSessionManager
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.tenant.impl.network.interceptor.TenantUrlRoutingInterceptor
import com.brivelix.tenant.impl.network.interceptor.TenantUrlRoutingInterceptor.TenantRoutingSnapshot
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner

/** Tenant sessions authorized, stored and refreshed; tenant requests routed to the tenant's gateway. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TenantSessionRoutingTest {
    private lateinit var backend: AuthTestBackend

    @Before
    fun setUp() {
        backend = AuthTestBackend()
        backend.loginBySms("13800000002")
        runBlocking { Aster.resolve(TenantCapability::class.java)!!.refresh() }
    }

    @After
    fun tearDown() = backend.close()

    /**
     * OkHttp runs application interceptors in the order added, so routing rewrites the request
     * before the auth interceptor sees it.
     */
    private fun tenantClient() = OkHttpClient.Builder()
        .addInterceptor(TenantUrlRoutingInterceptor())
        .addInterceptor(TenantAuthInterceptorImpl())
        .build()

    /**
     * The .invalid host cannot resolve, so an answer shows that routing replaced it with the
     * tenant gateway; use closes the response.
     */
    private fun couponCount(): String =
        tenantClient().newCall(Request.Builder().url("http://tenant.invalid/app-api/product/user-coupon/getUserCouponNum").build())
            .execute().use { it.body.string() }

    @Test
    fun tenantSessionIsAuthorizedStoredAndRefreshedThroughTheTenantGateway() {
        val session = TenantSessionManager.fetchSession()!!
        assertEquals("1", session.tenantId)
        // The stored row for user 1002 and tenant 1 holds the same access token the manager
        // returned.
        assertEquals(session.accessToken, runBlocking { backend.db.tenantTokenSessionDao.session(1002L, "1") }?.accessToken)

        backend.server.expireTokens(false)
        // Passing the expired token yields a different one, which the database then stores too.
        val refreshed = TenantSessionManager.fetchSession(session.accessToken)

        assertNotNull(refreshed)
        assertNotEquals(session.accessToken, refreshed!!.accessToken)
        assertEquals(refreshed.accessToken, runBlocking { backend.db.tenantTokenSessionDao.session(1002L, "1") }?.accessToken)
    }

    @Test
    fun tenantRequestGoesToTheCurrentTenantGatewayAndIsRetriedOnceAfter401() {
        assertTrue(couponCount().contains("\"data\":1"))
        val token = TenantSessionManager.fetchSession()!!.accessToken

        backend.server.expireTokens(false)

        // The second call still answers data 1 while the manager's token has changed, so the auth
        // interceptor refreshed and retried.
        assertTrue(couponCount().contains("\"data\":1"))
        assertNotEquals(token, TenantSessionManager.fetchSession()!!.accessToken)
    }

    @Test
    fun gatewayCheckRejectsARequestForAnotherTenant() {
        // The snapshot pins routing to tenant 1's gateway while the request names tenant 2 and
        // asks for the gateway check, so execute must throw IOException.
        val routing = TenantUrlRoutingInterceptor { TenantRoutingSnapshot("1", backend.server.baseUrl() + "/gw/1") }
        val request = Request.Builder().url("http://tenant.invalid/app-api/member/auth/refresh-token?refreshToken=x")
            .header("tenant-id", "2")
            .header("X-Brivelix-Check-Tenant-Gateway", "true")
            .post(ByteArray(0).toRequestBody())
            .build()

        assertThrows(IOException::class.java) {
            OkHttpClient.Builder().addInterceptor(routing).build().newCall(request).execute()
        }
    }
}
