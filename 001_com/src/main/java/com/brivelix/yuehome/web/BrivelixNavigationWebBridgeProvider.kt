/*
 * Registers seven web bridge methods that turn WebView navigation calls into native screen
 * launches and answers each call with a WebBridgeResult. Each handler parses its arguments with
 * BrivelixWebNavigationRequestParser. dispatchParsedRequest then switches on the request variant
 * and runs the matching open helper through navigateOnMainThread, so activity work happens on the
 * main looper. The helpers share one pattern: refuse a finishing container, gate on login through
 * AuthCapability where needed, resolve services from Aster, and turn either an exception or a
 * false result into a navigation-failed error. Login-gated paths start the login flow as a side
 * effect and return a login-required error without waiting for it.
 */
package com.brivelix.yuehome.web

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.common.scan.ScanLauncher
import com.brivelix.opsrouter.api.OpsRouteRequest
import com.brivelix.opsrouter.api.OpsRouter
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.user.api.capability.UserCapability
import com.brivelix.user.impl.ui.activity.UserMineAboutActivity
import com.brivelix.user.impl.ui.activity.UserMineAdManagerActivity
import com.brivelix.user.impl.ui.activity.UserMineBrowserHistoryActivity
import com.brivelix.user.impl.ui.activity.UserMineCollectionActivity
import com.brivelix.user.impl.ui.activity.UserMineCustomerServiceActivity
import com.brivelix.user.impl.ui.activity.UserMineFeedbackDetailActivity
import com.brivelix.user.impl.ui.activity.UserMineFeedbackListActivity
import com.brivelix.user.impl.ui.activity.UserMineFeedbackSubmitActivity
import com.brivelix.user.impl.ui.activity.UserMineProfileActivity
import com.brivelix.user.impl.ui.activity.UserMineSettingsActivity
import com.brivelix.user.impl.ui.activity.UserMineSwitchTenantActivity
import com.brivelix.user.impl.ui.activity.UserMineSystemPermissionActivity
import com.brivelix.web.bridge.WebBridgeContext
import com.brivelix.web.bridge.WebBridgeProvider
import com.brivelix.web.bridge.WebBridgeRegistry
import com.brivelix.web.bridge.WebBridgeResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * 将 WebView 页面中的应用导航请求交给原生侧统一分发。
 *
 * Web bridge 可能从主线程之外调用进来，但导航必须运行在 Android 主线程。
 * 非主线程调用时，导航会投递到主 Looper 执行，并最多同步等待 2 秒获取结果。
 */
class BrivelixNavigationWebBridgeProvider : WebBridgeProvider {
    /**
     * Every handler ignores its third lambda argument and passes the parser output straight into
     * dispatchParsedRequest, so a new method needs a parser call here and a matching branch there.
     */
    override fun register(registry: WebBridgeRegistry) {
        registry.register(method = METHOD_JUMP_TO_MAIN) { context, arguments, _ ->
            dispatchParsedRequest(
                context = context,
                request = BrivelixWebNavigationRequestParser.parseJumpToMain(arguments),
            )
        }
        // navigateToAppPage is the only method registered with an explicit version,
        // VERSION_NAVIGATE_TO_APP_PAGE; all the others use the registry's default.
        registry.register(
            method = METHOD_NAVIGATE_TO_APP_PAGE,
            version = VERSION_NAVIGATE_TO_APP_PAGE,
        ) { context, arguments, _ ->
            dispatchParsedRequest(
                context = context,
                request = BrivelixWebNavigationRequestParser.parseNavigateToAppPage(arguments),
            )
        }
        // The five content methods share parseContentMethod and differ only in content kind and in
        // the argument key that holds the id; jumpToVideoArticle and jumpToVideo both read
        // "videoId", so only their kind tells them apart.
        registry.register(method = METHOD_JUMP_TO_ARTICLE) { context, arguments, _ ->
            dispatchParsedRequest(
                context = context,
                request = BrivelixWebNavigationRequestParser.parseContentMethod(
                    arguments = arguments,
                    kind = ContentRequestKind.ARTICLE,
                    identifierKey = KEY_ARTICLE_ID,
                ),
            )
        }
        registry.register(method = METHOD_JUMP_TO_VIDEO_ARTICLE) { context, arguments, _ ->
            dispatchParsedRequest(
                context = context,
                request = BrivelixWebNavigationRequestParser.parseContentMethod(
                    arguments = arguments,
                    kind = ContentRequestKind.VIDEO_ARTICLE,
                    identifierKey = KEY_VIDEO_ID,
                ),
            )
        }
        registry.register(method = METHOD_JUMP_TO_VIDEO) { context, arguments, _ ->
            dispatchParsedRequest(
                context = context,
                request = BrivelixWebNavigationRequestParser.parseContentMethod(
                    arguments = arguments,
                    kind = ContentRequestKind.VIDEO,
                    identifierKey = KEY_VIDEO_ID,
                ),
            )
        }
        registry.register(method = METHOD_JUMP_TO_VIDEO_COLLECTION) { context, arguments, _ ->
            dispatchParsedRequest(
                context = context,
                request = BrivelixWebNavigationRequestParser.parseContentMethod(
                    arguments = arguments,
                    kind = ContentRequestKind.VIDEO_COLLECTION,
                    identifierKey = KEY_COLLECTION_ID,
                ),
            )
        }
        registry.register(method = METHOD_JUMP_TO_COURSE) { context, arguments, _ ->
            dispatchParsedRequest(
                context = context,
                request = BrivelixWebNavigationRequestParser.parseContentMethod(
                    arguments = arguments,
                    kind = ContentRequestKind.COURSE,
                    identifierKey = KEY_COURSE_ID,
                ),
            )
        }
    }

    /**
     * Null, Invalid and Unsupported requests are answered at once on the calling thread with code
     * 4001. Every other variant touches the activity, so it is wrapped in navigateOnMainThread.
     */
    private fun dispatchParsedRequest(
        context: WebBridgeContext,
        request: BrivelixWebNavigationRequest?,
    ): WebBridgeResult {
        // A null request means the parser rejected the arguments outright, so unlike the Invalid
        // branch there is no path to log.
        if (request == null) {
            Quill.warn(TAG) { "Invalid web navigation bridge arguments." }
            return WebBridgeResult.error(
                code = CODE_INVALID_ARGUMENT,
                message = "invalid arguments",
            )
        }
        // The when is an expression with no else branch, so the compiler forces a branch here for
        // every new request variant.
        return when (request) {
            is BrivelixWebNavigationRequest.MainTab -> navigateOnMainThread {
                openMainTab(context.activity, request.tab)
            }
            is BrivelixWebNavigationRequest.Content -> navigateOnMainThread {
                openContent(context.activity, request)
            }
            is BrivelixWebNavigationRequest.AppPage -> navigateOnMainThread {
                openAppPage(context.activity, request.kind)
            }
            is BrivelixWebNavigationRequest.FeedbackDetail -> navigateOnMainThread {
                openFeedbackDetail(context.activity, request)
            }
            // QrScan, Login, Close and Back are matched without "is", so they are singleton
            // objects that carry no data.
            BrivelixWebNavigationRequest.QrScan -> navigateOnMainThread {
                openQrScan(context.activity)
            }
            BrivelixWebNavigationRequest.Login -> navigateOnMainThread {
                openLogin(context.activity)
            }
            BrivelixWebNavigationRequest.Close -> navigateOnMainThread {
                closeContainer(context.activity)
            }
            BrivelixWebNavigationRequest.Back -> navigateOnMainThread {
                back(context.activity)
            }
            is BrivelixWebNavigationRequest.Invalid -> {
                // Invalid passes its own message back to the page unchanged, while Unsupported
                // always returns the fixed text "unsupported path".
                Quill.warn(TAG) {
                    "Invalid web navigation path=${request.path}, message=${request.message}"
                }
                WebBridgeResult.error(
                    code = CODE_INVALID_ARGUMENT,
                    message = request.message,
                )
            }
            is BrivelixWebNavigationRequest.Unsupported -> {
                Quill.warn(TAG) { "Unsupported web navigation path: ${request.path}" }
                WebBridgeResult.error(
                    code = CODE_INVALID_ARGUMENT,
                    message = "unsupported path",
                )
            }
        }
    }

    /**
     * Opens the main screen on a chosen tab through the Aster route "/app/main" and passes the tab
     * enum's name under "home_tab_name".
     */
    private fun openMainTab(activity: Activity, tab: BrivelixMainTab): WebBridgeResult {
        // A finishing or destroyed activity can no longer start navigation, so the call is refused
        // before the router is touched.
        if (activity.isFinishing || activity.isDestroyed) {
            return navigationFailed("web container unavailable")
        }
        // A navigate call that returns false and one that throws both end as "navigation failed";
        // only the throwing case is logged here with the tab name.
        return runCatching {
            // CLEAR_TOP together with SINGLE_TOP reuses an existing main activity, removes the
            // screens above it and delivers the new tab extra to it instead of creating a second
            // instance.
            Aster.build("/app/main")
                .putString("home_tab_name", tab.name)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .navigate(activity)
        }.onFailure { throwable ->
            Quill.warn(TAG, throwable) { "Open main tab failed, tab=${tab.name}." }
        }.getOrDefault(false).let { opened ->
            if (opened) navigationSucceeded() else navigationFailed("navigation failed")
        }
    }

    /**
     * Sends content through OpsRouter, but only after the container is confirmed alive and the
     * user is logged in.
     */
    private fun openContent(
        activity: Activity,
        request: BrivelixWebNavigationRequest.Content,
    ): WebBridgeResult {
        if (activity.isFinishing || activity.isDestroyed) {
            return navigationFailed("web container unavailable")
        }
        // When this fails, ensureLoggedIn has already started the login flow, so the page receives
        // 4010 and can retry once login completes.
        if (!ensureLoggedIn(activity)) {
            return WebBridgeResult.error(
                code = CODE_LOGIN_REQUIRED,
                message = "login required",
            )
        }
        // A throwing Aster.resolve is treated the same as a missing service: the failure is logged
        // and the call fails.
        val opsRouter = runCatching {
            Aster.resolve(OpsRouter::class.java)
        }.getOrNull()
        if (opsRouter == null) {
            Quill.warn(TAG) { "OpsRouter is unavailable." }
            return navigationFailed("navigation failed")
        }
        return runCatching {
            opsRouter.dispatch(activity, createOpsRouteRequest(request))
        }.onFailure { throwable ->
            Quill.warn(TAG, throwable) {
                "Open content failed, kind=${request.kind}, contentId=${request.contentId}."
            }
        }.getOrDefault(false).let { opened ->
            if (opened) navigationSucceeded() else navigationFailed("navigation failed")
        }
    }

    /**
     * When the content kind has a jumpType, the id becomes the jump target as a string. Otherwise
     * a content URL is built instead; for example, contentId 42 with no jumpType gives a URL
     * ending in id=42.
     */
    private fun createOpsRouteRequest(
        request: BrivelixWebNavigationRequest.Content,
    ): OpsRouteRequest {
        return request.kind.jumpType?.let { jumpType ->
            OpsRouteRequest(
                jumpType = jumpType,
                jumpTarget = request.contentId.toString(),
            )
        } ?: OpsRouteRequest(
            url = "ydj://content/article-video?id=${request.contentId}",
        )
    }

    /**
     * Login is checked first only for kinds flagged requiresLogin. The kind then resolves to an
     * activity class, or else falls through to a special handler or a route.
     */
    private fun openAppPage(activity: Activity, kind: AppPageKind): WebBridgeResult {
        if (kind.requiresLogin && !ensureLoggedIn(activity)) {
            return WebBridgeResult.error(
                code = CODE_LOGIN_REQUIRED,
                message = "login required",
            )
        }
        // The return inside let ends the method as soon as a class is found, so the when below
        // sees only kinds that have no activity class.
        activityClass(kind)?.let { activityClass ->
            return openIntent(activity, Intent(activity, activityClass), kind.name)
        }
        // activityClass returns null only for RESERVATION and the two search kinds, and all three
        // have their own branch, so the else branch is not reached with the current mapping.
        return when (kind) {
            // openReservation runs its own container and login checks, whatever requiresLogin says
            // for this kind.
            AppPageKind.RESERVATION -> openReservation(activity)
            // Both search kinds open the same "/life/search" route with no extra arguments, so the
            // destination cannot tell them apart from this call.
            AppPageKind.ARTICLE_SEARCH,
            AppPageKind.COURSE_SEARCH,
            -> openRoute(activity, "/life/search")
            else -> navigationFailed("navigation failed")
        }
    }

    /**
     * This when has no else branch, so every AppPageKind must be listed here. A null result means
     * the kind is not opened by a plain Intent.
     */
    private fun activityClass(kind: AppPageKind): Class<out Activity>? {
        return when (kind) {
            AppPageKind.SETTING ->
                UserMineSettingsActivity::class.java
            AppPageKind.ABOUT_US ->
                UserMineAboutActivity::class.java
            AppPageKind.PERMISSION ->
                UserMineSystemPermissionActivity::class.java
            AppPageKind.PROFILE ->
                UserMineProfileActivity::class.java
            AppPageKind.BROWSER_HISTORY ->
                UserMineBrowserHistoryActivity::class.java
            AppPageKind.COLLECTION ->
                UserMineCollectionActivity::class.java
            AppPageKind.AD_MANAGER ->
                UserMineAdManagerActivity::class.java
            AppPageKind.SWITCH_TENANT ->
                UserMineSwitchTenantActivity::class.java
            AppPageKind.FEEDBACK ->
                UserMineFeedbackSubmitActivity::class.java
            AppPageKind.FEEDBACK_LIST ->
                UserMineFeedbackListActivity::class.java
            AppPageKind.CUSTOMER_SERVICE ->
                UserMineCustomerServiceActivity::class.java
            // These three kinds return null so that openAppPage hands them to openReservation or
            // openRoute.
            AppPageKind.RESERVATION,
            AppPageKind.ARTICLE_SEARCH,
            AppPageKind.COURSE_SEARCH,
            -> null
        }
    }

    /**
     * Login is confirmed first. The container check happens later, inside openIntent, after the
     * intent is built from the feedback id and the evaluate flag.
     */
    private fun openFeedbackDetail(
        activity: Activity,
        request: BrivelixWebNavigationRequest.FeedbackDetail,
    ): WebBridgeResult {
        if (!ensureLoggedIn(activity)) {
            return WebBridgeResult.error(
                code = CODE_LOGIN_REQUIRED,
                message = "login required",
            )
        }
        val intent = UserMineFeedbackDetailActivity.createIntent(
            context = activity,
            feedbackId = request.feedbackId,
            evaluate = request.evaluate,
        )
        return openIntent(activity, intent, "FEEDBACK_DETAIL")
    }

    /**
     * There is no login gate here; openIntent handles the container check and any failure to start
     * the scanner.
     */
    private fun openQrScan(activity: Activity): WebBridgeResult {
        return openIntent(activity, ScanLauncher.createIntent(activity), "QR_SCAN")
    }

    /**
     * Success here means only that the login flow was launched, not that the user has finished
     * logging in.
     */
    private fun openLogin(activity: Activity): WebBridgeResult {
        if (activity.isFinishing || activity.isDestroyed) {
            return navigationFailed("web container unavailable")
        }
        val authCapability = runCatching {
            Aster.resolve(AuthCapability::class.java)
        }.getOrNull()
        if (authCapability == null) {
            Quill.warn(TAG) { "AuthCapability is unavailable." }
            return navigationFailed("navigation failed")
        }
        return if (launchLogin(activity, authCapability)) {
            navigationSucceeded()
        } else {
            navigationFailed("navigation failed")
        }
    }

    /**
     * Checks the container, then login, then delegates to UserCapability, whose boolean answer
     * becomes the bridge result directly.
     */
    private fun openReservation(activity: Activity): WebBridgeResult {
        if (activity.isFinishing || activity.isDestroyed) {
            return navigationFailed("web container unavailable")
        }
        if (!ensureLoggedIn(activity)) {
            return WebBridgeResult.error(
                code = CODE_LOGIN_REQUIRED,
                message = "login required",
            )
        }
        val userCapability = runCatching {
            Aster.resolve(UserCapability::class.java)
        }.getOrNull()
        if (userCapability == null) {
            Quill.warn(TAG) { "UserCapability is unavailable." }
            return navigationFailed("navigation failed")
        }
        val opened = userCapability.openReservation(activity)
        return if (opened) navigationSucceeded() else navigationFailed("navigation failed")
    }

    /**
     * Returns true only when a user is already logged in. Otherwise it starts login as a side
     * effect and returns false, which every caller reports as login required. A missing
     * AuthCapability also returns false, but nothing is launched.
     */
    private fun ensureLoggedIn(activity: Activity): Boolean {
        val authCapability = runCatching {
            Aster.resolve(AuthCapability::class.java)
        }.getOrNull()
        if (authCapability == null) {
            Quill.warn(TAG) { "AuthCapability is unavailable." }
            return false
        }
        if (authCapability.isLoggedIn()) {
            return true
        }
        launchLogin(activity, authCapability)
        return false
    }

    /**
     * Launches login without waiting, so true means only that the coroutine was started. An
     * activity that is not a LifecycleOwner gets false and no login.
     */
    private fun launchLogin(
        activity: Activity,
        authCapability: AuthCapability,
    ): Boolean {
        val lifecycleOwner = activity as? LifecycleOwner ?: return false
        // lifecycleScope ties the login call to the activity, so it is cancelled if the activity
        // is destroyed first.
        lifecycleOwner.lifecycleScope.launch {
            try {
                authCapability.startLogin(activity)
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Exception) {
                Quill.warn(TAG, throwable) {
                    "Start login for web navigation failed."
                }
            }
        }
        return true
    }

    /**
     * Generic Aster route navigation, with the same alive check and the same mapping of false or
     * exception to failure as openMainTab.
     */
    private fun openRoute(
        activity: Activity,
        routePath: String,
    ): WebBridgeResult {
        if (activity.isFinishing || activity.isDestroyed) {
            return navigationFailed("web container unavailable")
        }
        return runCatching {
            Aster.build(routePath).navigate(activity)
        }.onFailure { throwable ->
            Quill.warn(TAG, throwable) { "Open route failed, route=$routePath." }
        }.getOrDefault(false).let { opened ->
            if (opened) navigationSucceeded() else navigationFailed("navigation failed")
        }
    }

    /**
     * Starts an already built intent. If startActivity throws, for example with
     * ActivityNotFoundException, the error is logged with the description and reported as a
     * navigation failure.
     */
    private fun openIntent(
        activity: Activity,
        intent: Intent,
        description: String,
    ): WebBridgeResult {
        if (activity.isFinishing || activity.isDestroyed) {
            return navigationFailed("web container unavailable")
        }
        return runCatching {
            activity.startActivity(intent)
            navigationSucceeded()
        }.getOrElse { throwable ->
            Quill.warn(TAG, throwable) { "Open app page failed, page=$description." }
            navigationFailed("navigation failed")
        }
    }

    /**
     * finish closes the web container activity itself, and success is reported at once without
     * checking the activity's state.
     */
    private fun closeContainer(activity: Activity): WebBridgeResult {
        activity.finish()
        return navigationSucceeded()
    }

    /**
     * Delegates to the activity's own back handling and reports success whatever that handling
     * does.
     */
    private fun back(activity: Activity): WebBridgeResult {
        activity.onBackPressed()
        return navigationSucceeded()
    }

    /**
     * Success always carries data true and "ok", so the page learns nothing about which screen was
     * opened.
     */
    private fun navigationSucceeded(): WebBridgeResult {
        return WebBridgeResult.success(data = true, message = "ok")
    }

    /**
     * Every failure except the login gate uses 4001, so the page can tell errors apart only by
     * message, such as "web container unavailable" versus "navigation failed".
     */
    private fun navigationFailed(message: String): WebBridgeResult {
        Quill.warn(TAG) { "Web navigation bridge failed: $message" }
        return WebBridgeResult.error(
            code = CODE_INVALID_ARGUMENT,
            message = message,
        )
    }

    /**
     * When already on the main looper the action runs inline; otherwise it is posted and the
     * calling thread blocks on a single-use latch.
     */
    private fun navigateOnMainThread(action: () -> WebBridgeResult): WebBridgeResult {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return action()
        }

        // The AtomicReference hands the result written on the main thread to the waiting thread,
        // and countDown runs only after set, so a released waiter sees the value.
        val resultReference = AtomicReference<WebBridgeResult?>()
        val completion = CountDownLatch(1)
        // post returns false when the main looper is quitting, and in that case the action never
        // runs.
        val posted = mainHandler.post {
            resultReference.set(action())
            completion.countDown()
        }
        if (!posted) {
            return WebBridgeResult.error(
                code = CODE_INVALID_ARGUMENT,
                message = "web container unavailable",
            )
        }

        return try {
            // After MAIN_THREAD_WAIT_TIMEOUT_MS (2,000 ms) the caller gets an error, but the
            // posted action stays queued and can still navigate later, with its result discarded.
            val completed = completion.await(
                MAIN_THREAD_WAIT_TIMEOUT_MS,
                TimeUnit.MILLISECONDS,
            )
            if (!completed) {
                return WebBridgeResult.error(
                    code = CODE_INVALID_ARGUMENT,
                    message = "navigation failed",
                )
            }
            // A null here would mean the latch opened without a stored result, so it is treated as
            // a failure.
            resultReference.get() ?: WebBridgeResult.error(
                code = CODE_INVALID_ARGUMENT,
                message = "navigation failed",
            )
        } catch (exception: InterruptedException) {
            // The interrupt flag is restored so that code higher up on the bridge thread still
            // sees the interruption.
            Thread.currentThread().interrupt()
            WebBridgeResult.error(
                code = CODE_INVALID_ARGUMENT,
                message = "navigation failed",
            )
        }
    }

    private companion object {
        private const val TAG = "BrivelixNavBridge"
        /**
         * 4001 is the shared failure code for bad arguments and failed navigation; 4010 is
         * returned only when login is required.
         */
        private const val CODE_INVALID_ARGUMENT = 4001
        private const val CODE_LOGIN_REQUIRED = 4010
        private const val METHOD_JUMP_TO_MAIN = "jumpToMain"
        private const val METHOD_NAVIGATE_TO_APP_PAGE = "navigateToAppPage"
        private const val VERSION_NAVIGATE_TO_APP_PAGE = "1.2.0"
        private const val METHOD_JUMP_TO_ARTICLE = "jumpToArticle"
        private const val METHOD_JUMP_TO_VIDEO_ARTICLE = "jumpToVideoArticle"
        private const val METHOD_JUMP_TO_VIDEO = "jumpToVideo"
        private const val METHOD_JUMP_TO_VIDEO_COLLECTION = "jumpToVideoCollection"
        private const val METHOD_JUMP_TO_COURSE = "jumpToCourse"
        private const val MAIN_THREAD_WAIT_TIMEOUT_MS = 2_000L
        private const val KEY_ARTICLE_ID = "articleId"
        private const val KEY_VIDEO_ID = "videoId"
        private const val KEY_COLLECTION_ID = "collectionId"
        private const val KEY_COURSE_ID = "courseId"
        /**
         * A single handler bound to the main looper, created once for the class and shared by
         * every provider instance.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
