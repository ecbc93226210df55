/*
 * Chooses which LocationManager providers to query, based on whether fine location permission is
 * held.
 */
package com.brivelix.web.location

import android.location.LocationManager

object WebLocationProviderPolicy {
    /**
     * 按权限挑选系统中存在且已启用的 provider。
     */
    fun requestProviders(
        allProviders: List<String>,
        hasFineLocationPermission: Boolean,
        isProviderEnabled: (String) -> Boolean
    ): List<String> {
        // Without fine permission only the network provider is a candidate; with fine permission
        // but GPS disabled, the result is just network, if it exists.
        val candidates = if (hasFineLocationPermission) {
            listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        } else {
            listOf(LocationManager.NETWORK_PROVIDER)
        }
        return candidates
            .filter { provider -> provider in allProviders && isProviderEnabled(provider) }
    }

    /**
     * Fallback order for last-known fixes: GPS first when allowed, passive always last. No
     * filtering for existence or enabled state happens here.
     */
    fun lastKnownProviders(hasFineLocationPermission: Boolean): List<String> =
        if (hasFineLocationPermission) {
            listOf(
                LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER
            )
        } else {
            listOf(LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
        }
}
