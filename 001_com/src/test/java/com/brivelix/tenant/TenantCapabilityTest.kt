/*
 * Resolves TenantCapability through Aster against an AuthTestBackend that each test creates, logs
 * in by SMS and closes afterwards. One test follows refresh, then switches and counts change
 * callbacks; the other clears the in-memory current tenant and checks that warmup restores the
 * stored choice.
 */
package com.brivelix.tenant

import android.app.Application
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.AuthTestBackend
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.tenant.impl.manager.TenantContextManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner

/** Current tenant, detail, authorized list refresh, switch and change observers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TenantCapabilityTest {
    private lateinit var backend: AuthTestBackend

    @Before
    fun setUp() {
        backend = AuthTestBackend()
        backend.loginBySms("13800000002")
    }

    @After
    fun tearDown() = backend.close()

    @Test
    fun loginPublishesTheAuthorizedTenantsAndASwitchNotifiesObservers() = runBlocking {
        val tenant = Aster.resolve(TenantCapability::class.java)!!
        var changes = 0
        // Counts every change callback; refresh below must leave it at 0, and the one successful
        // switch raises it to 1.
        tenant.observeTenantChange { changes++ }

        tenant.refresh()

        assertEquals(listOf("1", "2"), tenant.authorizedTenants().map { it.readTenantId() })
        assertEquals("1", tenant.currentTenant()?.readTenantId())
        assertEquals("悦家东区", tenant.currentTenantDetail()?.readName())
        assertEquals(0, changes)

        assertTrue(tenant.switchTenant("2"))
        assertEquals("2", tenant.currentTenant()?.readTenantId())
        assertEquals(1, changes)
        // An id outside the authorized list of 1 and 2 returns false and keeps tenant 2 current.
        assertFalse(tenant.switchTenant("404"))
        assertEquals("2", tenant.currentTenant()?.readTenantId())
    }

    @Test
    fun theStoredSelectionIsTheCurrentTenantAfterARestart() = runBlocking {
        val tenant = Aster.resolve(TenantCapability::class.java)!!
        tenant.refresh()
        tenant.switchTenant("2")

        // With the manager's current tenant dropped, warmup can only get tenant 2 from the stored
        // selection.
        TenantContextManager.setCurrentTenant(null)
        TenantContextManager.warmup()

        assertEquals("2", tenant.currentTenant()?.readTenantId())
    }
}
