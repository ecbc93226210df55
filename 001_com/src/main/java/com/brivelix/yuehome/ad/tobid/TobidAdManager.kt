/*
 * Fetches the splash ad slot config, turns it into a request placement and drives the splash load,
 * reporting each early exit through the caller's SplashAdCallback. loadSplashAd loads the config
 * on an IO coroutine, then switches to Main and hands off to loadSplashAdByConfig. That method
 * checks the config, resolves the placement, initializes the runtime and asks TobidSplashHelper to
 * load and show. The callback given to the helper is wrapped, so the first load success is
 * recorded in the repository on the shared scope. shouldContinue and the activity state are
 * checked both before and after initialization, since either can change while waiting.
 */
package com.brivelix.yuehome.ad.tobid

import android.app.Activity
import android.view.ViewGroup
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TobidAdManager {
    /**
     * Every method has an empty default, so callers override only the events they need.
     */
    interface SplashAdCallback {
        fun onAdLoaded(ad: Any? = null) {}
        fun onAdShow(exposureSeconds: Long? = null) {}
        fun onAdClicked() {}
        fun onAdDismiss() {}
        fun onAdFailed(msg: String?) {}
    }

    // Errors thrown by background work are ignored.
    private val scope = CoroutineScope(
        Dispatchers.IO + SupervisorJob() +
                CoroutineExceptionHandler { _, _ -> }
    )

    /**
     * Only the third-placement bind type consults the channel code; a null or other bind type, or
     * an unmapped code, yields TOBID.
     */
    fun resolveAdSource(bindType: String?, thirdAdPlacement: TobidThirdAdPlacement?): TobidAdSource {
        return when (bindType) {
            TobidAdBindType.THIRD_AD_PLACEMENT.name ->
                TobidAdSource.fromChannelCode(thirdAdPlacement?.channelCode) ?: TobidAdSource.TOBID
            else -> TobidAdSource.TOBID
        }
    }

    /**
     * Prefers the values of the third-party placement and falls back to the local ones;
     * local values that differ from the chosen ones are passed on as fallbacks.
     */
    fun resolveRequestPlacement(
        bindType: String?,
        thirdAdPlacement: TobidThirdAdPlacement?,
        localAppId: String? = "TOBID_APP_ID",
        localPlacementId: String?
    ): TobidSlotPlacement? {
        // Only an explicit false disables; a null placement or a null flag goes on to the local
        // values.
        if (thirdAdPlacement?.enabled == false) return null
        // A blank third-party id falls back to the trimmed local id, and if both are null the
        // result is an empty string.
        val placementId = thirdAdPlacement?.placementId?.trim()
            ?.takeIf { it.isNotBlank() }
            ?: localPlacementId?.trim()
            ?: ""
        // For example, a null third-party id and a local id of "  " trim to an empty id, so no
        // placement is returned.
        if (placementId.isBlank()) return null
        // Unlike the placement id, the app id may end up null when both values are null or blank.
        val requestAppId = thirdAdPlacement?.appId?.trim()
            ?.takeIf { it.isNotBlank() }
            ?: localAppId?.trim()?.takeIf { it.isNotBlank() }
        val localAppIdNormalized = localAppId?.trim()?.takeIf { it.isNotBlank() }
        val localPlacementIdNormalized = localPlacementId?.trim()?.takeIf { it.isNotBlank() }
        val source = resolveAdSource(bindType, thirdAdPlacement)
        // Example: third-party appId "A" and local "L" give appId A with fallbackAppId L, while
        // both being "L" leaves the fallback null.
        return TobidSlotPlacement(
            appId = requestAppId,
            placementId = placementId,
            fallbackAppId = localAppIdNormalized?.takeIf { requestAppId != null && it != requestAppId },
            fallbackPlacementId = localPlacementIdNormalized?.takeIf {
                // The local placement id becomes a fallback only when the third-party id was used
                // and differs; if the local id was chosen, the fallback is null.
                thirdAdPlacement?.placementId?.trim()?.isNotBlank() == true && it != placementId
            },
            source = source,
            thirdAdPlacement = thirdAdPlacement
        )
    }

    fun loadSplashAd(
        activity: Activity,
        container: ViewGroup?,
        callback: SplashAdCallback,
        onAdRequestStart: (Long) -> Unit = {},
        shouldContinue: () -> Boolean = { true }
    ): Job = scope.launch {
        // This runs on Dispatchers.IO; if it throws, the scope's handler swallows the error and
        // the callback gets no event.
        val adInfo = TobidAdSlotRepository.getSplashConfig()

        withContext(Dispatchers.Main) {
            // Checked after the fetch because the activity may have finished while the config was
            // loading.
            if (!shouldContinue() || activity.isFinishing || activity.isDestroyed) {
                callback.onAdFailed("activity finishing or destroyed")
                return@withContext
            }

            loadSplashAdByConfig(
                activity = activity,
                container = container,
                adInfo = adInfo,
                callback = callback,
                onAdRequestStart = onAdRequestStart,
                shouldContinue = shouldContinue
            )
        }
    }

    /**
     * Each guard below ends with exactly one onAdFailed call and returns, so a rejected config is
     * always reported to the caller.
     */
    private fun loadSplashAdByConfig(
        activity: Activity,
        container: ViewGroup?,
        adInfo: TobidAdSlotInfo?,
        callback: SplashAdCallback,
        onAdRequestStart: (Long) -> Unit,
        shouldContinue: () -> Boolean
    ) {
        if (adInfo == null) {
            callback.onAdFailed("splash ad config is null")
            return
        }
        if (!adInfo.isEnabled) {
            callback.onAdFailed("splash ad config disabled")
            return
        }
        if (!adInfo.shouldLoadTobidSplash()) {
            callback.onAdFailed("unsupported splash ad config")
            return
        }
        val placement = resolveRequestPlacement(
            bindType = adInfo.bindType,
            thirdAdPlacement = adInfo.thirdAdPlacement,
            localAppId = "TOBID_APP_ID",
            localPlacementId = "TOBID_SPLASH_PLACEMENT_ID"
        )
        if (placement == null) {
            callback.onAdFailed("ToBid splash placementId is blank")
            return
        }

        // Invoked before initialization starts, with the destroy duration taken from the config.
        onAdRequestStart(adInfo.resolvedDestroyDurationMillis())
        val application = activity.application
        // The guards are repeated inside the completion lambda because initialization may finish
        // after the activity is gone or the caller has stopped.
        TobidInitializer.initialize(application, placement.appId) { runtimeReady, fatal ->
            if (!shouldContinue() || activity.isFinishing || activity.isDestroyed) {
                callback.onAdFailed("activity finishing or destroyed")
                return@initialize
            }
            if (!runtimeReady) {
                callback.onAdFailed(fatal ?: "ToBid SDK is not initialized.")
                return@initialize
            }
            // Only the helper receives the wrapped callback; the failures reported in this lambda
            // go to the unwrapped callback.
            val shown = TobidSplashHelper.tryLoadAndShow(
                activity = activity,
                container = container,
                appId = placement.appId,
                placementId = placement.placementId,
                callback = recordSplashLoadCallback(adInfo, callback),
                shouldContinue = shouldContinue
            )
            // A false result means no ad was started, so the failure is reported here.
            if (!shown) {
                callback.onAdFailed("ToBid splash ad is unavailable")
            }
        }
    }

    /**
     * Passes every event through unchanged except onAdLoaded, which also records success, and
     * onAdShow, which fills in a missing exposure time.
     */
    private fun recordSplashLoadCallback(
        adInfo: TobidAdSlotInfo,
        callback: SplashAdCallback
    ): SplashAdCallback {
        // There is one flag per wrapper, so each load request records success at most once even if
        // onAdLoaded fires again.
        val loadSuccessRecorded = AtomicBoolean(false)
        return object : SplashAdCallback {
            override fun onAdLoaded(ad: Any?) {
                recordSplashLoadSuccess(adInfo, loadSuccessRecorded)
                callback.onAdLoaded(ad)
            }

            override fun onAdShow(exposureSeconds: Long?) {
                // A null exposure time is replaced by the display duration resolved from the
                // config.
                callback.onAdShow(exposureSeconds ?: adInfo.resolvedDisplayDurationSeconds())
            }

            override fun onAdClicked() {
                callback.onAdClicked()
            }

            override fun onAdDismiss() {
                callback.onAdDismiss()
            }

            override fun onAdFailed(msg: String?) {
                callback.onAdFailed(msg)
            }
        }
    }

    private fun recordSplashLoadSuccess(
        adInfo: TobidAdSlotInfo,
        loadSuccessRecorded: AtomicBoolean
    ) {
        // compareAndSet lets only the first caller through, even when calls come from different
        // threads.
        if (!loadSuccessRecorded.compareAndSet(false, true)) return
        // Recording runs on the shared IO scope so the callback is not held up; any error it
        // throws is ignored.
        scope.launch {
            TobidAdSlotRepository.recordSplashLoadSuccess(adInfo)
        }
    }

    /**
     * Both methods delegate directly to TobidSplashHelper, and this object keeps no splash state
     * of its own.
     */
    fun destroyPendingSplashAd() {
        TobidSplashHelper.destroyPendingSplashAd()
    }

    fun hasReadySplashAd(): Boolean {
        return TobidSplashHelper.hasReadySplashAd()
    }
}
