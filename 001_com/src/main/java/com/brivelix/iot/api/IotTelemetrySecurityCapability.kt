/*
 * Capability for getting a secret key, optionally forced fresh, and for clearing it.
 */
package com.brivelix.iot.api

import com.brivelix.aster.runtime.Capability

interface IotTelemetrySecurityCapability : Capability {
    suspend fun ensureSecretKey(forceRefresh: Boolean = false): String
    fun clearSecretKey()
}
