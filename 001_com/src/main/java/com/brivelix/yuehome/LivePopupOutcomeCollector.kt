package com.brivelix.yuehome

import androidx.lifecycle.Lifecycle
import com.brivelix.popup.api.LivePopupOutcome
import kotlinx.coroutines.flow.FlowCollector

internal class LivePopupOutcomeCollector(
    private val activity: MainActivity,
) : FlowCollector<LivePopupOutcome> {
    override suspend fun emit(value: LivePopupOutcome) {
        if (activity.deferredGate.onLiveOutcome(value)) {
            activity.binding.root.post {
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
