/*
 * Implements the telemetry security capability as a thin pass-through to IotSecretKeyProvider, so
 * key caching, fetching and validation all happen there; initialize does nothing.
 */
package com.brivelix.iot.impl

import android.app.Application

import com.brivelix.iot.api.IotTelemetrySecurityCapability
import com.brivelix.iot.impl.data.IotSecretKeyProvider

internal class IotTelemetrySecurityCapabilityImpl : IotTelemetrySecurityCapability {
    override fun initialize(application: Application) = Unit

    override suspend fun ensureSecretKey(forceRefresh: Boolean): String {
        return IotSecretKeyProvider.ensureSecretKey(forceRefresh)
    }

    override fun clearSecretKey() {
        IotSecretKeyProvider.clear()
    }
}
