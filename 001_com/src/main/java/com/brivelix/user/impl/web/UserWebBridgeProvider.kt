/*
 * Exposes one web bridge method that returns the logged-in user's profile to a web page. Each
 * request first runs synchronous checks: the activity is alive, a coroutine scope exists, a user
 * is logged in and the user capability resolves. A failed check returns an error result at once.
 * When all checks pass, the handler returns null and launches a coroutine that loads the profile
 * on the IO dispatcher and passes the result to resultCompleter. Dependencies are supplied as
 * lambdas and called on every request, so each request resolves its capabilities and scope afresh.
 */
package com.brivelix.user.impl.web

import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.user.api.capability.UserCapability
import com.brivelix.web.bridge.WebBridgeCallback
import com.brivelix.web.bridge.WebBridgeContext
import com.brivelix.web.bridge.WebBridgeProvider
import com.brivelix.web.bridge.WebBridgeRegistry
import com.brivelix.web.bridge.WebBridgeResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * User 库提供给 Web 层消费的用户信息 Bridge Provider。
 */
internal class UserWebBridgeProvider(
    private val authCapabilityProvider: () -> AuthCapability? = {
        Aster.resolve(AuthCapability::class.java)
    },
    private val userCapabilityProvider: () -> UserCapability? = {
        Aster.resolve(UserCapability::class.java)
    },
    private val coroutineScopeProvider: (WebBridgeContext) -> CoroutineScope? = ::defaultCoroutineScope,
    private val resultCompleter: (WebBridgeCallback, WebBridgeResult) -> Unit = { callback, result ->
        callback.complete(result)
    },
) : WebBridgeProvider {

    // The handler ignores the request parameters, and its return value is the immediate result. A
    // null return means the callback will be completed later.
    override fun register(registry: WebBridgeRegistry) {
        registry.register(
            method = METHOD_GET_CENTER_USER_INFO,
            version = VERSION_GET_CENTER_USER_INFO,
        ) { context, _, callback ->
            getCenterUserInfo(context, callback)
        }
    }

    private fun getCenterUserInfo(
        context: WebBridgeContext,
        callback: WebBridgeCallback,
    ): WebBridgeResult? {
        // This check runs first so that no capability lookup or logging happens for a page that is
        // closing.
        if (context.activity.isFinishing || context.activity.isDestroyed) {
            return WebBridgeResult.error(message = "web container unavailable")
        }
        // The default provider yields null when the activity is not a LifecycleOwner.
        val scope = coroutineScopeProvider(context)
            ?: return WebBridgeResult.error(message = "web lifecycle unavailable")
        val currentUserId = currentCenterUserId()
            ?: return WebBridgeResult.error(message = "login required")
        // runCatching treats an exception thrown during resolution the same as an unregistered
        // capability.
        val userCapability = runCatching { userCapabilityProvider() }.getOrNull()
        if (userCapability == null) {
            // The warning is published only when some writer accepts the WARN level for this tag.
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, null, "UserCapability is unavailable.")
            }
            return WebBridgeResult.error(message = "user capability unavailable")
        }
        // The result is delivered asynchronously through the callback.
        scope.launch {
            // If the scope is cancelled, loadCenterUserInfo rethrows the CancellationException, so
            // resultCompleter is not reached and the callback stays uncompleted.
            resultCompleter(callback, loadCenterUserInfo(userCapability, currentUserId))
        }
        // Null tells the bridge that the result will arrive through the callback.
        return null
    }

    // Returns null in three cases: the auth capability is missing or fails to resolve (this case
    // is logged), the user is not logged in (not logged), or the capability itself reports a null
    // id. The caller maps every null to "login required".
    private fun currentCenterUserId(): Long? {
        val authCapability = runCatching { authCapabilityProvider() }.getOrNull()
        if (authCapability == null) {
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, null, "AuthCapability is unavailable.")
            }
            return null
        }
        if (!authCapability.isLoggedIn()) {
            return null
        }
        return authCapability.currentCenterUserId()
    }

    // Every path except cancellation produces a result: a load failure, a null profile or an id
    // mismatch gives the same "user info unavailable" error.
    private suspend fun loadCenterUserInfo(
        userCapability: UserCapability,
        currentCenterUserId: Long,
    ): WebBridgeResult = runCatching {
        // The load runs on the IO dispatcher. Any exception other than cancellation is logged and
        // becomes "user info unavailable" below.
        withContext(Dispatchers.IO) {
            userCapability.loadCurrentUserInfo()
        }
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, QuillLevel.WARN, TAG, throwable, "Load center user info for web bridge failed.")
        }
    }.getOrNull()?.let { userInfo ->
        if (userInfo.id != currentCenterUserId) {
            // The loaded profile must belong to the id read before the launch. For example, auth
            // id 42 with a loaded id of 7 logs this warning and returns an error instead of
            // another user's data.
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, null, "Loaded center user info mismatches current auth user.")
            }
            return@let WebBridgeResult.error(message = "user info unavailable")
        }
        // The data is the JSON built by toCenterUserInfoBridgeJson.
        WebBridgeResult.success(
            data = userInfo.toCenterUserInfoBridgeJson(),
            message = "ok",
        )
    } ?: WebBridgeResult.error(message = "user info unavailable")

    // The method name and version together form the key that pages use to call this bridge.
    private companion object {
        const val METHOD_GET_CENTER_USER_INFO = "getCenterUserInfo"
        const val VERSION_GET_CENTER_USER_INFO = "1.0.0"
        const val TAG = "UserWebBridge"
    }
}
