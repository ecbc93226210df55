/*
 * Fire-and-forget bus that broadcasts sync reasons to whoever is collecting at that moment, never
 * suspending the sender.
 */
package com.brivelix.home.impl.data.sync

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object HomeForegroundRefreshBus {

    /**
     * With eight extra slots and DROP_OLDEST, tryEmit never fails while someone collects; a ninth
     * unread event pushes out the oldest one.
     */
    private val mutableEvents = MutableSharedFlow<HomeSyncReason>(
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    val events: SharedFlow<HomeSyncReason> = mutableEvents.asSharedFlow()

    fun dispatch(reason: HomeSyncReason): Boolean = tryDispatch(reason)

    // Events are dropped when nobody is collecting.
    @androidx.annotation.VisibleForTesting
    internal fun tryDispatch(reason: HomeSyncReason): Boolean {
        // Returning false here lets the caller see that the event reached no one.
        if (mutableEvents.subscriptionCount.value <= 0) return false
        return mutableEvents.tryEmit(reason)
    }
}
