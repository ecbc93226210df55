/*
 * Wraps a click listener so that taps arriving within intervalMillis of the last accepted tap are
 * dropped.
 */
package com.brivelix.content.detail.impl.ui

import android.os.SystemClock
import android.view.View

private const val DEFAULT_CLICK_DEBOUNCE_MILLIS = 600L

internal fun View.setDebouncedClickListener(
    intervalMillis: Long = DEFAULT_CLICK_DEBOUNCE_MILLIS,
    listener: (View) -> Unit,
) {
    var lastClickTime = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        // With 600 ms, taps at 1000 and 1400 ms: the second is dropped (400 < 600), and only
        // accepted taps move the window forward.
        if (now - lastClickTime < intervalMillis) {
            return@setOnClickListener
        }
        lastClickTime = now
        listener(view)
    }
}
