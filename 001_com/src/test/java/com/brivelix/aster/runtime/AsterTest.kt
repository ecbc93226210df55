/*
 * Checks the Aster runtime against a registry that the test builds itself. setUp installs one
 * installer that registers a route to TargetActivity and a capability keyed "test.counter" backed
 * by CounterCapabilityImpl. tearDown calls Aster.initialize(app) so that the tests after it see
 * the app's own registries again. The tests resolve the capability through its interface, navigate
 * to the route with extras and flags, and try a route that nobody registered. The companion's
 * counter is static state shared across tests, reset in setUp, and counts the instances built.
 */
package com.brivelix.aster.runtime

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.brivelix.aster.runtime.registry.AsterRegistrar
import com.brivelix.aster.runtime.registry.AsterRegistryInstaller
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AsterTest {
    interface CounterCapability : Capability

    class CounterCapabilityImpl : CounterCapability {
        var application: Application? = null

        init {
            // Every construction bumps the companion's counter, which lets the test tell a single
            // instance made on first use from one made at install or on each resolve.
            created++
        }

        override fun initialize(application: Application) {
            this.application = application
        }
    }

    class TargetActivity : Activity()

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        /**
         * Reset before install, because the counter lives in the companion and would otherwise
         * carry over from the tests before.
         */
        created = 0
        Aster.install(app, listOf(object : AsterRegistryInstaller {
            override fun install(registrar: AsterRegistrar) {
                registrar.registerRoute("/test/target", TargetActivity::class.java)
                registrar.registerCapability("test.counter", CounterCapabilityImpl::class.java, true)
            }
        }))
    }

    /** Puts the app's own registries back for the tests that follow. */
    @After
    fun tearDown() = Aster.initialize(app)

    @Test
    fun capabilityIsCreatedOnceOnFirstResolveAndInitialisedWithTheApplication() {
        // Install alone builds nothing; the instance appears on the first resolve, and a second
        // resolve returns that same object.
        assertEquals(0, created)
        val first = Aster.resolve(CounterCapability::class.java) as CounterCapabilityImpl
        assertSame(first, Aster.resolve(CounterCapability::class.java))
        assertEquals(1, created)
        assertSame(app, first.application)
        // A type with no registered capability resolves to null instead of throwing.
        assertNull(Aster.resolve(Runnable::class.java))
    }

    @Test
    fun extrasAndFlagsReachTheRegisteredActivity() {
        val opened = Aster.build("/test/target")
            .putString("name", "home")
            .putLong("id", 42L)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .navigate(app)

        assertTrue(opened)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(TargetActivity::class.java.name, intent.component?.className)
        assertEquals("home", intent.getStringExtra("name"))
        assertEquals(42L, intent.getLongExtra("id", 0L))
        // The started intent carries NEW_TASK as well as CLEAR_TOP, and navigate was given the
        // application, not an activity; the flags are compared as a whole, so any other added flag
        // fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
    }

    @Test
    fun unknownRouteIsNotNavigated() {
        // Resets to the app's own registries first, so the lookup runs against them rather than
        // against the test's route.
        Aster.initialize(app)
        assertFalse(Aster.build("/no/such/route").navigate(app))
        // A failed lookup starts nothing, so Robolectric's queue of started activities stays
        // empty.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    companion object {
        var created = 0
    }
}
