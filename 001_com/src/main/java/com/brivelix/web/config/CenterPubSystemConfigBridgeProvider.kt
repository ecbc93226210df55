/*
 * Exposes the system config lookup to web pages as a bridge method. The handler validates the
 * configKey from args against the whitelist and resolves a coroutine scope from the bridge
 * context, returning an error directly if either step fails. Otherwise it launches the load and
 * reports success or error later through the callback.
 */
package com.brivelix.web.config

import com.brivelix.web.bridge.WebBridgeContext
import com.brivelix.web.bridge.WebBridgeProvider
import com.brivelix.web.bridge.WebBridgeRegistry
import com.brivelix.web.bridge.WebBridgeResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 公共系统配置 Bridge。
 *
 * 仅允许白名单内的 `configKey`。
 */
class CenterPubSystemConfigBridgeProvider(
    private val loader: CenterPubSystemConfigLoader,
    private val coroutineScopeProvider: (WebBridgeContext) -> CoroutineScope?
) : WebBridgeProvider {
    /**
     * The no-arg constructor wires the repository as loader and the activity lifecycle scope
     * resolver.
     */
    constructor() : this(
        loader = CenterPubSystemConfigRepository(),
        coroutineScopeProvider = ::defaultCoroutineScope
    )

    override fun register(registry: WebBridgeRegistry) {
        registry.register(
            method = METHOD_GET_CENTER_PUB_SYSTEM_CONFIGS,
            version = VERSION_GET_CONFIGS
        ) { context, args, callback ->
            val configKey = parseAllowedConfigKey(args) ?: return@register invalidArgument("invalid configKey")
            // Without a scope, for example when the activity is not a LifecycleOwner, the request
            // fails immediately, before any loading.
            val scope = coroutineScopeProvider.invoke(context)
                ?: return@register WebBridgeResult.error(message = "web container unavailable")

            scope.launch {
                val resp = loader.loadConfig(configKey)
                if (resp == null) {
                    callback.complete(
                        WebBridgeResult.error(message = "system config unavailable")
                    )
                    return@launch
                }

                callback.complete(
                    WebBridgeResult.success(
                        data = resp.toLegacyJson(),
                        message = "ok"
                    )
                )
            }
            // Null is returned on the accepted path, with the outcome delivered only through the
            // callback.
            null
        }
    }

    private fun parseAllowedConfigKey(args: String?): String? {
        val req = CenterPubSystemConfigReq.fromArgs(args) ?: return null
        val configKey = req.configKey?.trim()?.takeIf { it.isNotBlank() } ?: return null
        // A padded key such as " appSwitchKey " passes after trimming; keys outside the whitelist
        // yield null and an invalid-argument error.
        return configKey.takeIf(CenterPubSystemConfigKeyWhitelist::contains)
    }

    private fun invalidArgument(message: String): WebBridgeResult {
        return WebBridgeResult.error(CODE_INVALID_ARGUMENT, message)
    }

    private companion object {
        const val METHOD_GET_CENTER_PUB_SYSTEM_CONFIGS = "getCenterPubSystemConfigs"
        const val VERSION_GET_CONFIGS = "1.2.0"
        const val CODE_INVALID_ARGUMENT = 400
    }
}
