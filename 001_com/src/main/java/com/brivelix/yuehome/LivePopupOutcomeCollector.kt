/*
 * Collects live popup outcomes for the main activity. It marks room entries on the activity and
 * hands each outcome to the deferred gate. When the gate reports a pending step, it schedules a
 * check for a return from the live room.
 */
package com.brivelix.yuehome

import androidx.lifecycle.Lifecycle
import com.brivelix.popup.api.LivePopupOutcome
import kotlinx.coroutines.flow.FlowCollector

internal class LivePopupOutcomeCollector(
    private val activity: MainActivity,
) : FlowCollector<LivePopupOutcome> {
    override suspend fun emit(value: LivePopupOutcome) {
        // Every entry, not only the gate's first one: the return from the room keeps the popup away.
        if (value is LivePopupOutcome.EnteredLiveRoom) activity.liveRoomEnteredFromPopup = true
        // Only a true result from the gate schedules the check below.
        if (activity.deferredGate.onLiveOutcome(value)) {
            activity.binding.root.post {
                // This runs later on the main thread and acts only if the activity is at least
                // RESUMED and a return is still pending. The return is consumed before the
                // foreground call, so one return is handled once.
                if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                    activity.deferredGate.hasReturnFromLive()
                ) {
                    activity.deferredGate.consumeReturnFromLive()
                    activity.deferredGate.onReturnFromLiveForeground(true)
                }
            }
        }
    }
}
