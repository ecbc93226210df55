/*
 * Drives PopupScheduler with three recording slots and reads the order of their show and preempt
 * calls from one shared log. It covers an immediate show, preemption by a higher type, queuing of
 * a lower one, a release from a slot that no longer holds the screen being ignored, hand-over by
 * priority and clearSession preempting the last holder.
 */
package com.brivelix.popup

import com.brivelix.popup.api.OpsReachPopupSlot
import com.brivelix.popup.api.PopupDismissReason
import com.brivelix.popup.api.PopupType
import com.brivelix.popup.api.SurprisePopupSlot
import com.brivelix.popup.impl.scheduler.LivingShower
import com.brivelix.popup.impl.scheduler.PopupScheduler
import org.junit.Assert.assertEquals
import org.junit.Test

/** One popup at a time: LIVING > SURPRISE > OPS_REACH; a lower request waits, a higher one preempts. */
class PopupSchedulerTest {
    private val events = mutableListOf<String>()

    /**
     * Implements all three slot interfaces so one factory fills every constructor argument; only
     * show and preempt record, under the given name.
     */
    private fun recorder(name: String) = object : LivingShower, SurprisePopupSlot, OpsReachPopupSlot {
        override fun show() { events += "$name.show" }
        override fun preempt() { events += "$name.preempt" }
        override fun onDeferredInitAllowed() = Unit
        override fun onMainTabChanged(tabScene: Int) = Unit
        override fun notifyClosed(reason: PopupDismissReason) = Unit
    }

    @Test
    fun higherPreemptsLowerWaitsAndOnlyTheHolderReleases() {
        val scheduler = PopupScheduler(recorder("living"), recorder("surprise"), recorder("ops"))

        scheduler.requestShow(PopupType.OPS_REACH)
        // LIVING outranks the shown OPS_REACH, so ops.preempt is logged before living.show.
        scheduler.requestShow(PopupType.LIVING)
        // SURPRISE is below LIVING, so it waits and logs nothing.
        scheduler.requestShow(PopupType.SURPRISE)
        assertEquals(PopupType.LIVING, scheduler.currentType())
        assertEquals(listOf("ops.show", "ops.preempt", "living.show"), events)

        // A stale release from the preempted slot changes nothing.
        scheduler.releaseAndShowNext(PopupType.OPS_REACH, PopupDismissReason.CLOSE_BUTTON)
        assertEquals(PopupType.LIVING, scheduler.currentType())

        scheduler.releaseAndShowNext(PopupType.LIVING, PopupDismissReason.ENTERED_LIVE_ROOM)
        assertEquals(PopupType.SURPRISE, scheduler.currentType())
        // The preempted OPS_REACH was kept waiting, so it shows after SURPRISE; drop(3) skips the
        // first phase's three entries.
        scheduler.releaseAndShowNext(PopupType.SURPRISE, PopupDismissReason.CLOSE_BUTTON)
        assertEquals(PopupType.OPS_REACH, scheduler.currentType())
        assertEquals(listOf("surprise.show", "ops.show"), events.drop(3))

        scheduler.clearSession()
        assertEquals(PopupType.NONE, scheduler.currentType())
        assertEquals("ops.preempt", events.last())
    }
}
