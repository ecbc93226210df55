/*
 * Maps "namespace.name" keys to bridge method entries and keeps them in registration order.
 * register trims both parts, rejects blank parts and repeated keys, and stores an Entry whose
 * fullName equals the key. For example, " ui " and "toast" become "ui.toast".
 */
package com.brivelix.web.bridge

class WebBridgeRegistry {

    private val methods = LinkedHashMap<String, Entry>()

    fun register(
        namespace: String = DEFAULT_NAMESPACE,
        method: String,
        version: String = DEFAULT_SINCE_VERSION,
        deprecated: Boolean = false,
        handler: WebBridgeMethod
    ) {
        val key = buildKey(namespace, method)
        // A repeated key throws IllegalStateException, so a second registration fails instead of
        // replacing the first; blank parts have already thrown IllegalArgumentException in
        // buildKey.
        check(!methods.containsKey(key)) {
            "Duplicate web bridge method: $key"
        }
        methods[key] = Entry(
            namespace = namespace.trim(),
            name = method.trim(),
            sinceVersion = version,
            deprecated = deprecated,
            method = handler
        )
    }

    /**
     * Lookups are not trimmed, so callers must pass the exact dotted key, for example "bs.open".
     */
    fun find(fullName: String): Entry? = methods[fullName]

    fun contains(fullName: String): Boolean = methods.containsKey(fullName)

    fun entries(): List<Entry> = methods.values.toList()

    private fun buildKey(namespace: String, name: String): String {
        val safeNamespace = namespace.trim()
        val safeName = name.trim()
        require(safeNamespace.isNotEmpty()) { "Web bridge namespace must not be blank." }
        require(safeName.isNotEmpty()) { "Web bridge method name must not be blank." }
        return "$safeNamespace.$safeName"
    }

    data class Entry(
        val namespace: String,
        val name: String,
        val sinceVersion: String,
        val deprecated: Boolean,
        val method: WebBridgeMethod
    ) {
        val fullName: String = "$namespace.$name"
    }

    companion object {
        const val DEFAULT_NAMESPACE = "bs"
        const val DEFAULT_SINCE_VERSION = "1.0.0"
    }
}
