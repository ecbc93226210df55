/*
 * Builds one signed upload request from a batch of events, taking device fields from the provider
 * and appKey and secret from config.
 */
package com.brivelix.tracker.network

import com.brivelix.tracker.TrackerConfig
import com.brivelix.tracker.TrackerDeviceProvider
import com.brivelix.tracker.runtime.TrackerEvent

internal class TrackRequestFactory(
    private val config: TrackerConfig,
    private val deviceProvider: TrackerDeviceProvider,
) {
    fun create(events: List<TrackerEvent>, timestamp: Long): TrackEventReq {
        // deviceId is read once, so the value in the body and the value hashed into sign are the
        // same.
        val deviceId = deviceProvider.deviceId()
        // channel is filled from brand(). The sign covers only the event count, timestamp, secret
        // and deviceId, not the event contents.
        return TrackEventReq(
            sdkVersion = deviceProvider.sdkVersion(),
            osVersion = deviceProvider.osVersion(),
            channel = deviceProvider.brand(),
            installChannel = deviceProvider.installChannel(),
            appVersion = deviceProvider.appVersionCode(),
            deviceId = deviceId,
            appKey = config.appKey,
            timestamp = timestamp,
            sign = TrackerSigner.buildBatchSign(
                eventCount = events.size,
                timestamp = timestamp,
                secret = config.secret,
                deviceId = deviceId,
            ),
            events = events,
        )
    }
}
