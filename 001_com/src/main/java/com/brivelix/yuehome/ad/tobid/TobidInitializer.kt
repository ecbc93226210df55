/*
 * Starts the ad SDK once per process on the main thread and sets up interception of quick-app
 * launches. initialize moves itself onto the main looper, resolves the app id and answers at once
 * if the SDK already reports itself started; otherwise it queues the caller's callback under lock,
 * so callers that arrive together share one start attempt. The SDK listener, or an exception
 * thrown during setup, ends in finishInit, which clears the in-progress state, records the
 * outcome, configures quick-app interception on success and then runs every queued callback.
 * Quick-app setup counts as done only after the callback's register-success hook has fired, so
 * later isInitialized calls keep retrying it.
 */
package com.brivelix.yuehome.ad.tobid

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.user.impl.data.local.UserMinePersonalAdStore
import com.qq.e.comm.managers.setting.GlobalSetting
import com.velrilio.sdk.WMAdConfig
import com.velrilio.sdk.WMCustomController
import com.velrilio.sdk.WindMillAd

object TobidInitializer {
    private const val TAG = "TobidInitializer"

    /**
     * Set by finishInit or by isInitialized when the SDK itself reports it is started, and cleared
     * by a failed attempt.
     */
    @Volatile
    private var initialized: Boolean = false

    /**
     * Read and written under lock together with initializingAppId; it stays true from the first
     * start attempt until finishInit runs, so later callers wait instead of starting again.
     */
    @Volatile
    private var initializing: Boolean = false

    @Volatile
    private var initializedAppId: String? = null

    @Volatile
    private var initializingAppId: String? = null

    /**
     * Changed only by the callback's register hooks and by a failed registration call; once true,
     * registerQuickAppCallbackOnMain does nothing.
     */
    @Volatile
    private var quickAppCallbackRegistered: Boolean = false

    /**
     * Becomes true only after a configuration pass finds the callback registered; while false,
     * ensureQuickAppConfigured runs the pass again.
     */
    @Volatile
    private var quickAppConfigured: Boolean = false

    private val quickAppSchemes: List<String> = listOf(
        "hwfastapp://",
        "oaps://",
        "vivoquickapp://",
        "miquickapp://"
    )

    private val lock: Any = Any()
    /**
     * Guarded by lock; every callback queued during an attempt, including those from late callers,
     * is drained once and notified by finishInit.
     */
    private val pendingCallbacks: MutableList<(Boolean, String?) -> Unit> = mutableListOf()

    /**
     * Passed to the SDK through WMAdConfig and answers false when asked whether the app list may
     * be used.
     */
    private val customController: WMCustomController = object : WMCustomController() {
        override fun isCanUseAppList(): Boolean {
            return false
        }
    }

    /**
     * Handed to QuickAppManager; its success and failure hooks are what set
     * quickAppCallbackRegistered.
     */
    private val quickAppCallback: QuickAppManager.QuickAppCallback =
        object : QuickAppManager.QuickAppCallback() {
            override fun onRegisterStart() {
                log(QuillLevel.INFO, null, "ToBid quick app callback register started.")
            }

            override fun onRegisterSuccess() {
                quickAppCallbackRegistered = true
                log(QuillLevel.INFO, null, "ToBid quick app callback register succeeded.")
            }

            override fun onRegisterFailed(exception: Exception) {
                quickAppCallbackRegistered = false
                log(QuillLevel.ERROR, exception, "ToBid quick app callback register failed.")
            }

            // Answers with QuickAppManager.isQuickApp for the intent being started and logs that
            // result.
            override fun isIntercept(
                who: Context?,
                contextThread: IBinder?,
                token: IBinder?,
                target: Activity?,
                intent: Intent?,
                requestCode: Int,
                options: Bundle?
            ): Boolean {
                val isQuickApp = QuickAppManager.isQuickApp(intent)
                logLazy(QuillLevel.INFO) {
                    "ToBid quick app intercept checked. isQuickApp=$isQuickApp"
                }
                return isQuickApp
            }
        }

    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private fun log(level: QuillLevel, throwable: Throwable?, message: String) {
        val writers = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) {
            return
        }
        Quill.publish(writers, level, TAG, throwable, message)
    }

    // Builds the message only when a writer accepts the level.
    private fun logLazy(level: QuillLevel, message: () -> String) {
        val writers = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) {
            return
        }
        // If building the message throws, the failure is published in its place and is not thrown
        // to the caller, which may be an SDK listener.
        val text = try {
            message()
        } catch (e: Throwable) {
            Quill.publish(
                writers,
                level,
                TAG,
                Quill.preserveOriginalThrowable(e, null),
                Quill.messageSupplierFailureMessage(null)
            )
            return
        }
        Quill.publish(writers, level, TAG, null, text)
    }

    fun initialize(
        application: Application,
        appId: String? = null,
        callback: (Boolean, String?) -> Unit = { _, _ -> }
    ) {
        // Off the main thread the call is reposted with the same arguments, so the callback fires
        // later from the main thread or from the SDK listener.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                initialize(application, appId, callback)
            }
            return
        }

        val resolvedId = resolveAppId(appId)
        // An SDK that is already started answers success at once, even for a different app id,
        // which is only logged.
        if (isInitialized(resolvedId)) {
            callback(true, null)
            return
        }
        // A blank id fails at once without queuing the callback or touching the in-progress state.
        if (resolvedId.isBlank()) {
            log(QuillLevel.WARN, null, "ToBid appId is blank, skip initialization.")
            callback(false, "ToBid appId is blank.")
            return
        }

        // Only the first caller sets initializing and starts the SDK. A caller arriving during a
        // start just queues its callback, even with a different id, and gets the outcome of the
        // earlier attempt.
        val shouldStart = synchronized(lock) {
            if (initializing) {
                if (!initializingAppId.isNullOrBlank() && initializingAppId != resolvedId) {
                    log(QuillLevel.WARN, null, "ToBid init already in progress with a different appId.")
                }
                pendingCallbacks.add(callback)
                false
            } else {
                initializing = true
                initializingAppId = resolvedId
                pendingCallbacks.add(callback)
                true
            }
        }
        if (!shouldStart) {
            return
        }

        // Any exception from the setup calls or from startWithAppId ends the attempt through
        // finishInit, so queued callbacks are not left waiting.
        runCatching {
            WindMillAd.sharedAds().setDebugEnable(false)
            // The Mine personalised-ads switch, before the SDK starts.
            WindMillAd.sharedAds().setPersonalizedAdvertisingOn(UserMinePersonalAdStore.isPersonalAdEnabled(application))
            GlobalSetting.setEnableCollectAppInstallStatus(false)
            // The quick-app check is enabled here before the start, and again in
            // configureQuickAppInterception after success.
            enableQuickAppCheck()
            val config = WMAdConfig.Builder()
                .appId(resolvedId)
                .customController(customController)
                .build()
            WindMillAd.sharedAds().startWithAppId(
                application.applicationContext,
                resolvedId,
                config,
                object : WindMillAd.WindMillAdInitListener {
                    override fun onInitSuccess() {
                        log(QuillLevel.INFO, null, "ToBid init succeeded.")
                        finishInit(true, null, resolvedId)
                    }

                    override fun onInitFailed(code: Int, msg: String?) {
                        logLazy(QuillLevel.ERROR) {
                            "ToBid init failed. code=$code msg=$msg"
                        }
                        finishInit(false, "ToBid init failed.", resolvedId)
                    }
                }
            )
        }.onFailure { throwable ->
            log(QuillLevel.ERROR, throwable, "ToBid init exception.")
            finishInit(false, "ToBid init exception.", resolvedId)
        }
    }

    fun isInitialized(appId: String? = null): Boolean {
        val resolvedId = resolveAppId(appId)
        // The SDK's own isInit flag also counts, so a start done elsewhere is adopted: the local
        // flag is set and quick-app setup is retried if it is not complete.
        if (initialized || WindMillAd.sharedAds().isInit) {
            initialized = true
            ensureQuickAppConfigured()
            if (!initializedAppId.isNullOrBlank() && resolvedId.isNotBlank() && initializedAppId != resolvedId) {
                log(QuillLevel.WARN, null, "ToBid already initialized with a different appId.")
            }
            // The first id seen after a start is recorded when none is stored; for example, after
            // a start elsewhere, isInitialized("abc") stores "abc".
            if (initializedAppId.isNullOrBlank() && resolvedId.isNotBlank()) {
                initializedAppId = resolvedId
            }
            return true
        }
        return false
    }

    private fun finishInit(success: Boolean, msg: String?, appId: String?) {
        // State is updated and the queue is copied and cleared under lock. The callbacks then run
        // after the lock is released, and any of them that calls initialize finds initializing
        // already false.
        val callbacks = synchronized(lock) {
            initializing = false
            initializingAppId = null
            initialized = success
            if (success) {
                initializedAppId = appId
                configureQuickAppInterception()
            }
            pendingCallbacks.toList().also { pendingCallbacks.clear() }
        }
        callbacks.forEach { it.invoke(success, msg) }
    }

    /**
     * A failure is logged and swallowed, so it never aborts initialization or configuration.
     */
    private fun enableQuickAppCheck() {
        runCatching {
            WindMillAd.sharedAds().enableQuickAppCheck(true)
        }.onFailure { throwable ->
            log(QuillLevel.ERROR, throwable, "Enable ToBid quick app check failed.")
        }
    }

    private fun ensureQuickAppConfigured() {
        if (quickAppConfigured) {
            return
        }
        configureQuickAppInterception()
    }

    fun registerQuickAppCallback(context: Context) {
        // Off the main thread the call posts itself with the application context, so the posted
        // call does not keep the given context, such as an Activity.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            val appContext = context.applicationContext
            mainHandler.post { registerQuickAppCallback(appContext) }
            return
        }
        registerQuickAppCallbackOnMain()
    }

    private fun registerQuickAppCallbackOnMain() {
        if (quickAppCallbackRegistered) {
            return
        }
        runCatching {
            QuickAppManager.enable()
            QuickAppManager.registerQuickAppCallback(quickAppCallback)
        }.onFailure { throwable ->
            quickAppCallbackRegistered = false
            log(QuillLevel.ERROR, throwable, "Register ToBid quick app callback failed.")
        }
    }

    private fun configureQuickAppInterception() {
        if (quickAppConfigured) {
            return
        }
        runCatching {
            registerQuickAppCallbackOnMain()
            enableQuickAppCheck()
            quickAppSchemes.forEach { scheme ->
                QuickAppManager.addScheme(scheme)
            }
            // Without a confirmed registration the pass stays unmarked, so the next
            // ensureQuickAppConfigured call runs it again and adds the schemes again.
            if (!quickAppCallbackRegistered) {
                log(QuillLevel.INFO, null, "ToBid quick app callback register pending.")
                return@runCatching
            }
            quickAppConfigured = true
        }.onFailure { throwable ->
            quickAppConfigured = false
            log(QuillLevel.ERROR, throwable, "Configure ToBid quick app interception failed.")
        }
    }

    // Falls back to the built-in app id when none is given.
    private fun resolveAppId(appId: String?): String {
        // A null, empty or whitespace-only id takes the fallback; otherwise the trimmed id is
        // used, so " 123 " gives "123".
        val rawId = appId?.trim().takeUnless { it.isNullOrBlank() }
            ?: "YOUR_TOBID_APP_ID".trim()
        return rawId
    }
}
