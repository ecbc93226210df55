/*
 * Gates entry to the app on agreement consent, then runs the post-agreement SDK setup, shows a
 * splash ad and finally opens MainActivity. Consent is read off the main thread, then either the
 * dialog is shown or the post-agreement flow starts directly; after that the flow calls
 * loadSplashAd, and ad callbacks or timers call enterMain. The atomic hasEnteredMain flag closes
 * the flow once, and every async callback checks isSplashLoadActive so late events are dropped.
 * Three Handler runnables on the main looper cover a slow load, an overlong display and a click
 * that leaves the app. enterMain clears the ad and timers before it waits on initialization and
 * the minimum display time, and onStop finishes this screen once MainActivity has been started.
 */
package com.brivelix.yuehome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.SpannableStringBuilder
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.brivelix.common.ui.dialog.CommonActionDialog
import com.brivelix.common.ui.font.CommonFontScaleManager
import com.brivelix.kit.function.absoluteSize
import com.brivelix.kit.function.color
import com.brivelix.kit.function.onClick
import com.brivelix.yuehome.ad.SplashAdHandle
import com.brivelix.yuehome.ad.tobid.TobidAdManager
import com.brivelix.yuehome.agreement.UserAgreementConsentStore
import com.brivelix.yuehome.databinding.ActivitySplashBinding
import com.brivelix.yuehome.deeplink.WechatAppLaunchCoordinator
import com.brivelix.yuehome.init.YueSdkInitializer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySplashBinding
    /**
     * Each job is kept so that releaseNavigationCallbacks can cancel it; enterMainJob is cancelled
     * only from onDestroy.
     */
    private var postAgreementJob: Job? = null
    private var splashLoadJob: Job? = null
    private var enterMainJob: Job? = null
    private var splashAd: SplashAdHandle? = null
    private var agreementDialog: CommonActionDialog? = null
    /**
     * One-shot gate: enterMain and onDestroy set it, after which isSplashLoadActive is false and
     * every pending ad callback returns early.
     */
    private val hasEnteredMain = AtomicBoolean(false)
    /**
     * Set by compareAndSet in loadSplashAd, so a second call never issues a second ad request.
     */
    private val splashAdLoadStarted = AtomicBoolean(false)
    // 广告真正可见后才置为 true。
    private val splashAdDisplayStarted = AtomicBoolean(false)
    /**
     * The handler uses the main looper, so all three runnables run on the main thread, the same
     * thread as the callback coroutines that read the non-atomic flags.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())
    /**
     * Set only after startActivity, and read in onStop to decide whether to finish.
     */
    private var mainActivityStarted = false
    private var waitingSplashAdClickReturn = false
    /**
     * Set only in onPause after a click, so onResume navigates only after a real leave-and-return
     * cycle.
     */
    private var pausedAfterSplashAdClick = false
    /**
     * Captured at construction from the monotonic clock, so changes to the wall clock do not
     * affect the minimum-duration check.
     */
    private val splashStartElapsedMillis = SystemClock.elapsedRealtime()

    /**
     * The load timeout passes true, so an ad that has already arrived or is showing gets an
     * exposure fallback instead of being dropped.
     */
    private val loadTimeoutRunnable = Runnable {
        enterMain(keepSplashAdOnTimeout = true)
    }

    private val exposureTimeoutRunnable = Runnable {
        enterMain()
    }

    /**
     * The flag is checked again because enterMain may already have reset it before this runnable
     * fires.
     */
    private val splashAdClickReturnTimeoutRunnable = Runnable {
        if (waitingSplashAdClickReturn) {
            enterMain()
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // A null base context passes through unchanged; otherwise the font-scaled context becomes
        // the base for all resources.
        super.attachBaseContext(newBase?.let(CommonFontScaleManager::createScaledContext))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        configureSystemBars()
        configureBackPressed()
        checkAgreementBeforeEnterMain()
    }

    private fun configureSystemBars() {
        val decorView = binding.root
        val insetsController = WindowInsetsControllerCompat(window, decorView)
        insetsController.isAppearanceLightStatusBars = false
        insetsController.isAppearanceLightNavigationBars = false
    }

    private fun configureBackPressed() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Splash screen intentionally ignores system back.
                }
            }
        )
    }

    private fun checkAgreementBeforeEnterMain() {
        // The consent read runs on the IO dispatcher, and the branch runs back on the main
        // dispatcher of lifecycleScope.
        lifecycleScope.launch {
            val alreadyAgreed = withContext(Dispatchers.IO) {
                UserAgreementConsentStore.hasAgreed()
            }

            if (alreadyAgreed) {
                // Consent given earlier skips waiting for Tobid setup and loads the ad directly.
                startPostAgreementFlow(waitForTobidInitialization = false)
            } else {
                showAgreementDialog()
            }
        }
    }

    private fun showAgreementDialog() {
        // Guards against a second dialog if this is reached while one is still visible.
        if (agreementDialog?.isShowing == true) return

        val buttonTextSize = resources.getDimensionPixelSize(com.brivelix.common.R.dimen.common_text_size_small)
        agreementDialog = CommonActionDialog.Builder(this)
            .setTitle(
                getString(
                    R.string.splash_agreement_dialog_title,
                    getString(R.string.app_name),
                )
            )
            .setContent(createAgreementContent())
            .setNegativeButtonText(
                getString(R.string.splash_agreement_dialog_negative).absoluteSize(buttonTextSize)
            )
            .setPositiveButtonText(
                getString(R.string.splash_agreement_dialog_positive).absoluteSize(buttonTextSize)
            )
            .setOnNegativeClickListener { dialog, _ ->
                agreementDialog = null
                dialog.dismiss()
                // Declining closes every activity in this task, so the app cannot be used without
                // consent.
                finishAffinity()
            }
            .setOnPositiveClickListener { dialog, _ ->
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        // Consent is written before the dialog closes, so the next launch takes
                        // the already-agreed path.
                        UserAgreementConsentStore.setAgreed(true)
                    }
                    agreementDialog = null
                    dialog.dismiss()
                    startPostAgreementFlow(waitForTobidInitialization = true)
                }
            }
            .build()
            .also { it.show() }
    }

    /**
     * Joins prefix, user-agreement link, middle text, privacy link and suffix in that order; each
     * link is colored and opens its own detail page.
     */
    private fun createAgreementContent(): CharSequence {
        val linkColor = ContextCompat.getColor(this, com.brivelix.common.R.color.common_text_link)
        return SpannableStringBuilder()
            .append(getString(R.string.splash_agreement_dialog_content_prefix))
            .append(
                createAgreementLink(
                    text = getString(R.string.splash_agreement_dialog_user_link),
                    detailType = AgreementDetailActivity.DetailType.USER_AGREEMENT,
                    linkColor = linkColor,
                )
            )
            .append(getString(R.string.splash_agreement_dialog_content_middle))
            .append(
                createAgreementLink(
                    text = getString(R.string.splash_agreement_dialog_privacy_link),
                    detailType = AgreementDetailActivity.DetailType.PRIVACY_POLICY,
                    linkColor = linkColor,
                )
            )
            .append(getString(R.string.splash_agreement_dialog_content_suffix))
    }

    private fun createAgreementLink(
        text: String,
        detailType: AgreementDetailActivity.DetailType,
        linkColor: Int,
    ): CharSequence {
        return text
            .color(linkColor)
            .onClick(true) {
                AgreementDetailActivity.start(this, detailType)
            }
    }

    private suspend fun prepareBeforeEnterMain() {
        YueSdkInitializer.prepareBeforeEnterMain(application)
    }

    private fun startPostAgreementFlow(waitForTobidInitialization: Boolean) {
        // Returns without starting anything if the gate is closed or the activity is finishing.
        if (!isSplashLoadActive()) {
            return
        }

        // Cancelling the previous job prevents two post-agreement flows from running side by side.
        postAgreementJob?.cancel()
        postAgreementJob = lifecycleScope.launch {
            YueSdkInitializer.ensureAfterUserAgreementInitializationStarted(application)
            if (waitForTobidInitialization) {
                initializeTobidThenLoadSplashAd()
            } else if (isSplashLoadActive()) {
                loadSplashAd()
            }
        }
    }

    private fun initializeTobidThenLoadSplashAd() {
        // The callback may arrive on any thread, so its handling is moved to the main dispatcher;
        // a failed setup goes straight to the main screen without an ad.
        YueSdkInitializer.initializeTobidAfterUserAgreement(application) { success, _ ->
            lifecycleScope.launch(Dispatchers.Main) {
                if (!isSplashLoadActive()) {
                    return@launch
                }

                if (success) {
                    loadSplashAd()
                } else {
                    enterMain()
                }
            }
        }
    }

    private fun loadSplashAd() {
        // Both the activity state and the one-shot flag must pass; a repeat call returns here.
        if (!isSplashLoadActive() || !splashAdLoadStarted.compareAndSet(false, true)) {
            return
        }

        // The fallback timer is started before the request so that a request which never answers
        // still leads to enterMain.
        startLoadTimeout(LOAD_TIMEOUT_MS)
        splashLoadJob?.cancel()
        splashLoadJob = TobidAdManager.loadSplashAd(
            this,
            binding.splashAdContainer,
            object : TobidAdManager.SplashAdCallback {
                override fun onAdLoaded(ad: Any?) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        if (!isSplashLoadActive()) {
                            (ad as? SplashAdHandle)?.destroy()
                            return@launch
                        }
                        splashAd = ad as? SplashAdHandle
                    }
                }

                override fun onAdClicked() {
                    lifecycleScope.launch(Dispatchers.Main) {
                        if (!isSplashLoadActive()) {
                            return@launch
                        }

                        // 点击会把 App 切到后台，此时暂停曝光计时，回到前台后再进入首页。
                        waitingSplashAdClickReturn = true
                        pausedAfterSplashAdClick = false
                        cancelExposureTimeout()
                        // The exposure fallback is replaced by the longer click-return fallback,
                        // in case the user never comes back.
                        startSplashAdClickReturnTimeout()
                    }
                }

                override fun onAdShow(exposureSeconds: Long?) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        if (!isSplashLoadActive()) {
                            return@launch
                        }
                        onSplashAdDisplayed(exposureSeconds)
                    }
                }

                override fun onAdDismiss() {
                    lifecycleScope.launch(Dispatchers.Main) {
                        if (!isSplashLoadActive()) {
                            return@launch
                        }

                        // A dismissal after a click leaves navigation to onResume or the
                        // click-return timer.
                        if (waitingSplashAdClickReturn) {
                            // 开屏被点击后等用户回到 App 再从开始页进入首页。
                            return@launch
                        }
                        enterMain()
                    }
                }

                override fun onAdFailed(msg: String?) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        if (isSplashLoadActive()) {
                            enterMain()
                        }
                    }
                }
            },
            { timeoutMillis ->
                if (timeoutMillis > 0) {
                    // The manager may reset the load fallback: a positive value restarts it with
                    // that delay, and zero or less cancels it.
                    startLoadTimeout(timeoutMillis)
                } else {
                    cancelLoadTimeout()
                }
            },
            ::isSplashLoadActive,
        )
    }

    /**
     * Worked example: exposureSeconds null or 3 becomes 5 plus a 2-second buffer, so 7 s; a value
     * of 8 gives 10 s. The load timeout is cancelled because the ad is already visible.
     */
    private fun onSplashAdDisplayed(exposureSeconds: Long?) {
        splashAdDisplayStarted.set(true)
        cancelLoadTimeout()
        // 开屏真正可见后再启动兜底计时。
        val displayTimeoutSeconds = (exposureSeconds ?: 5L)
            .coerceAtLeast(5L) + SPLASH_AD_EXPOSURE_TIMEOUT_BUFFER_SECONDS
        startExposureTimeout(displayTimeoutSeconds)
    }

    private fun enterMain(keepSplashAdOnTimeout: Boolean = false) {
        // On a load timeout with an ad held, displaying or ready, the load timer is swapped for a
        // 7-second exposure fallback, and the gate stays open.
        if (keepSplashAdOnTimeout && shouldKeepSplashAdOnLoadTimeout()) {
            cancelLoadTimeout()
            // 广告已经返回或正在显示时，不因加载超时直接移除，改为启动展示兜底计时。
            startExposureTimeout(7L)
            return
        }

        // Only the first caller passes; later calls from timers or callbacks return here.
        if (!hasEnteredMain.compareAndSet(false, true)) {
            return
        }

        // 跳转前取消加载任务与各项计时，避免重复跳转。
        releaseNavigationCallbacks(cancelEnterJob = false)

        waitingSplashAdClickReturn = false
        pausedAfterSplashAdClick = false
        // The ad is removed before waiting on initialization, so it does not stay on screen during
        // the wait.
        clearSplashAd()

        enterMainJob = lifecycleScope.launch {
            awaitBeforeNavigateMain()

            // 保证开屏页至少展示 SPLASH_MIN_DURATION_MS。
            val elapsedMillis = SystemClock.elapsedRealtime() - splashStartElapsedMillis
            // Example: 400 ms after start, the delay is 600 ms; after 1500 ms the value is
            // negative and there is no delay.
            val remainingMillis = SPLASH_MIN_DURATION_MS - elapsedMillis
            if (remainingMillis > 0) {
                delay(remainingMillis)
            }

            val mainIntent = Intent(this@SplashActivity, MainActivity::class.java)
            // Carries any launch request held by the coordinator from this activity's intent into
            // the main intent.
            WechatAppLaunchCoordinator.forwardPendingLaunch(intent, mainIntent)
            // A page opened over the splash (the login page of a session refused at start) stays in front: the main
            // screen opens once the splash is back.
            withResumed { startActivity(mainIntent) }
            // Set after the start, so the next onStop finishes the splash.
            mainActivityStarted = true
        }
    }

    private suspend fun awaitBeforeNavigateMain() {
        // Both steps suspend, so navigation waits for SDK preparation and the post-agreement
        // initialization.
        prepareBeforeEnterMain()
        YueSdkInitializer.awaitAfterUserAgreementInitialization(application)
    }

    private fun clearSplashAd() {
        // removeAllViews runs inside runCatching, so a failure there does not stop the cleanup
        // below it.
        runCatching { binding.splashAdContainer.removeAllViews() }
        splashAdDisplayStarted.set(false)
        splashAd?.destroy()
        splashAd = null
        // Also clears an ad the manager loaded but never passed to onAdLoaded.
        TobidAdManager.destroyPendingSplashAd()
    }

    private fun startLoadTimeout(delayMillis: Long) {
        // Posting the same runnable again would add a second callback, so the old one is removed
        // first; the same applies to the other two timers.
        cancelLoadTimeout()
        timeoutHandler.postDelayed(loadTimeoutRunnable, delayMillis)
    }

    private fun cancelLoadTimeout() {
        timeoutHandler.removeCallbacks(loadTimeoutRunnable)
    }

    private fun startExposureTimeout(delaySeconds: Long) {
        cancelExposureTimeout()
        timeoutHandler.postDelayed(
            exposureTimeoutRunnable,
            delaySeconds * MILLIS_PER_SECOND,
        )
    }

    private fun cancelExposureTimeout() {
        timeoutHandler.removeCallbacks(exposureTimeoutRunnable)
    }

    private fun startSplashAdClickReturnTimeout() {
        cancelSplashAdClickReturnTimeout()
        timeoutHandler.postDelayed(
            splashAdClickReturnTimeoutRunnable,
            SPLASH_AD_CLICK_RETURN_TIMEOUT_MS,
        )
    }

    private fun cancelSplashAdClickReturnTimeout() {
        timeoutHandler.removeCallbacks(splashAdClickReturnTimeoutRunnable)
    }

    private fun isSplashLoadActive(): Boolean {
        // Every async callback checks this, so events after navigation, finishing or destruction
        // are ignored.
        return !hasEnteredMain.get() && !isFinishing && !isDestroyed
    }

    private fun shouldKeepSplashAdOnLoadTimeout(): Boolean {
        // Any one of three signals keeps the ad: display started, handle stored, or the manager
        // reports a ready ad.
        return !hasEnteredMain.get() &&
            (splashAdDisplayStarted.get() || splashAd != null || TobidAdManager.hasReadySplashAd())
    }

    override fun onResume() {
        super.onResume()
        // 点击开屏广告离开后回到前台时再进入首页。
        if (waitingSplashAdClickReturn && pausedAfterSplashAdClick) {
            enterMain()
        }
    }

    override fun onPause() {
        super.onPause()
        // While the app is in the background the exposure timer stays off; the click-return timer
        // keeps running.
        if (waitingSplashAdClickReturn) {
            pausedAfterSplashAdClick = true
            cancelExposureTimeout()
        }
    }

    override fun onStop() {
        super.onStop()
        // 首页已启动后结束开屏页。
        if (mainActivityStarted && !isFinishing) {
            finish()
        }
    }

    override fun onDestroy() {
        // The gate is closed first so that callbacks racing with destruction treat the splash as
        // inactive.
        hasEnteredMain.compareAndSet(false, true)
        // Unlike enterMain, this also cancels a pending navigation job.
        releaseNavigationCallbacks(cancelEnterJob = true)
        clearSplashAd()
        // The dialog is dismissed before the activity is destroyed so its window is not left
        // attached.
        agreementDialog?.dismiss()
        agreementDialog = null
        super.onDestroy()
    }

    private fun releaseNavigationCallbacks(cancelEnterJob: Boolean) {
        postAgreementJob?.cancel()
        postAgreementJob = null
        splashLoadJob?.cancel()
        splashLoadJob = null
        if (cancelEnterJob) {
            enterMainJob?.cancel()
            enterMainJob = null
        }
        cancelLoadTimeout()
        cancelExposureTimeout()
        cancelSplashAdClickReturnTimeout()
    }

    companion object {
        // 开屏广告加载的兜底超时。
        private const val LOAD_TIMEOUT_MS = 3_000L
        /**
         * How long to wait for the user to return after an ad click before entering main anyway.
         */
        private const val SPLASH_AD_CLICK_RETURN_TIMEOUT_MS = 20_000L
        /**
         * Added to the ad's exposure time so the fallback fires only after a normal dismissal
         * would have.
         */
        private const val SPLASH_AD_EXPOSURE_TIMEOUT_BUFFER_SECONDS = 2L
        // 开屏页最短展示时长。
        private const val SPLASH_MIN_DURATION_MS = 1_000L

        private const val MILLIS_PER_SECOND = 1_000L
    }
}
