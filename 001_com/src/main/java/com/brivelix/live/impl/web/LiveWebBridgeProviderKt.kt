/*
 * Helpers for live web bridge features: a coroutine scope tied to the activity lifecycle, and a
 * calendar event title.
 */
package com.brivelix.live.impl.web

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivelix.web.bridge.WebBridgeContext
import kotlinx.coroutines.CoroutineScope

/**
 * Returns null when the bridge's activity is not a LifecycleOwner.
 */
internal fun defaultCoroutineScope(context: WebBridgeContext): CoroutineScope? {
    return (context.activity as? LifecycleOwner)?.lifecycleScope
}

/**
 * A null liveName leaves only the fixed text.
 */
internal fun buildLiveCalendarTitle(liveName: String?): String = "【开播提醒】${liveName.orEmpty()}已开始！"
