/*
 * Exposes two web bridge methods that reserve a live session or cancel its reservation. Each call
 * first checks the activity, login, live id, user id and tenant. It then asks for calendar
 * permission, updates the reservation store and adds or removes a device calendar entry. Each
 * handler returns a validation error at once, or returns null and completes the callback later
 * through resultCompleter. Store and calendar work runs on Dispatchers.IO inside a coroutine scope
 * supplied for each bridge context. Collaborators are function or interface parameters so they can
 * be injected through the internal constructor.
 */
package com.brivelix.live.impl.web

import android.app.Activity
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.live.impl.calendar.LiveCalendar
import com.brivelix.live.impl.calendar.SystemLiveCalendar
import com.brivelix.live.impl.data.repository.LiveReservationRepository
import com.brivelix.live.impl.data.repository.LiveReservationStore
import com.brivelix.live.impl.model.transmit.resp.LiveBookCreateResp
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.web.bridge.WebBridgeCallback
import com.brivelix.web.bridge.WebBridgeContext
import com.brivelix.web.bridge.WebBridgeProvider
import com.brivelix.web.bridge.WebBridgeRegistry
import com.brivelix.web.bridge.WebBridgeResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Capabilities are fetched through providers on every call rather than held, so each validation
 * sees the current auth and tenant state.
 */
class LiveWebBridgeProvider internal constructor(
    private val authCapabilityProvider: () -> AuthCapability?,
    private val tenantCapabilityProvider: () -> TenantCapability?,
    private val repository: LiveReservationStore,
    private val calendar: LiveCalendar,
    private val permissionRequester: LiveCalendarPermissionRequester,
    private val coroutineScopeProvider: (WebBridgeContext) -> CoroutineScope?,
    private val resultCompleter: (WebBridgeCallback, WebBridgeResult) -> Unit
) : WebBridgeProvider {

    /**
     * Public no-arg constructor that wires the real capability lookups, repository, system
     * calendar, default permission requester, default scope lookup and a completer that forwards
     * straight to the callback.
     */
    constructor() : this(
        authCapabilityProvider = ::resolveAuthCapability,
        tenantCapabilityProvider = ::resolveTenantCapability,
        repository = LiveReservationRepository(),
        calendar = SystemLiveCalendar(),
        permissionRequester = DefaultLiveCalendarPermissionRequester,
        coroutineScopeProvider = ::defaultCoroutineScope,
        resultCompleter = ::completeCallback
    )

    override fun register(registry: WebBridgeRegistry) {
        // Both methods are registered under the same version string, and each lambda returns the
        // handler's result, where null means the answer arrives later through the callback.
        registry.register(method = METHOD_RESERVE_LIVE, version = VERSION_LIVE_RESERVATION) { context, args, callback ->
            reserveLive(context, args, callback)
        }
        registry.register(method = METHOD_CANCEL_RESERVE_LIVE, version = VERSION_LIVE_RESERVATION) { context, args, callback ->
            cancelReserveLive(context, args, callback)
        }
    }

    /**
     * Validation and scope lookup happen synchronously, so their failures go back as the direct
     * return value; everything after the permission request is reported only through the callback.
     */
    private fun reserveLive(
        context: WebBridgeContext,
        args: String?,
        callback: WebBridgeCallback
    ): WebBridgeResult? {
        val activity = context.activity
        val sessionResult = validateSession(context, args)
        val session = sessionResult.session ?: return sessionResult.error
        // The scope is resolved before permission is requested, so a missing scope fails without
        // showing a permission prompt.
        val scope = coroutineScopeProvider(context)
            ?: return WebBridgeResult.error(message = ERROR_WEB_CONTAINER_UNAVAILABLE)

        permissionRequester.requestCalendarPermissions(activity) { permissionResult ->
            if (activity.isFinishing || activity.isDestroyed) return@requestCalendarPermissions
            // Both DENIED and PERMANENTLY_DENIED end here, each with its own message, and the
            // store is never contacted.
            if (permissionResult != LiveCalendarPermissionResult.GRANTED) {
                resultCompleter(
                    callback,
                    WebBridgeResult.error(message = reservePermissionErrorMessage(permissionResult))
                )
                return@requestCalendarPermissions
            }
            scope.launch {
                resultCompleter(callback, reserveLiveAsync(activity, session))
            }
        }
        // Null tells the bridge that the result will be delivered through the callback.
        return null
    }

    /**
     * Same flow as reserveLive, except the permission messages differ and the async step cancels
     * instead of creating.
     */
    private fun cancelReserveLive(
        context: WebBridgeContext,
        args: String?,
        callback: WebBridgeCallback
    ): WebBridgeResult? {
        val activity = context.activity
        val sessionResult = validateSession(context, args)
        val session = sessionResult.session ?: return sessionResult.error
        val scope = coroutineScopeProvider(context)
            ?: return WebBridgeResult.error(message = ERROR_WEB_CONTAINER_UNAVAILABLE)

        permissionRequester.requestCalendarPermissions(activity) { permissionResult ->
            if (activity.isFinishing || activity.isDestroyed) return@requestCalendarPermissions
            if (permissionResult != LiveCalendarPermissionResult.GRANTED) {
                resultCompleter(
                    callback,
                    WebBridgeResult.error(message = cancelPermissionErrorMessage(permissionResult))
                )
                return@requestCalendarPermissions
            }
            scope.launch {
                resultCompleter(callback, cancelReserveLiveAsync(activity, session))
            }
        }
        return null
    }

    /**
     * Calls the store first and the calendar second, so a failed store call returns its error
     * before any calendar entry is written.
     */
    private suspend fun reserveLiveAsync(
        activity: Activity,
        session: LiveBridgeSession
    ): WebBridgeResult {
        val reserveResult = withContext(Dispatchers.IO) {
            repository.createReservation(
                userId = session.userId,
                tenantId = session.tenantId
            )
        }
        // A failed Result returns its exception message, or the fallback text when that message is
        // null. A successful but null response becomes an empty LiveBookCreateResp, so the name
        // and start time fall back below.
        val resp = reserveResult.getOrElse { exception ->
            return WebBridgeResult.error(message = exception.message ?: ERROR_RESERVE_LIVE_FAILED)
        } ?: LiveBookCreateResp(null, null)

        // The server's live name wins, and the name passed in the bridge args is used only when
        // the response has none.
        val liveName = resp.liveName ?: session.params.liveName
        val title = buildLiveCalendarTitle(liveName)
        // The insert outcome is only logged. The bridge still reports success when the calendar
        // write returns false, because the reservation itself already exists.
        val inserted = withContext(Dispatchers.IO) {
            calendar.insertReservation(
                activity,
                title,
                APP_SCHEMA,
                resp.liveStartTime,
                session.tenantId
            )
        }
        // The message is built only when some INFO writer is selected, which avoids string work
        // when nothing would be logged.
        val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
        if (writers.isNotEmpty()) {
            // A failure while building the message is reported in its place
            val message = try {
                "Reserve live calendar result. liveId=${session.params.liveId} tenantId=${session.tenantId} inserted=$inserted"
            } catch (e: Throwable) {
                Quill.publish(
                    writers,
                    QuillLevel.INFO,
                    TAG,
                    Quill.preserveOriginalThrowable(e, null),
                    Quill.messageSupplierFailureMessage(null)
                )
                null
            }
            if (message != null) {
                Quill.publish(writers, QuillLevel.INFO, TAG, null, message)
            }
        }
        // Success carries true and "ok" whether or not the calendar entry was written.
        return WebBridgeResult.success(true, MESSAGE_OK)
    }

    private suspend fun cancelReserveLiveAsync(
        activity: Activity,
        session: LiveBridgeSession
    ): WebBridgeResult {
        // Store cancellation runs before calendar deletion, so the calendar entry remains if the
        // server call fails.
        val cancelResult = withContext(Dispatchers.IO) {
            repository.cancelReservation(
                userId = session.userId,
                tenantId = session.tenantId
            )
        }
        // onFailure returns from the whole function; a successful Result falls through to the
        // calendar step.
        cancelResult.onFailure { exception ->
            return WebBridgeResult.error(message = exception.message ?: ERROR_CANCEL_RESERVE_LIVE_FAILED)
        }

        // The entry is removed by tenant id alone, and like the insert, its outcome affects only
        // the log line.
        val deleted = withContext(Dispatchers.IO) {
            calendar.deleteReservation(activity, session.tenantId)
        }
        val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
        if (writers.isNotEmpty()) {
            // A failure while building the message is reported in its place
            val message = try {
                "Cancel reserve live calendar result. liveId=${session.params.liveId} tenantId=${session.tenantId} deleted=$deleted"
            } catch (e: Throwable) {
                Quill.publish(
                    writers,
                    QuillLevel.INFO,
                    TAG,
                    Quill.preserveOriginalThrowable(e, null),
                    Quill.messageSupplierFailureMessage(null)
                )
                null
            }
            if (message != null) {
                Quill.publish(writers, QuillLevel.INFO, TAG, null, message)
            }
        }
        return WebBridgeResult.success(true, MESSAGE_OK)
    }

    /**
     * Checks run in a fixed order and the first failure wins: activity state, auth capability,
     * login, liveId, userId, tenant, and then tenant compatibility.
     */
    private fun validateSession(
        context: WebBridgeContext,
        args: String?
    ): LiveBridgeValidationResult {
        val activity = context.activity
        if (activity.isFinishing || activity.isDestroyed) {
            return LiveBridgeValidationResult.error(ERROR_WEB_CONTAINER_UNAVAILABLE)
        }

        // runCatching also turns an exception thrown by the provider into the same "login
        // required" error as a null capability.
        val authCapability = runCatching { authCapabilityProvider() }.getOrNull() ?: run {
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, null, "AuthCapability is unavailable.")
            }
            return LiveBridgeValidationResult.error(ERROR_LOGIN_REQUIRED)
        }

        if (!authCapability.isLoggedIn()) {
            return LiveBridgeValidationResult.error(ERROR_LOGIN_REQUIRED)
        }

        // Args that cannot be parsed yield all-null params, so they fail on the liveId check
        // rather than earlier.
        val params = LiveBridgeParams.fromArgs(args) ?: LiveBridgeParams(null, null, null, null, null)
        if (params.liveId.isNullOrBlank()) {
            return LiveBridgeValidationResult.error(ERROR_LIVE_ID_REQUIRED)
        }

        // The id is stringified and blank results are rejected; for example, an id of 1024 becomes
        // "1024" and is accepted.
        val userId = authCapability.currentCenterUserId()
            ?.toString()
            ?.takeIf { it.isNotBlank() }
            ?: return LiveBridgeValidationResult.error(ERROR_USER_ID_UNAVAILABLE)

        val currentTenantId = currentTenantId()
            ?: return LiveBridgeValidationResult.error(ERROR_TENANT_ID_UNAVAILABLE)

        // Rejects a live that belongs to a different tenant than the one now selected in the app.
        if (!isCompatibleLiveTenantId(params.liveTenantId, currentTenantId)) {
            return LiveBridgeValidationResult.error(ERROR_LIVE_TENANT_ID_MISMATCH)
        }

        return LiveBridgeValidationResult.success(
            LiveBridgeSession(
                params = params,
                userId = userId,
                tenantId = currentTenantId
            )
        )
    }

    /**
     * The live tenant is trimmed first, so " 42 " matches tenant "42". A null or blank value, or
     * one equal to LEGACY_LIVE_TENANT_ID, is accepted for any tenant.
     */
    private fun isCompatibleLiveTenantId(liveTenantId: String?, tenantId: String): Boolean {
        val normalizedLiveTenantId = liveTenantId?.trim().orEmpty()
        return normalizedLiveTenantId.isEmpty() ||
            normalizedLiveTenantId == LEGACY_LIVE_TENANT_ID ||
            normalizedLiveTenantId == tenantId
    }

    /**
     * Returns null when the capability is missing or its lookup throws, when there is no current
     * tenant, or when the tenant id is blank after trimming.
     */
    private fun currentTenantId(): String? {
        val capability = runCatching { tenantCapabilityProvider() }.getOrNull() ?: run {
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, null, "TenantCapability is unavailable.")
            }
            return null
        }
        // Trimming here means isCompatibleLiveTenantId compares against an already trimmed id.
        return capability.currentTenant()
            ?.readTenantId()
            ?.trim()
            ?.takeIf { it.isNotBlank() }
    }

    /**
     * GRANTED is mapped only to keep the when exhaustive; callers reach this only after checking
     * for a non-GRANTED result.
     */
    private fun reservePermissionErrorMessage(result: LiveCalendarPermissionResult): String {
        return when (result) {
            LiveCalendarPermissionResult.GRANTED -> MESSAGE_OK
            LiveCalendarPermissionResult.DENIED -> ERROR_CALENDAR_PERMISSION_RESERVE
            LiveCalendarPermissionResult.PERMANENTLY_DENIED -> ERROR_CALENDAR_PERMISSION_SETTINGS
        }
    }

    private fun cancelPermissionErrorMessage(result: LiveCalendarPermissionResult): String {
        return when (result) {
            LiveCalendarPermissionResult.GRANTED -> MESSAGE_OK
            LiveCalendarPermissionResult.DENIED -> ERROR_CALENDAR_PERMISSION_CANCEL
            LiveCalendarPermissionResult.PERMANENTLY_DENIED -> ERROR_CALENDAR_PERMISSION_SETTINGS
        }
    }

    /**
     * The factories keep exactly one of session and error non-null, and callers read session first
     * and fall back to error.
     */
    private data class LiveBridgeValidationResult(
        val session: LiveBridgeSession?,
        val error: WebBridgeResult?
    ) {
        companion object {
            fun success(session: LiveBridgeSession): LiveBridgeValidationResult {
                return LiveBridgeValidationResult(session = session, error = null)
            }

            fun error(message: String): LiveBridgeValidationResult {
                return LiveBridgeValidationResult(
                    session = null,
                    error = WebBridgeResult.error(message = message)
                )
            }
        }
    }

    /**
     * Validated input for one bridge call: the parsed params plus the resolved user and tenant ids
     * used for the store and calendar.
     */
    private data class LiveBridgeSession(
        val params: LiveBridgeParams,
        val userId: String,
        val tenantId: String
    )

    private companion object {
        private const val TAG = "LiveWebBridge"
        private const val METHOD_RESERVE_LIVE = "reserveLive"
        private const val METHOD_CANCEL_RESERVE_LIVE = "cancelReserveLive"
        private const val VERSION_LIVE_RESERVATION = "1.2.0"
        private const val APP_SCHEMA = "brivelix2025://com.brivelix.wuyouzd/splash"
        private const val MESSAGE_OK = "ok"
        /**
         * isCompatibleLiveTenantId treats a live tenant id equal to this constant as compatible
         * with every tenant.
         */
        private const val LEGACY_LIVE_TENANT_ID = "0"

        /**
         * User-facing error texts returned in WebBridgeResult.error for the web page to show.
         */
        private const val ERROR_LOGIN_REQUIRED = "\u8bf7\u5148\u767b\u5f55"
        private const val ERROR_LIVE_ID_REQUIRED = "liveId \u4e0d\u80fd\u4e3a\u7a7a"
        private const val ERROR_LIVE_TENANT_ID_MISMATCH = "\u76f4\u64ad\u79df\u6237\u4e0e\u5f53\u524d\u79df\u6237\u4e0d\u4e00\u81f4\uff0c\u8bf7\u5207\u6362\u5230\u5bf9\u5e94\u79df\u6237\u540e\u91cd\u8bd5"
        private const val ERROR_USER_ID_UNAVAILABLE = "userId \u7f3a\u5931"
        private const val ERROR_TENANT_ID_UNAVAILABLE = "tenantId \u7f3a\u5931"
        private const val ERROR_WEB_CONTAINER_UNAVAILABLE = "web container unavailable"
        private const val ERROR_RESERVE_LIVE_FAILED = "\u9884\u7ea6\u5931\u8d25"
        private const val ERROR_CANCEL_RESERVE_LIVE_FAILED = "\u53d6\u6d88\u9884\u7ea6\u5931\u8d25"
        private const val ERROR_CALENDAR_PERMISSION_RESERVE = "\u9700\u8981\u65e5\u5386\u6743\u9650\u624d\u80fd\u6dfb\u52a0\u9884\u7ea6\u63d0\u9192"
        private const val ERROR_CALENDAR_PERMISSION_CANCEL = "\u9700\u8981\u65e5\u5386\u6743\u9650\u624d\u80fd\u5220\u9664\u9884\u7ea6\u63d0\u9192"
        private const val ERROR_CALENDAR_PERMISSION_SETTINGS = "\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u5f00\u542f\u65e5\u5386\u6743\u9650"

        /**
         * Looked up through Aster on each call; a null result is handled in validateSession as not
         * logged in.
         */
        private fun resolveAuthCapability(): AuthCapability? {
            return Aster.resolve(AuthCapability::class.java)
        }

        private fun resolveTenantCapability(): TenantCapability? {
            return Aster.resolve(TenantCapability::class.java)
        }

        /**
         * Default completer that hands the result to the bridge callback unchanged.
         */
        private fun completeCallback(callback: WebBridgeCallback, result: WebBridgeResult) {
            callback.complete(result)
        }
    }
}
