package com.brivelix.yuehome.deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.common.wechat.CommonWechat
import com.brivelix.opsrouter.api.OpsRouteRequest
import com.brivelix.opsrouter.api.OpsRouter
import com.brivelix.quill.Quill
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.yuehome.MainActivity
import com.brivelix.yuehome.SplashActivity
import com.brivelix.yuehome.init.YueSdkInitializer
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import java.util.concurrent.CancellationException

/**
 * Holds no mutable state; the auth, tenant and router services are looked up from Aster on every
 * use, so a missing registration only fails that one call.
 */
internal object WechatAppLaunchCoordinator {
    private const val TAG = "WechatAppLaunch"
    private const val EXTRA_PAYLOAD = "com.brivelix.yuehome.extra.WECHAT_LAUNCH_PAYLOAD"
    private const val EXTRA_WECHAT_INTENT = "com.brivelix.yuehome.extra.WECHAT_SOURCE_INTENT"
    private const val PRODUCT_DETAIL_PATH = "/pages/type/productDetails?id="
    private const val COUPONS_PATH = "/pages/mine/welfareList"

    fun splashIntent(
        context: Context,
        wechatIntent: Intent
    ): Intent {
        return Intent(context, SplashActivity::class.java).apply {
            // The WeChat intent is copied and nested as a Parcelable extra so it can be handled
            // later, after the splash screen, by handleDeferredWechatIntent.
            putExtra(EXTRA_WECHAT_INTENT, Intent(wechatIntent))
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    fun splashIntent(
        context: Context,
        rawPayload: String
    ): Intent {
        return Intent(context, SplashActivity::class.java).apply {
            putExtra(EXTRA_PAYLOAD, rawPayload)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    fun mainIntent(
        context: Context,
        rawPayload: String
    ): Intent {
        // SINGLE_TOP together with CLEAR_TOP lets an existing MainActivity on top receive the
        // intent through onNewIntent instead of being recreated.
        return Intent(context, MainActivity::class.java).apply {
            putExtra(EXTRA_PAYLOAD, rawPayload)
            addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
        }
    }

    fun forwardPendingLaunch(
        source: Intent?,
        target: Intent
    ) {
        // Blank payloads are not forwarded, matching consume, which treats a blank payload as
        // absent.
        source
            ?.getStringExtra(EXTRA_PAYLOAD)
            ?.takeIf { it.isNotBlank() }
            ?.let { target.putExtra(EXTRA_PAYLOAD, it) }

        source
            ?.wechatIntentExtra()
            ?.let { target.putExtra(EXTRA_WECHAT_INTENT, it) }
    }

    /**
     * A non-blank payload takes priority over the nested WeChat intent. The result tells the
     * caller whether navigation was handled, and false when neither extra is present.
     */
    suspend fun consume(
        activity: Activity,
        source: Intent?
    ): Boolean {
        val payload = source?.getStringExtra(EXTRA_PAYLOAD)
        val wechatIntent = source?.wechatIntentExtra()
        val handled = when {
            !payload.isNullOrBlank() -> {
                dispatch(context = activity, rawPayload = payload)
            }

            wechatIntent != null -> handleDeferredWechatIntent(
                activity = activity,
                wechatIntent = wechatIntent
            )

            else -> false
        }
        // The launch extras are consumed only once.
        source?.removeExtra(EXTRA_PAYLOAD)
        source?.removeExtra(EXTRA_WECHAT_INTENT)
        return handled
    }

    /**
     * Only ShowMessageFromWX requests carry a launch payload; any other request, a missing
     * message, or a whitespace-only messageExt yields null.
     */
    fun payloadFrom(req: BaseReq?): String? {
        val request = req as? ShowMessageFromWX.Req ?: return null
        return request
            .message
            ?.messageExt
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
    }

    private suspend fun handleDeferredWechatIntent(
        activity: Activity,
        wechatIntent: Intent
    ): Boolean {
        // Suspends until SDK initialization that follows the user agreement has finished, before
        // the WeChat SDK is asked to process the intent.
        YueSdkInitializer.awaitAfterUserAgreementInitialization(activity.application)
        // Filled by onReq; stays null if no request callback runs during handleIntent.
        var payload: String? = null
        val handled = CommonWechat.handleIntent(
            wechatIntent,
            object : IWXAPIEventHandler {
                override fun onReq(req: BaseReq?) {
                    payload = WechatAppLaunchCoordinator.payloadFrom(req)
                }

                override fun onResp(resp: BaseResp?) {
                    // Responses are not launch payloads, so they are passed on to CommonWechat's
                    // own response handling.
                    CommonWechat.dispatchResp(resp)
                }
            }
        )
        if (!handled) {
            Quill.warn(TAG) { "Deferred wechat intent was not handled." }
            return false
        }
        // An intent that WeChat handled but that carried no payload, for example a response, still
        // counts as handled, with no navigation.
        val rawPayload = payload ?: return true
        return dispatch(context = activity, rawPayload = rawPayload)
    }

    private suspend fun dispatch(
        context: Context,
        rawPayload: String
    ): Boolean {
        val payload = WechatAppLaunchPayloadParser.parse(rawPayload)
        if (payload == null) {
            Quill.warn(TAG) { "Wechat app launch payload is invalid." }
            return false
        }
        // The home scene still opens when the target tenant cannot be prepared.
        val tenantReady = prepareTargetTenant(payload.tenantId)
        // Example: if the tenant switch fails for a LIVE payload, this returns false; for a HOME
        // payload it continues.
        if (!tenantReady && payload.scene != WechatAppLaunchPayloadParser.Scene.HOME) {
            Quill.warn(TAG) {
                "Wechat app launch tenant is unavailable. scene=${payload.scene}"
            }
            return false
        }
        if (!hasRequiredSession(payload.scene)) {
            Quill.warn(TAG) {
                "Wechat app launch session is unavailable. scene=${payload.scene}"
            }
            return false
        }

        // Null for LIVE or PRODUCT_DETAIL payloads without a targetId, which ends the launch as
        // unhandled.
        val targetUrl = routeUrl(payload) ?: return false
        val router = runCatching { Aster.resolve(OpsRouter::class.java) }.getOrNull()
        if (router == null) {
            Quill.warn(TAG) { "OpsRouter is unavailable for wechat app launch." }
            return false
        }
        // Returns the router's own result; any exception thrown while dispatching is logged and
        // turned into false.
        return runCatching {
            router.dispatch(
                context = context,
                request = OpsRouteRequest(url = targetUrl)
            )
        }.getOrElse { throwable ->
            Quill.error(throwable, TAG) {
                "Dispatch wechat app launch failed. scene=${payload.scene}"
            }
            false
        }
    }

    /**
     * A null or blank target returns true without touching the tenant, and so does a target equal
     * to the current tenant. Otherwise the tenant is switched and its auth prepared. When auth
     * cannot be prepared, the previous tenant is restored and false is returned.
     */
    private suspend fun prepareTargetTenant(targetTenantId: String?): Boolean {
        val resolvedTargetTenantId = targetTenantId
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: return true
        val tenantCapability = tenantCapability() ?: return false
        val previousTenantId = tenantCapability.currentTenant()?.readTenantId()
        if (previousTenantId == resolvedTargetTenantId) {
            return true
        }

        val switched = try {
            tenantCapability.switchTenant(resolvedTargetTenantId)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (exception: Exception) {
            Quill.error(exception, TAG) {
                "Switch tenant for wechat app launch failed."
            }
            false
        }
        if (!switched) {
            return false
        }

        val authCapability = authCapability()
        if (authCapability == null) {
            // Without an auth service only the tenant switch is undone; there is no auth state to
            // restore.
            rollbackTenantSelection(
                tenantCapability = tenantCapability,
                previousTenantId = previousTenantId,
                authCapability = null
            )
            return false
        }

        val authPrepared = try {
            authCapability.prepareCurrentTenantAuth()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (exception: Exception) {
            Quill.error(exception, TAG) {
                "Prepare tenant auth for wechat app launch failed."
            }
            false
        }
        if (!authPrepared) {
            rollbackTenantSelection(
                tenantCapability = tenantCapability,
                previousTenantId = previousTenantId,
                authCapability = authCapability
            )
        }
        // The rollback outcome does not affect this result; an auth failure always yields false.
        return authPrepared
    }

    // Switches back to the previously selected tenant and restores its auth state.
    private suspend fun rollbackTenantSelection(
        tenantCapability: TenantCapability,
        previousTenantId: String?,
        authCapability: AuthCapability?
    ) {
        // When no tenant was selected before, nothing is restored and the target tenant stays
        // selected.
        val previous = previousTenantId?.takeIf { it.isNotBlank() } ?: return
        try {
            tenantCapability.switchTenant(previous)
            authCapability?.prepareCurrentTenantAuth()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (exception: Exception) {
            Quill.error(exception, TAG) {
                "Rollback tenant after wechat app launch failed."
            }
        }
    }

    private fun hasRequiredSession(
        scene: WechatAppLaunchPayloadParser.Scene
    ): Boolean {
        return when (scene) {
            WechatAppLaunchPayloadParser.Scene.COUPONS -> {
                // Coupons need a logged-in user and a current tenant. Example: isLoggedIn()
                // returns false, takeIf yields null, and the elvis makes the result false; a
                // missing auth service gives false the same way.
                authCapability()
                    ?.isLoggedIn()
                    ?.takeIf { it }
                    ?.let { tenantCapability()?.currentTenant() != null }
                    ?: false
            }

            WechatAppLaunchPayloadParser.Scene.LIVE,
            WechatAppLaunchPayloadParser.Scene.PRODUCT_DETAIL -> {
                // Live rooms and product details need only a current tenant, with no login check.
                tenantCapability()?.currentTenant() != null
            }

            WechatAppLaunchPayloadParser.Scene.HOME -> true
        }
    }

    private fun routeUrl(payload: WechatAppLaunchPayloadParser.Payload): String? {
        return when (payload.scene) {
            WechatAppLaunchPayloadParser.Scene.HOME -> {
                "ydj://main/tab?tab=HOME"
            }

            WechatAppLaunchPayloadParser.Scene.LIVE -> {
                payload.targetId?.let { liveId ->
                    "ydj://live/room?id=${Uri.encode(liveId)}"
                }
            }

            WechatAppLaunchPayloadParser.Scene.PRODUCT_DETAIL -> {
                // The product id is encoded once inside the path, and webRoute encodes the whole
                // path again. Example: id 12 gives
                // path=%2Fpages%2Ftype%2FproductDetails%3Fid%3D12.
                payload.targetId?.let { productId ->
                    webRoute(PRODUCT_DETAIL_PATH + Uri.encode(productId))
                }
            }

            WechatAppLaunchPayloadParser.Scene.COUPONS -> {
                webRoute(COUPONS_PATH)
            }
        }
    }

    private fun webRoute(path: String): String {
        // Every web route is opened with scope=tenant.
        return "ydj://web?path=${Uri.encode(path)}&scope=tenant"
    }

    private fun authCapability(): AuthCapability? {
        // Any exception from Aster.resolve becomes null, so callers treat an unregistered service
        // as unavailable.
        return runCatching { Aster.resolve(AuthCapability::class.java) }.getOrNull()
    }

    private fun tenantCapability(): TenantCapability? {
        return runCatching { Aster.resolve(TenantCapability::class.java) }.getOrNull()
    }

    private fun Intent.wechatIntentExtra(): Intent? {
        // From API 33 the type-safe getParcelableExtra overload is used; older releases fall back
        // to the untyped, deprecated overload.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelableExtra(EXTRA_WECHAT_INTENT, Intent::class.java)
        } else {
            @Suppress("DEPRECATION")
            getParcelableExtra(EXTRA_WECHAT_INTENT)
        }
    }
}
