/*
 * Watches the default network and asks the home feature to refresh each time the device goes from
 * no validated internet connection to having one. install records the current state and then
 * registers a callback. onAvailable and onCapabilitiesChanged recompute the state and refresh only
 * on a false-to-true edge, while onLost just recomputes it. The three fields are shared between
 * the callback and install/uninstall. A second install is ignored until uninstall clears the flag,
 * and uninstall without a prior install returns at once.
 */
package com.brivelix.yuehome.network

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.brivelix.aster.runtime.Aster
import com.brivelix.home.api.HomeRefreshCapability
import com.brivelix.home.api.HomeRefreshReason

object HomeNetworkRefreshTrigger {
    private var installed = false
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var networkValidated = false

    fun install(application: Application) {
        if (installed) {
            return
        }
        val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The flag is seeded before registering, so a network that is already validated at install
        // does not trigger a refresh when the first callback arrives.
        networkValidated = queryValidatedNetwork(connectivityManager)
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                updateValidatedStateAndMaybeRefresh(connectivityManager)
            }

            override fun onLost(network: Network) {
                // Losing a network never refreshes; it only re-reads the state, so a later
                // validated network counts as a new edge.
                networkValidated = queryValidatedNetwork(connectivityManager)
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                updateValidatedStateAndMaybeRefresh(connectivityManager)
            }
        }
        networkCallback = callback
        connectivityManager.registerDefaultNetworkCallback(callback)
        installed = true
    }

    fun uninstall(application: Application) {
        val callback = networkCallback ?: return
        val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.unregisterNetworkCallback(callback)
        networkCallback = null
        installed = false
    }

    private fun updateValidatedStateAndMaybeRefresh(connectivityManager: ConnectivityManager) {
        val validated = queryValidatedNetwork(connectivityManager)
        // Example: the stored value is false and the query gives true, so one refresh fires.
        // Further capability callbacks while the state stays true fire nothing.
        if (!networkValidated && validated) {
            requestHomeNetworkRefresh()
        }
        networkValidated = validated
    }

    private fun requestHomeNetworkRefresh() {
        // If no HomeRefreshCapability is registered, the request is dropped without error.
        val capability = Aster.resolve(HomeRefreshCapability::class.java) ?: return

        capability.requestRefresh(HomeRefreshReason.NETWORK_AVAILABLE)
    }

    private fun queryValidatedNetwork(connectivityManager: ConnectivityManager): Boolean {
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        // Both capabilities are needed: a network with internet that the system has not yet
        // validated counts as false.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
}
