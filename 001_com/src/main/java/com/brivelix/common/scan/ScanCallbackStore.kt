package com.brivelix.common.scan

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps callbacks across the Activity boundary without forcing Intent extras to
 * carry non-serializable Kotlin lambdas.
 */
internal object ScanCallbackStore {

    /**
     * put and complete may run on different threads. remove is atomic, so only one complete
     * receives a given callback.
     */
    private val callbacks = ConcurrentHashMap<String, (ScanResult) -> Unit>()

    /**
     * Stores [callback] and returns a UUID that can be passed through an Intent.
     */
    fun put(callback: (ScanResult) -> Unit): String {
        // A random UUID keeps ids from separate launches apart.
        val callbackId = UUID.randomUUID().toString()
        callbacks[callbackId] = callback
        return callbackId
    }

    /**
     * Delivers [result] and removes the callback so it cannot be invoked twice.
     */
    fun complete(callbackId: String?, result: ScanResult) {
        // A launch without a callback id only sets the Activity result.
        if (callbackId.isNullOrBlank()) return
        callbacks.remove(callbackId)?.invoke(result)
    }
}
