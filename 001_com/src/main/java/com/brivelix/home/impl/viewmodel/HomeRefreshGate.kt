/*
 * Decides whether a home sync for a given reason should start, be merged into a running sync with
 * the same reason, or be dropped because that reason just finished. Callers call evaluate, then
 * onAccepted when work starts, then onFinished when it ends. The state is plain vars with no
 * synchronization.
 */
package com.brivelix.home.impl.viewmodel

import com.brivelix.home.impl.data.sync.HomeSyncReason

class HomeRefreshGate(
    private val debounceMillis: Long = DEFAULT_DEBOUNCE_MILLIS,
    private val clockMs: () -> Long = System::currentTimeMillis
) {
    enum class Decision { ADMIT, FOLD, DEBOUNCE }

    private var inFlightReason: HomeSyncReason? = null
    private var lastFinishedReason: HomeSyncReason? = null
    private var lastFinishedAtMs = 0L

    fun evaluate(reason: HomeSyncReason): Decision {
        if (inFlightReason == reason) return Decision.FOLD
        // Debounce applies only when nothing is in flight. With 400 ms, a reason that finished at
        // t=1000 is debounced at t=1300 and admitted at t=1400. A different reason arriving while
        // another runs is admitted.
        if (
            inFlightReason == null &&
            reason == lastFinishedReason &&
            clockMs() - lastFinishedAtMs < debounceMillis
        ) {
            return Decision.DEBOUNCE
        }
        return Decision.ADMIT
    }

    fun onAccepted(reason: HomeSyncReason) {
        inFlightReason = reason
    }

    fun onFinished(reason: HomeSyncReason, cancelled: Boolean) {
        if (inFlightReason == reason) inFlightReason = null
        // A cancelled run frees the in-flight slot but opens no debounce window, so an immediate
        // retry is admitted.
        if (!cancelled) {
            lastFinishedReason = reason
            lastFinishedAtMs = clockMs()
        }
    }

    companion object {
        const val DEFAULT_DEBOUNCE_MILLIS = 400L
    }
}
