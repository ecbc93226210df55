package com.brivelix.tracker

/**
 * Plain interface, not fun interface, so a Kotlin lambda cannot implement it.
 */
interface TrackerNetworkStateProvider {
    fun isNetworkAvailable(): Boolean
}
