/*
 * Runs the app's startup work in three stages, each held in a task list: blocking setup on the
 * calling thread, a background warmup that the main screen waits on for a bounded time, and work
 * that needs the user agreement to have been accepted. initialize must come first. It runs the
 * blocking list in order, then starts the warmup gate and two coroutines that read stored consent.
 * The deferred jobs live in volatile fields and are created under jobLock, so each one is made
 * once, whichever entry point reaches it first. All background work runs in one supervisor scope,
 * so one failed child does not cancel the others.
 */
package com.brivelix.yuehome.init

import android.app.Application
import android.content.Context
import com.brivelix.architecture.network.ApiFactory
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.impl.login.AuthLoginManager
import com.brivelix.auth.impl.session.CenterSessionManager
import com.brivelix.auth.impl.session.TenantSessionManager
import com.brivelix.common.appupdate.AppUpdateManager
import com.brivelix.common.config.AppConfigManager
import com.brivelix.common.config.AppProduct
import com.brivelix.common.network.cookie.RequestRoutingCookieStore
import com.brivelix.common.storage.LocalStore
import com.brivelix.common.wechat.CommonWechat
import com.brivelix.habitat.runtime.HabitatFactory
import com.brivelix.kit.activity.ActivityLifecycleTracker
import com.brivelix.quill.LogcatQuillWriter
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.impl.manager.TenantContextManager
import com.brivelix.yuehome.ad.tobid.TobidInitializer
import com.brivelix.yuehome.agreement.UserAgreementConsentStore
import com.brivelix.yuehome.appupdate.YueAppUpdateRequestParamsProvider
import com.brivelix.yuehome.database.AppDataBase
import com.brivelix.yuehome.database.AssistantDataBase
import com.brivelix.yuehome.network.HomeNetworkRefreshTrigger
import com.brivelix.yuehome.network.YueCenterTokenNetworkFactory
import com.brivelix.yuehome.network.YueNetworkComponentManager
import com.brivelix.yuehome.network.YueTenantAuthorizationNetworkFactory
import com.brivelix.yuehome.network.YueTenantRefreshNetworkFactory
import com.brivelix.yuehome.settings.YueHostSettings
import com.brivelix.yuehome.tracker.YueTrackerInitializer
import com.brivelix.yuehome.web.BrivelixWebInitializer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

object YueSdkInitializer {
    private const val TAG = "YueSdkInitializer"
    /**
     * Flipped once by initialize before any task runs; a second call sees true, logs and returns,
     * so the blocking tasks never run twice.
     */
    private val alwaysStarted = AtomicBoolean(false)
    /**
     * Guards the creation and reading of the three job fields, so concurrent callers end up
     * sharing one job.
     */
    private val jobLock = Any()

    /**
     * Null until startAfterUserAgreementInitialization creates it and never cleared afterwards, so
     * the after-agreement tasks run at most once per process.
     */
    @Volatile
    private var afterUserAgreementJob: Job? = null

    /**
     * Completes with true if the warmup finished within the timeout, and with false otherwise.
     */
    @Volatile
    private var beforeMainWarmupGateJob: Deferred<Boolean>? = null

    /**
     * The warmup itself, kept apart from the gate so it can outlive a gate that gave up.
     */
    @Volatile
    private var beforeMainWarmupJob: Deferred<Unit>? = null

    /**
     * Run in list order on the caller's thread with failFast, so the first task that throws stops
     * the rest and the exception leaves initialize. The logcat writer comes first, so later task
     * failures can be written through it.
     */
    private val alwaysBlockingTasks: List<InitTask> = listOf(
        InitTask(name = "logcat_writer") { installLogcatWriter() },
        InitTask(name = "auth_agreement_urls") {
            // With a legal host H, the links become H/protocol/client.html and
            // H/protocol/privacy.html.
            AuthLoginManager.configureAgreementUrls(
                userAgreementUrl = "${legalHost()}/protocol/client.html",
                privacyPolicyUrl = "${legalHost()}/protocol/privacy.html",
            )
        },
        InitTask(name = "activity_lifecycle_tracker") { context ->
            ActivityLifecycleTracker.install(context.application)
        },
        InitTask(name = "aster") { context ->
            Aster.initialize(context.application)
        },
        InitTask(name = "home_network_refresh_trigger") { context ->
            HomeNetworkRefreshTrigger.install(context.application)
        },
        InitTask(name = "local_store") { context ->
            LocalStore.initialize(context.application)
        },
        InitTask(name = "app_database") { context ->
            AppDataBase.initialize(context.application)
        },
        InitTask(name = "assistant_database") { context ->
            if (AppProduct.isNeighborhood(context.application)) {
                // Only the neighborhood product opens the assistant database; for other products
                // this task does nothing and is still logged as succeeded.
                AssistantDataBase.initialize(context.application)
            }
        },
        InitTask(name = "habitat") { context ->
            HabitatFactory.initialize(context.application)
        },
        InitTask(name = "network") { context ->
            installNetwork(context.application)
        },
    )

    /**
     * SupervisorJob keeps one failed coroutine from cancelling its siblings; the scope is never
     * cancelled here, so its jobs last as long as the process.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Run in order inside a single IO coroutine; a failing task is logged and the next one still
     * runs.
     */
    private val beforeMainWarmupTasks: List<AsyncInitTask> = listOf(
        AsyncInitTask(name = "auth_tenant_context_warmup") {
            // These three calls share one task, so if an earlier warmup throws, the later calls in
            // this task are skipped while app_config still runs.
            CenterSessionManager.warmup()
            TenantContextManager.warmup()
            TenantSessionManager.warmup()
        },
        AsyncInitTask(name = "app_config") {
            // Receives the long-lived scope, so anything launched there can outlive the warmup
            // coroutine.
            AppConfigManager.initialize(applicationScope)
        },
    )

    /**
     * Run on the main dispatcher once consent is known, without failFast, so each failure is
     * logged and the remaining tasks continue.
     */
    private val afterUserAgreementTasks: List<InitTask> = listOf(
        InitTask(name = "auth_one_click_prefetch_schedule") { context ->
            AuthLoginManager.prefetch(context.application)
        },
        InitTask(name = "wechat") { context ->
            CommonWechat.initialize(context.application, "YOUR_WECHAT_APP_ID")
        },
        InitTask(name = "web") { context ->
            BrivelixWebInitializer.initialize(context.application)
        },
        InitTask(name = "web_app_config_observer") { context ->
            BrivelixWebInitializer.observeAppConfig(
                application = context.application,
                scope = applicationScope,
            )
        },
        InitTask(name = "tracker") { context ->
            YueTrackerInitializer.initialize(
                application = context.application,
                coroutineScope = applicationScope,
            )
        },
        InitTask(name = "bugly") { context ->
            BuglyInitializer.initialize(context.application)
        },
    )

    /**
     * Forwards the base context to the web initializer; it does not depend on the alwaysStarted
     * guard.
     */
    fun attachBaseContext(base: Context) {
        BrivelixWebInitializer.attachBaseContext(base)
    }

    fun initialize(application: Application) {
        if (!alwaysStarted.compareAndSet(false, true)) {
            Quill.info(tag = TAG) { "Always initialization already started." }
            return
        }
        val context = SdkInitContext(application = application)
        // Runs synchronously. If it throws, the gate and the consent checks below are never
        // started, and alwaysStarted stays set, so a later call to initialize returns early.
        runTasks(stage = "always_blocking", tasks = alwaysBlockingTasks, context = context, failFast = true)
        // Starts the warmup at once so it overlaps the rest of startup, rather than beginning only
        // when prepareBeforeEnterMain is called.
        startBeforeMainWarmupGate(application = application)
        startAfterUserAgreementInitializationIfAccepted(application = application)
        // The after-agreement tasks and the ToBid setup each read consent in their own IO
        // coroutine, so neither waits for the other.
        startTobidInitializationIfAccepted(application = application)
    }

    /**
     * Suspends until the warmup is done or two seconds pass, whichever comes first. The Boolean
     * result is dropped, so a timeout is only logged. If initialize has not yet created the gate,
     * one is created here.
     */
    suspend fun prepareBeforeEnterMain(application: Application) {
        awaitBeforeMainWarmup(application = application)
    }

    /**
     * Entry point for when the user accepts the agreement; after the first call, further calls do
     * nothing.
     */
    fun ensureAfterUserAgreementInitializationStarted(application: Application) {
        startAfterUserAgreementInitialization(application = application)
    }

    fun initializeTobidAfterUserAgreement(
        application: Application,
        callback: (Boolean, String?) -> Unit = { _, _ -> },
    ) {
        // Calls TobidInitializer every time it is invoked; the default callback ignores both the
        // flag and the message.
        TobidInitializer.initialize(application = application, callback = callback)
    }

    suspend fun awaitAfterUserAgreementInitialization(application: Application) {
        ensureAfterUserAgreementInitializationStarted(application = application)
        // Non-null after the call above, because that call either found or created the job. join
        // returns when the tasks end, and runTasks without failFast catches each task failure.
        val job = synchronized(jobLock) { afterUserAgreementJob }
        job?.join()
    }

    private suspend fun awaitBeforeMainWarmup(application: Application) {
        getOrStartBeforeMainWarmupGate(application = application).await()
    }

    private fun startAfterUserAgreementInitializationIfAccepted(application: Application) {
        applicationScope.launch(Dispatchers.IO) {
            // A failed consent read is logged and treated as not agreed, so these tasks wait for
            // an explicit call to ensureAfterUserAgreementInitializationStarted.
            val hasAgreed = runCatching { UserAgreementConsentStore.hasAgreed() }
                .onFailure { throwable ->
                    Quill.error(throwable, TAG) { "Read user agreement state failed." }
                }
                .getOrDefault(false)
            if (hasAgreed) {
                ensureAfterUserAgreementInitializationStarted(application = application)
            }
        }
    }

    private fun startTobidInitializationIfAccepted(application: Application) {
        applicationScope.launch(Dispatchers.IO) {
            // Same rule for ToBid: if consent cannot be read, ToBid is not started from here.
            val hasAgreed = runCatching { UserAgreementConsentStore.hasAgreed() }
                .onFailure { throwable ->
                    Quill.error(throwable, TAG) { "Read user agreement state for ToBid init failed." }
                }
                .getOrDefault(false)
            if (hasAgreed) {
                initializeTobidAfterUserAgreement(application = application)
            }
        }
    }

    private fun startAfterUserAgreementInitialization(application: Application) {
        // The job is created lazily inside the lock and started outside it. Only the caller that
        // created it gets it back and starts it; other callers get null and do nothing.
        val job = synchronized(jobLock) {
            if (afterUserAgreementJob != null) {
                null
            } else {
                // Dispatchers.Main runs these tasks on the main thread, one after another.
                applicationScope.launch(context = Dispatchers.Main, start = CoroutineStart.LAZY) {
                    val context = SdkInitContext(application = application)
                    runTasks(
                        stage = "after_user_agreement",
                        tasks = afterUserAgreementTasks,
                        context = context,
                    )
                }.also { afterUserAgreementJob = it }
            }
        }
        job?.start()
    }

    /**
     * Called from initialize. It keeps an existing gate, so a gate already created by
     * prepareBeforeEnterMain is reused.
     */
    private fun startBeforeMainWarmupGate(application: Application) {
        synchronized(jobLock) {
            if (beforeMainWarmupGateJob == null) {
                beforeMainWarmupGateJob = createBeforeMainWarmupGateJob(application = application)
            }
        }
    }

    /**
     * Uses the same lock as startBeforeMainWarmupGate, so concurrent callers receive the same
     * Deferred.
     */
    private fun getOrStartBeforeMainWarmupGate(application: Application): Deferred<Boolean> {
        return synchronized(jobLock) {
            beforeMainWarmupGateJob ?: createBeforeMainWarmupGateJob(application = application)
                .also { beforeMainWarmupGateJob = it }
        }
    }

    // Waits for the warmup at most BEFORE_MAIN_WARMUP_TIMEOUT; yields false on timeout.
    private fun createBeforeMainWarmupGateJob(application: Application): Deferred<Boolean> {
        return applicationScope.async(Dispatchers.Default) {
            // The timeout cancels only this await. The warmup Deferred belongs to
            // applicationScope, not to this coroutine, so it keeps running. For example, if the
            // warmup takes 3 s, the gate completes with false at 2 s and the warmup finishes a
            // second later.
            val completed = withTimeoutOrNull(BEFORE_MAIN_WARMUP_TIMEOUT) {
                getOrStartBeforeMainWarmup(application = application).await()
                true
            } ?: false
            if (!completed) {
                Quill.warn(tag = TAG) {
                    "Before main warmup timed out. timeout=$BEFORE_MAIN_WARMUP_TIMEOUT"
                }
            }
            completed
        }
    }

    /**
     * Created once under jobLock, from inside the gate's coroutine, so the warmup begins when the
     * gate first runs rather than when the gate object is built.
     */
    private fun getOrStartBeforeMainWarmup(application: Application): Deferred<Unit> {
        return synchronized(jobLock) {
            beforeMainWarmupJob ?: applicationScope.async(Dispatchers.IO) {
                val context = SdkInitContext(application = application)
                runAsyncTasks(
                    stage = "before_main_warmup",
                    tasks = beforeMainWarmupTasks,
                    context = context,
                )
            }.also { beforeMainWarmupJob = it }
        }
    }

    private fun installNetwork(application: Application) {
        RequestRoutingCookieStore.initialize(application)
        AppUpdateManager.installRequestParamsProvider(
            YueAppUpdateRequestParamsProvider(context = application),
        )

        // One component manager is shared by the center token factory, both tenant factories and
        // ApiFactory, and both session managers are initialized before ApiFactory.install.
        val yueNetworkComponentManager = YueNetworkComponentManager()
        CenterSessionManager.initialize(
            application = application,
            factory = YueCenterTokenNetworkFactory(
                componentManager = yueNetworkComponentManager,
            ),
        )
        TenantSessionManager.initialize(
            authorizationFactory = YueTenantAuthorizationNetworkFactory(
                componentManager = yueNetworkComponentManager,
            ),
            refreshFactory = YueTenantRefreshNetworkFactory(
                componentManager = yueNetworkComponentManager,
            ),
        )
        ApiFactory.install(
            networkComponentManager = yueNetworkComponentManager,
        )
    }

    /**
     * Looks up the legal H5 host in YueHostSettings, passing a fixed URL as the second argument.
     */
    private fun legalHost(): String =
        YueHostSettings.host(YueHostSettings.LEGAL_H5_HOST, "https://www.app-legal.example")

    /**
     * Added as the first blocking task, with WARN as its minimum level and YueHome as its tag
     * prefix.
     */
    private fun installLogcatWriter() {
        Quill.addWriter(
            LogcatQuillWriter(
                minLevel = QuillLevel.WARN,
                tagPrefix = "YueHome",
            ),
        )
    }

    private fun runTasks(
        stage: String,
        tasks: List<InitTask>,
        context: SdkInitContext,
        failFast: Boolean = false,
    ) {
        // Tasks run in list order. With failFast, the exception is rethrown from onFailure after
        // logging, which ends forEach and skips both the remaining tasks and the success log.
        tasks.forEach { task ->
            runCatching{ task.action(context) }.onFailure { throwable ->
                Quill.error(throwable, TAG) {
                    "App init task failed. stage=$stage name=${task.name}"
                }
                if (failFast) {
                    throw throwable
                }
            }.onSuccess {
                Quill.info(tag = TAG) { "App init task succeeded. stage=$stage name=${task.name}" }
            }
        }
    }

    private suspend fun runAsyncTasks(
        stage: String,
        tasks: List<AsyncInitTask>,
        context: SdkInitContext,
    ) {
        // Unlike runTasks, failures are never rethrown here, so one failing warmup task does not
        // stop the tasks after it.
        tasks.forEach { task ->
            runCatching{ task.action(context) }.onSuccess {
                Quill.info(tag = TAG) { "App init task succeeded. stage=$stage name=${task.name}" }
            }.onFailure { throwable ->
                Quill.error(throwable, TAG) {
                    "App init task failed. stage=$stage name=${task.name}"
                }
            }
        }
    }

    /**
     * Passed to each task action; each stage creates a new instance.
     */
    private class SdkInitContext(
        val application: Application,
    )

    /**
     * Blocking task: a name used in log lines plus an action run on the init context.
     */
    private class InitTask(
        val name: String,
        val action: (SdkInitContext) -> Unit,
    )

    /**
     * Suspending counterpart of InitTask, used only by the warmup stage.
     */
    private class AsyncInitTask(
        val name: String,
        val action: suspend (SdkInitContext) -> Unit,
    )

    /**
     * Two seconds. It is read only when a gate runs, so placing it at the end of the object does
     * not affect the task lists above.
     */
    private val BEFORE_MAIN_WARMUP_TIMEOUT = 2.toDuration(DurationUnit.SECONDS)
}
