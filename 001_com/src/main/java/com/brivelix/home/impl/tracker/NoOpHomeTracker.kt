/*
 * Implements HomeTracker by discarding every event it receives.
 */
package com.brivelix.home.impl.tracker

class NoOpHomeTracker : HomeTracker {

    override fun track(event: HomeTrackEvent) {
        // Intentionally empty.
    }
}
