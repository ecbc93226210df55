/*
 * Registers native bridge handlers that let web pages close the hosting activity and ask which
 * native methods exist. `register` adds two container methods plus two handlers under the `_dsb`
 * namespace. Capability queries accept either a bare name or a small JSON object in `args`. They
 * prefix unqualified names with the default namespace, then check the same registry these handlers
 * are registered in.
 */
package com.brivelix.web.bridge

import org.json.JSONObject

class WebContainerBridgeProvider : WebBridgeProvider {
    override fun register(registry: WebBridgeRegistry) {
        registerContainerMethods(registry)
        registerDsBridgeInternalMethods(registry)
    }

    private fun registerContainerMethods(registry: WebBridgeRegistry) {
        registry.register(
            method = METHOD_CLOSE_WEB_CONTAINER
        ) { context, _, _ ->
            closeContainer(context)
        }

        registry.register(
            method = METHOD_CAN_I_USE
        ) { _, args, _ ->
            val normalizedApiName = parseBridgeMethodName(args)
            if (normalizedApiName.isBlank()) {
                return@register WebBridgeResult.error(
                    code = CODE_INVALID_ARGUMENT,
                    message = "invalid apiName"
                )
            }
            // The lookup key and the returned apiName are both normalized, so args "share" is
            // reported as "bs.share". When nothing is found, the null sinceVersion removes that
            // key from the JSON object.
            val descriptor = registry.find(normalizeBridgeMethodName(normalizedApiName))
            WebBridgeResult.success(
                data = JSONObject()
                    .put("apiName", normalizeBridgeMethodName(normalizedApiName))
                    .put("supported", descriptor != null)
                    .put("sinceVersion", descriptor?.sinceVersion)
                    .put("deprecated", descriptor?.deprecated == true),
                message = "ok"
            )
        }
    }

    private fun registerDsBridgeInternalMethods(registry: WebBridgeRegistry) {
        registry.register(
            namespace = NAMESPACE_DSBRIDGE_INTERNAL,
            method = METHOD_HAS_NATIVE_METHOD
        ) { _, args, _ ->
            val requestPayload = parseNativeMethodRequest(args)
            // The type is only validated: all, syn and asyn give the same registry answer, and any
            // other type yields false.
            val supported = isNativeMethodSupported(
                registry = registry,
                methodName = requestPayload.name,
                type = requestPayload.type
            )
            WebBridgeResult.success(supported)
        }

        registry.register(
            namespace = NAMESPACE_DSBRIDGE_INTERNAL,
            method = METHOD_CLOSE_PAGE
        ) { context, _, _ ->
            closeContainer(context)
        }
    }

    /**
     * Shared by closeWebContainer and `_dsb.closePage`. It reports true once finish is requested,
     * without waiting for the activity to be destroyed.
     */
    private fun closeContainer(context: WebBridgeContext): WebBridgeResult {
        context.activity.finish()
        return WebBridgeResult.success(true)
    }

    private fun parseBridgeMethodName(args: String?): String {
        val raw = args?.trim().orEmpty()
        if (raw.isEmpty()) return ""
        // Only input starting with a brace is parsed as JSON. apiName wins over name, and a parse
        // failure collapses to an empty string.
        return if (raw.startsWith("{")) {
            runCatching {
                val payload = JSONObject(raw)
                payload.optString("apiName", "").ifBlank {
                    payload.optString("name", "")
                }
            }.getOrDefault("")
        } else {
            raw
        }.trim()
    }

    private fun parseNativeMethodRequest(args: String?): NativeMethodRequest {
        val raw = args?.trim().orEmpty()
        // Plain text becomes the name with type all, so "share" checks bs.share.
        if (!raw.startsWith("{")) {
            return NativeMethodRequest(name = raw, type = TYPE_ALL)
        }
        return runCatching {
            val payload = JSONObject(raw)
            NativeMethodRequest(
                name = payload.optString("name", ""),
                type = payload.optString("type", TYPE_ALL)
            )
        }.getOrElse {
            // Malformed JSON gives an empty name, which isNativeMethodSupported turns into false.
            NativeMethodRequest(name = "", type = TYPE_ALL)
        }
    }

    private fun isNativeMethodSupported(
        registry: WebBridgeRegistry,
        methodName: String,
        type: String
    ): Boolean {
        if (methodName.isBlank()) return false
        if (type != TYPE_ALL && type != TYPE_SYNC && type != TYPE_ASYNC) return false
        return registry.contains(normalizeBridgeMethodName(methodName))
    }

    // Names without a namespace are looked up under "bs".
    private fun normalizeBridgeMethodName(methodName: String): String {
        val trimmed = methodName.trim()
        return if (trimmed.contains('.')) {
            trimmed
        } else {
            "bs.$trimmed"
        }
    }

    private data class NativeMethodRequest(
        val name: String,
        val type: String
    )

    companion object {
        private const val NAMESPACE_DSBRIDGE_INTERNAL = "_dsb"
        private const val METHOD_CLOSE_WEB_CONTAINER = "closeWebContainer"
        private const val METHOD_CAN_I_USE = "canIUse"
        private const val METHOD_HAS_NATIVE_METHOD = "hasNativeMethod"
        private const val METHOD_CLOSE_PAGE = "closePage"
        private const val TYPE_ALL = "all"
        /**
         * These exact spellings, with "all", are the only type strings accepted from callers.
         */
        private const val TYPE_SYNC = "syn"
        private const val TYPE_ASYNC = "asyn"
        private const val CODE_INVALID_ARGUMENT = 4001
    }
}
