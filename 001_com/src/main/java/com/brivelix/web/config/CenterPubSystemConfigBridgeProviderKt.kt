/*
 * Uses the activity's lifecycleScope as the bridge's coroutine scope, or null when the activity is
 * not a LifecycleOwner.
 */
package com.brivelix.web.config

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivelix.web.bridge.WebBridgeContext
import kotlinx.coroutines.CoroutineScope

@Suppress("ktlint:standard:filename")
internal fun defaultCoroutineScope(context: WebBridgeContext): CoroutineScope? {
    return (context.activity as? LifecycleOwner)?.lifecycleScope
}
