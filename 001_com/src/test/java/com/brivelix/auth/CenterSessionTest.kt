/*
 * Exercises CenterSessionManager through its stored file and the stub server. Each test logs in by
 * SMS, then either swaps in the stored session with a new expiry through login or tells the server
 * to reject tokens. The outcome is read from fetchToken, the auth state flow, the token file and
 * the tenant session table. storedSession reads the file back through
 * EncryptedFileCenterSessionPersistence, so the checks see what was persisted, not only what the
 * manager holds in memory.
 */
package com.brivelix.auth

import android.app.Application
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.auth.api.model.AuthLoginState
import com.brivelix.auth.impl.model.domain.CenterTokenSession
import com.brivelix.auth.impl.session.CenterSessionManager
import com.brivelix.auth.impl.session.EncryptedFileCenterSessionPersistence
import com.brivelix.auth.impl.session.TenantSessionManager
import com.brivelix.tenant.api.capability.TenantCapability
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner

/**
 * The session's rules: the refresh before and after expiry, a refused refresh, the 401 retry and the two-step logout (the session
 * read back at the next start: YueShellTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CenterSessionTest {
    private lateinit var backend: AuthTestBackend
    /**
     * Location of the persisted center session under noBackupFilesDir; the file being gone shows
     * that a logout reached storage.
     */
    private val tokenFile get() = File(backend.app.noBackupFilesDir, "auth/center_token.json")

    @Before
    fun setUp() {
        backend = AuthTestBackend()
    }

    @After
    fun tearDown() = backend.close()

    private fun storedSession(): CenterTokenSession = EncryptedFileCenterSessionPersistence(backend.app).read()!!

    /**
     * login is used to swap in an edited session, which the manager then treats as the current
     * one.
     */
    private fun replaceSession(session: CenterTokenSession) = runBlocking { CenterSessionManager.login(session) }

    @Test
    fun tokenCloseToExpiryIsRefreshedOnceAndAnExpiredOneBeforeUse() {
        backend.loginBySms("13800000001")
        val original = storedSession()
        // An expiry an hour ahead counts as close to expiry: the next fetchToken refreshes and
        // returns a token that differs from the original.
        replaceSession(original.copy(expiresTime = System.currentTimeMillis() + 3_600_000L))
        val nearExpiry = CenterSessionManager.fetchToken()
        assertNotEquals(original.accessToken, nearExpiry)

        // An expiry already in the past: fetchToken must refresh before returning, so it returns a
        // new token that is not null.
        replaceSession(storedSession().copy(expiresTime = System.currentTimeMillis() / 1000 - 60))
        val afterExpiry = CenterSessionManager.fetchToken()
        assertNotNull(afterExpiry)
        assertNotEquals(nearExpiry, afterExpiry)
    }

    @Test
    fun refusedRefreshOfAnExpiredTokenLogsOut() {
        backend.loginBySms("13800000001")
        // true makes the server refuse the refresh too, not just the old token.
        backend.server.expireTokens(true)
        replaceSession(storedSession().copy(expiresTime = System.currentTimeMillis() - 1))

        // A refused refresh of an expired token ends the session: no token, the LoggedOut state
        // and the file deleted.
        assertNull(CenterSessionManager.fetchToken())
        assertEquals(AuthLoginState.LoggedOut, CenterSessionManager.authStateFlow.value)
        assertFalse(tokenFile.exists())
    }

    @Test
    fun centralRequestAnswered401IsRetriedOnceWithARefreshedToken() {
        backend.loginBySms("13800000002")
        val token = CenterSessionManager.fetchToken()
        // false rejects the current token while still letting a refresh succeed, so a central
        // request can recover after its 401.
        backend.server.expireTokens(false)

        val tenants = runBlocking {
            val capability = Aster.resolve(TenantCapability::class.java)!!
            capability.refresh()
            capability.authorizedTenants()
        }

        // The tenant list arrives whole after the retry, and the token in use has changed.
        assertEquals(listOf("1", "2"), tenants.map { it.readTenantId() })
        assertNotEquals(token, CenterSessionManager.fetchToken())
    }

    @Test
    fun logoutClearsTheSessionAtOnceThenTheStoredTokens() {
        backend.loginBySms("13800000002")
        runBlocking { Aster.resolve(TenantCapability::class.java)!!.refresh() }
        assertNotNull(TenantSessionManager.fetchSession())
        val auth = Aster.resolve(AuthCapability::class.java)!!

        // logout returns before storage is cleared: the logged-in check fails at once, while the
        // file and the tenant session row for tenant "1" are removed later, hence the await.
        auth.logout()

        assertFalse(auth.isLoggedIn())
        backend.await { !tokenFile.exists() && runBlocking { backend.db.tenantTokenSessionDao.session(1002L, "1") } == null }
    }
}
