/*
 * Keeps per-session state that decides when the deferred home refresh and popup init may run. Live
 * popup outcomes, the return from the live room and session clears all lead to fireDeferredOnce.
 * That method acts at most once until onSessionCleared resets the flags. The normal live path is
 * onLiveOutcome(EnteredLiveRoom), which marks the fire as pending, followed later by
 * onReturnFromLiveForeground(true), which performs it.
 */
package com.brivelix.yuehome.popup

import com.brivelix.aster.runtime.Aster
import com.brivelix.home.api.HomeRefreshCapability
import com.brivelix.home.api.HomeRefreshReason
import com.brivelix.popup.api.LivePopupOutcome
import com.brivelix.popup.api.PopupHostCapability
import com.brivelix.quill.Quill

/**
 * Gates the deferred home refresh and popup init behind [LivePopupOutcome] or a session clear.
 */
class MainPopupDeferredGate(
    private val onDeferredFired: () -> Unit = {},
) {

    private companion object {
        private const val TAG = "MainPopupDeferred"
    }

    // Set by fireDeferredOnce and reset to false only by onSessionCleared.
    private var deferredFired = false
    // Set only by EnteredLiveRoom before any fire, and cleared when the fire happens or the
    // session clears.
    private var pendingDeferredAfterLiveReturn = false
    // Separate from firing: it stays true after the deferred fire until consumeReturnFromLive or
    // onSessionCleared clears it.
    private var returnFromLive = false

    /**
     * Returns true only when entering the live room postpones the deferred fire until the return.
     */
    fun onLiveOutcome(outcome: LivePopupOutcome): Boolean {
        return when (outcome) {
            is LivePopupOutcome.EnteredLiveRoom -> {
                // Once the fire has happened, entering the live room changes no flags and returns
                // false.
                if (deferredFired) {
                    Quill.debug(TAG) { "EnteredLiveRoom ignored: deferred already fired for this round." }
                    return false
                }
                Quill.debug(TAG) { "EnteredLiveRoom: mark pendingDeferredAfterLiveReturn, do not fire." }
                pendingDeferredAfterLiveReturn = true
                returnFromLive = true
                true
            }
            is LivePopupOutcome.Presented -> {
                // Presented changes no state; a later Skipped, Dismissed or EnteredLiveRoom
                // outcome decides.
                Quill.debug(TAG) { "Presented: wait terminal outcome, do not fire deferred." }
                false
            }
            is LivePopupOutcome.Skipped -> {
                Quill.debug(TAG) { "Skipped reason=${outcome.reason}: fire deferred immediately." }
                fireDeferredOnce()
                false
            }
            is LivePopupOutcome.Dismissed -> {
                Quill.debug(TAG) { "Dismissed reason=${outcome.reason}: fire deferred immediately." }
                fireDeferredOnce()
                false
            }
        }
    }

    fun hasReturnFromLive(): Boolean = returnFromLive

    // Reads and clears in one call, so a second call returns false until EnteredLiveRoom sets the
    // flag again.
    fun consumeReturnFromLive(): Boolean {
        val value = returnFromLive
        returnFromLive = false
        return value
    }

    /**
     * Fires deferred on return from the live room if entering it left the fire pending.
     */
    fun onReturnFromLiveForeground(isReturnFromLive: Boolean) {
        if (!isReturnFromLive) return
        // A return from live with nothing pending, for example after the fire came from Skipped,
        // does nothing.
        if (!pendingDeferredAfterLiveReturn) {
            Quill.debug(TAG) { "Return from live without pending deferred; skip fire." }
            return
        }
        Quill.info(TAG) { "Return from live with pending: fire deferred and clear pending." }
        fireDeferredOnce()
        pendingDeferredAfterLiveReturn = false
    }

    /** Fires once if not fired yet, then resets all flags for a new session. */
    fun onSessionCleared() {
        // Clearing the session must not leave home blocked, so an unfired gate fires before the
        // reset.
        if (!deferredFired) {
            Quill.info(TAG) { "Session cleared before deferred fired; fire once to unblock home." }
            fireDeferredOnce()
        }
        pendingDeferredAfterLiveReturn = false
        returnFromLive = false
        // Reset last, after the possible fire, so the next session can fire once again.
        deferredFired = false
        Quill.debug(TAG) { "Deferred gate reset for new session." }
    }

    fun fireDeferredOnce() {
        if (deferredFired) {
            Quill.debug(TAG) { "fireDeferredOnce ignored: already fired." }
            return
        }
        // Flags are set before the capability calls, so the gate counts as fired even if both
        // capabilities are missing.
        deferredFired = true
        pendingDeferredAfterLiveReturn = false
        Quill.info(TAG) { "fireDeferredOnce: allow home network refresh." }
        // runCatching turns a failed resolve into null, and a missing refresh capability only logs
        // a warning.
        runCatching { Aster.resolve(HomeRefreshCapability::class.java) }
            .getOrNull()
            ?.requestRefresh(HomeRefreshReason.NETWORK_AVAILABLE)
            ?: Quill.warn(TAG) { "HomeRefreshCapability unavailable; deferred home refresh skipped." }
        // A missing popup host is skipped without a log.
        runCatching { Aster.resolve(PopupHostCapability::class.java) }
            .getOrNull()
            ?.onDeferredInitAllowed()
        // The callback runs on every actual fire, after both capability calls.
        onDeferredFired()
    }
}
