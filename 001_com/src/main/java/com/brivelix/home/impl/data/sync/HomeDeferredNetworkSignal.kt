/*
 * One-way latch that records when deferred network work may start, exposed both as a plain boolean
 * and as a StateFlow; once set it stays on until the test-only reset.
 */
package com.brivelix.home.impl.data.sync

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal object HomeDeferredNetworkSignal {

    private val lock = Any()

    @Volatile
    private var allowed = false

    private val mutableAllowedState = MutableStateFlow(false)
    val allowedState: StateFlow<Boolean> = mutableAllowedState.asStateFlow()
    val allowedFlow: Flow<Boolean> = allowedState

    fun isAllowed(): Boolean = allowed

    // Returns true only for the call that switches the signal on.
    fun markAllowed(): Boolean {
        return synchronized(lock) {
            // Reading and writing under the lock means that, of several concurrent callers, just
            // one sees the change.
            val changed = !allowed
            allowed = true
            // StateFlow drops equal values, so repeated calls do not re-notify collectors.
            mutableAllowedState.value = true
            changed
        }
    }

    @androidx.annotation.VisibleForTesting
    fun reset() {
        synchronized(lock) {
            allowed = false
            mutableAllowedState.value = false
        }
    }
}
