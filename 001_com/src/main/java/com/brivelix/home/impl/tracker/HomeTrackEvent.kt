/*
 * Pairs an event name with string parameters for HomeTracker.track.
 */
package com.brivelix.home.impl.tracker

data class HomeTrackEvent(
    val name: String,
    val params: Map<String, String>,
)
