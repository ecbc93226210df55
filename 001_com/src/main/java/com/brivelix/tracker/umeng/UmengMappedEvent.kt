/*
 * Carries a Umeng event name and its attribute map for reporting.
 */
package com.brivelix.tracker.umeng

internal data class UmengMappedEvent(
    val eventName: String,
    val params: Map<String, Any>,
)
