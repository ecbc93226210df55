/*
 * Keeps bridge providers without duplicates; snapshot returns a copy, so callers can iterate it
 * while others register.
 */
package com.brivelix.web.bridge

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Global, thread-safe store of bridge providers.
 */
object WebBridgeProviderStore {

    private val providers = CopyOnWriteArrayList<WebBridgeProvider>()

    fun register(provider: WebBridgeProvider): Boolean {
        // addIfAbsent compares with equals, so registering the same provider twice returns false
        // and keeps one copy.
        return providers.addIfAbsent(provider)
    }

    fun unregister(provider: WebBridgeProvider): Boolean {
        return providers.remove(provider)
    }

    fun clear() {
        providers.clear()
    }

    fun snapshot(): List<WebBridgeProvider> {
        return providers.toList()
    }
}
