/*
 * Defines the single entry point that receives each HomeTrackEvent.
 */
package com.brivelix.home.impl.tracker

interface HomeTracker {

    fun track(event: HomeTrackEvent)
}
