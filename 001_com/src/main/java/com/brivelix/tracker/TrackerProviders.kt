/*
 * Groups the tracker's runtime callbacks into one value, so callers override only the ones they
 * need.
 */
package com.brivelix.tracker

/**
 * Defaults: no user, no device provider, privacy allowed, both channel switches on, system
 * wall-clock millis, network available.
 */
data class TrackerProviders(
    val userProvider: TrackerUserProvider = TrackerUserProvider { null },
    val deviceProvider: TrackerDeviceProvider? = null,
    val privacyProvider: TrackerPrivacyProvider = TrackerPrivacyProvider { true },
    val channelSwitchProvider: TrackerChannelSwitchProvider =
        TrackerChannelSwitchProvider { TrackerChannelSwitch(true, true) },
    val clock: TrackerClock = TrackerClock { System.currentTimeMillis() },
    val networkStateProvider: TrackerNetworkStateProvider = TrackerNetworkStateProvider { true },
)
