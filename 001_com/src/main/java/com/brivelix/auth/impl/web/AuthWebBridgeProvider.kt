/*
 * Exposes three authentication commands to web pages: start native login, confirm that a center
 * token is available, and refresh the current tenant's live-room token. Session access, login,
 * tenant lookup and page reload are injected as functions, and the no-argument constructor wires
 * them to the session managers. Each command first checks that the hosting activity is neither
 * finishing nor destroyed. The asynchronous commands check again after their awaited steps, before
 * using the callback. Work runs in the injected scope, or else in the activity's lifecycle scope
 * on the IO dispatcher.
 */
package com.brivelix.auth.impl.web

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.model.AuthLoginState
import com.brivelix.auth.impl.session.CenterSessionManager
import com.brivelix.auth.impl.session.TenantSessionManager
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.web.bridge.WebBridgeCallback
import com.brivelix.web.bridge.WebBridgeContext
import com.brivelix.web.bridge.WebBridgeProvider
import com.brivelix.web.bridge.WebBridgeRegistry
import com.brivelix.web.bridge.WebBridgeResult
import com.brivelix.web.ui.activity.BrivelixWebActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 认证 WebBridge Provider，提供登录跳转、token 刷新和用户直播间 token 刷新能力。
 *
 * Provides authentication WebBridge methods for login navigation, token refresh, and user live-room token refresh.
 */
class AuthWebBridgeProvider internal constructor(
    private val coroutineScope: CoroutineScope?,
    private val isLoggedInProvider: () -> Boolean,
    private val loginRequester: suspend (Context) -> Unit,
    private val liveRoomTokenRefresher: suspend () -> Result<Boolean>,
    private val currentTenantIdProvider: () -> String?,
    private val reloadAction: (WebBridgeContext) -> Unit,
) : WebBridgeProvider {
    /**
     * In the default wiring no scope is injected, so commands run in the activity's
     * lifecycleScope. A successful live-room refresh schedules a page reload.
     */
    constructor(
    ) : this(
        coroutineScope = null,
        isLoggedInProvider = { CenterSessionManager.authStateFlow.value is AuthLoginState.LoggedIn },
        loginRequester = { context -> CenterSessionManager.startLogin(context) },
        liveRoomTokenRefresher = { TenantSessionManager.refreshCurrentTenantLivingSession() },
        currentTenantIdProvider = {
            Aster
                .resolve(TenantCapability::class.java)
                ?.currentTenant()
                ?.readTenantId()
        },
        reloadAction = { context ->
            if (isAuthWebContainerAvailable(context)) {
                // The reload runs RELOAD_DELAY_MILLIS after the bridge reply. Availability is
                // tested again when the runnable fires, because the activity may finish during the
                // delay.
                context.webView.postDelayed(
                    {
                        if (isAuthWebContainerAvailable(context)) {
                            // The web container loads the page anew with the refreshed session's cookies and header.
                            (context.activity as? BrivelixWebActivity)?.reloadWithCurrentSession() ?: context.webView.reload()
                        }
                    },
                    RELOAD_DELAY_MILLIS,
                )
            }
        },
    )

    /**
     * 注册 SDK 提供给 WebView 的认证桥接方法。
     *
     * Registers authentication bridge methods that SDK provides to WebView.
     *
     * @param registry WebBridge 命令注册表
     *                 WebBridge command registry
     */
    override fun register(registry: WebBridgeRegistry) {
        // jumpToLogin answers synchronously through its return value. refreshToken and
        // refreshUserLiveRoomToken return null and reply later through the callback from a
        // coroutine.
        registry.register(method = METHOD_JUMP_TO_LOGIN, version = VERSION_JUMP_TO_LOGIN) { webContext, _, _ ->
            jumpToLogin(webContext)
        }
        registry.register(method = METHOD_REFRESH_TOKEN, version = VERSION_REFRESH_TOKEN) { webContext, _, callback ->
            refreshToken(webContext, callback)
        }
        registry.register(
            method = METHOD_REFRESH_USER_LIVE_ROOM_TOKEN,
            version = VERSION_REFRESH_USER_LIVE_ROOM_TOKEN,
        ) { webContext, rawArgs, callback ->
            refreshUserLiveRoomToken(webContext, rawArgs, callback)
        }
    }

    /**
     * Reports started=false without launching anything if the user is already logged in. Otherwise
     * it reports started=true as soon as the login coroutine is launched, before login finishes. A
     * later login failure is only logged and never reaches the page.
     */
    private fun jumpToLogin(context: WebBridgeContext): WebBridgeResult {
        if (!isAuthWebContainerAvailable(context)) {
            return WebBridgeResult.error(message = ERROR_WEB_CONTAINER_UNAVAILABLE)
        }

        val activity = context.activity
        if (isLoggedInProvider()) {
            return WebBridgeResult.success(
                data = JSONObject().put(KEY_STARTED, false),
                message = MESSAGE_OK,
            )
        }

        // A null scope means either the container is gone, or the activity is not a LifecycleOwner
        // and no scope was injected. Both cases report the same unavailable error.
        val scope = bridgeCoroutineScope(context) ?: return WebBridgeResult.error(
            message = ERROR_WEB_CONTAINER_UNAVAILABLE,
        )
        scope.launchBridge {
            try {
                loginRequester(activity)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Writers are looked up first, so the warning is published only when some writer
                // accepts WARN for this tag.
                val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
                if (writers.isNotEmpty()) {
                    Quill.publish(writers, QuillLevel.WARN, TAG, error, "Start login from web bridge failed.")
                }
            }
        }
        return WebBridgeResult.success(
            data = JSONObject().put(KEY_STARTED, true),
            message = MESSAGE_OK,
        )
    }

    private fun refreshToken(
        context: WebBridgeContext,
        callback: WebBridgeCallback,
    ): WebBridgeResult? {
        val scope = bridgeCoroutineScope(context) ?: return WebBridgeResult.error(
            message = ERROR_WEB_CONTAINER_UNAVAILABLE,
        )
        scope.launchBridge {
            try {
                if (!isWebContainerAvailable(context)) return@launchBridge
                // The outcome comes from CenterSessionManager.fetchToken. A null, empty or
                // whitespace-only token gives the refresh-token-failed error instead of
                // refreshed=true.
                val refreshed = CenterSessionManager.fetchToken().isNullOrBlank().not()
                // This is checked again because the activity may have finished while the token was
                // fetched. In that case the page gets no reply at all.
                if (!isWebContainerAvailable(context)) return@launchBridge
                if (refreshed) {
                    callback.success(JSONObject().put(KEY_REFRESHED, true))
                } else {
                    callback.error(ERROR_REFRESH_TOKEN_FAILED)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (isWebContainerAvailable(context)) {
                    callback.error(error.message ?: ERROR_REFRESH_TOKEN_FAILED)
                }
            }
        }
        return null
    }

    private fun refreshUserLiveRoomToken(
        context: WebBridgeContext,
        rawArgs: String?,
        callback: WebBridgeCallback,
    ): WebBridgeResult? {
        val scope = bridgeCoroutineScope(context) ?: return WebBridgeResult.error(
            message = ERROR_WEB_CONTAINER_UNAVAILABLE,
        )
        scope.launchBridge {
            try {
                if (!isWebContainerAvailable(context)) return@launchBridge
                // Malformed arguments throw IllegalArgumentException here. The catch below turns
                // it into a callback error carrying the invalid-args message.
                val requestedTenantId = parseRequestedTenantId(rawArgs)
                val currentTenantId = currentTenantIdProvider().normalizeTenantId()
                // Only the current tenant may be refreshed. With requested "12" and current "34",
                // the page gets an error and no refresh happens. A missing, blank or "0" tenantId
                // counts as no request and refreshes the current tenant. A null current id rejects
                // any explicit request.
                if (requestedTenantId != null && requestedTenantId != currentTenantId) {
                    if (!isWebContainerAvailable(context)) return@launchBridge
                    callback.error(ERROR_ONLY_REFRESH_CURRENT_TENANT_TOKEN)
                    return@launchBridge
                }

                val result = liveRoomTokenRefresher()
                // A failed Result counts as not refreshed. Its exception message, if any, becomes
                // the error text below.
                val refreshed = result.getOrElse { false }
                if (!isWebContainerAvailable(context)) return@launchBridge
                if (refreshed) {
                    callback.success(JSONObject().put(KEY_REFRESHED, true))
                    if (isWebContainerAvailable(context)) {
                        // The success reply is sent before the reload is scheduled.
                        reloadAction(context)
                    }
                } else {
                    callback.error(result.exceptionOrNull()?.message ?: ERROR_REFRESH_USER_LIVE_ROOM_TOKEN_FAILED)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (isWebContainerAvailable(context)) {
                    callback.error(error.message ?: ERROR_REFRESH_USER_LIVE_ROOM_TOKEN_FAILED)
                }
            }
        }
        return null
    }

    /**
     * Parses an optional JSON object. Empty or whitespace-only input returns null. Input that does
     * not start with '{', or is not valid JSON, throws IllegalArgumentException with the
     * invalid-args message. For ' {"tenantId":" 12 "} ' the result is "12". A missing, blank or
     * "0" tenantId returns null.
     */
    private fun parseRequestedTenantId(rawArgs: String?): String? {
        val payload = rawArgs.orEmpty().trim()
        if (payload.isEmpty()) {
            return null
        }
        require(payload.startsWith("{")) { ERROR_INVALID_REFRESH_USER_LIVE_ROOM_TOKEN_ARGS }
        val tenantId =
            runCatching { JSONObject(payload).optString(KEY_TENANT_ID, "") }
                .getOrElse {
                    throw IllegalArgumentException(ERROR_INVALID_REFRESH_USER_LIVE_ROOM_TOKEN_ARGS)
                }.normalizeTenantId()
        return tenantId.takeIf { it != TENANT_ID_FALLBACK }
    }

    /**
     * Trims the value and maps an empty result to null, so null, "" and "  " all compare equal as
     * absent.
     */
    private fun String?.normalizeTenantId(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Returns null when the container is unavailable. Otherwise it uses the injected scope,
     * falling back to the activity's lifecycleScope, which is missing if the activity is not a
     * LifecycleOwner.
     */
    private fun bridgeCoroutineScope(context: WebBridgeContext): CoroutineScope? =
        if (!isWebContainerAvailable(context)) {
            null
        } else {
            coroutineScope ?: (context.activity as? LifecycleOwner)?.lifecycleScope
        }

    private fun isWebContainerAvailable(context: WebBridgeContext): Boolean = isAuthWebContainerAvailable(context)

    /**
     * Only the default lifecycleScope path switches to Dispatchers.IO. An injected scope keeps its
     * own dispatcher.
     */
    private fun CoroutineScope.launchBridge(block: suspend CoroutineScope.() -> Unit) {
        if (coroutineScope == null) {
            launch(Dispatchers.IO, block = block)
        } else {
            launch(block = block)
        }
    }

    private companion object {
        const val TAG = "AuthWebBridge"
        const val METHOD_JUMP_TO_LOGIN = "jumpToLogin"
        const val METHOD_REFRESH_TOKEN = "refreshToken"
        const val METHOD_REFRESH_USER_LIVE_ROOM_TOKEN = "refreshUserLiveRoomToken"

        const val VERSION_JUMP_TO_LOGIN = "1.0.0"
        const val VERSION_REFRESH_TOKEN = "1.2.0"
        const val VERSION_REFRESH_USER_LIVE_ROOM_TOKEN = "1.3.2.2"

        const val KEY_STARTED = "started"
        const val KEY_REFRESHED = "refreshed"
        const val KEY_TENANT_ID = "tenantId"
        /**
         * A tenantId equal to this value is read as no tenant requested.
         */
        const val TENANT_ID_FALLBACK = "0"

        const val ERROR_WEB_CONTAINER_UNAVAILABLE = "web container unavailable"
        const val ERROR_REFRESH_TOKEN_FAILED = "refresh token failed"
        const val ERROR_REFRESH_USER_LIVE_ROOM_TOKEN_FAILED = "refresh user live room token failed"
        const val ERROR_INVALID_REFRESH_USER_LIVE_ROOM_TOKEN_ARGS = "invalid refresh user live room token args"
        const val ERROR_ONLY_REFRESH_CURRENT_TENANT_TOKEN = "只能刷新当前租户 token"

        const val MESSAGE_OK = "ok"

        const val RELOAD_DELAY_MILLIS = 100L
    }
}

/**
 * Shared by the provider's checks and the default reloadAction. The container counts as available
 * only while the activity is neither finishing nor destroyed.
 */
internal fun isAuthWebContainerAvailable(context: WebBridgeContext): Boolean {
    return !context.activity.isFinishing && !context.activity.isDestroyed
}
