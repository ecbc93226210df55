package com.brivelix.web.bridge

/**
 * Registers bridge methods into the given registry.
 */
interface WebBridgeProvider {

    /**
     * Registering an existing namespace.name pair throws IllegalStateException.
     */
    fun register(registry: WebBridgeRegistry)
}
