/*
 * Shows a native banner ad inside a container supplied by the host, with one session per
 * container, and reloads it on a timer while that container is resumed. The outer class maps each
 * container to a UserMineAdSession and records the latest pause or resume call, so a session
 * created later starts in the matching state. A session fetches slot config on the IO dispatcher,
 * resolves a placement, initializes the SDK and requests the ad with a timeout. It then mounts the
 * view and schedules the next refresh. Every asynchronous step carries a load generation number,
 * and results that arrive for an old generation, after destroy or after the activity finishes are
 * dropped and their ad resources destroyed.
 */
package com.brivelix.yuehome.ad.tobid

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import com.brivelix.quill.Quill
import com.brivelix.user.api.capability.UserMineAdCapability
import com.brivelix.yuehome.R
import com.velrilio.sdk.WindMillAd
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.text.isBlank

class UserMineAdCapabilityImpl : UserMineAdCapability {

    /**
     * Holds one session per container, so repeated load calls reuse the same session instead of
     * stacking requests.
     */
    private val sessions = WeakHashMap<ViewGroup, UserMineAdSession>()

    /**
     * Pause and resume are recorded here even before a session exists. A container resumed before
     * its first load then starts with mediaResumed true, and a missing entry counts as paused.
     */
    private val resumedContainers = WeakHashMap<ViewGroup, Boolean>()

    override fun load(activity: Activity, container: ViewGroup) {
        // With a blank placement id, no session is created and the container's visibility is left
        // as it was.
        if (MINE_AD_PLACEMENT_ID.isBlank()) {
            Quill.info(TAG) { "Mine ToBid ad is disabled for current app config." }
            return
        }
        val session = sessions.getOrPut(container) {
            // The container is hidden only when the session is first created. It becomes visible
            // once an ad view is attached.
            UserMineAdSession(activity, container, mediaResumed = resumedContainers[container] == true).also {
                container.visibility = View.GONE
            }
        }
        session.load()
    }

    /**
     * Pausing a container that has no session still records the state for a later load.
     */
    override fun pause(container: ViewGroup) {
        resumedContainers[container] = false
        sessions[container]?.pause()
    }

    override fun resume(container: ViewGroup) {
        resumedContainers[container] = true
        sessions[container]?.resume()
    }

    /**
     * Both map entries are removed, so a later load builds a fresh session. The container is
     * hidden even when no session existed.
     */
    override fun destroy(container: ViewGroup) {
        sessions.remove(container)?.destroy()
        resumedContainers.remove(container)
        container.visibility = View.GONE
    }

    override fun setPersonalAdEnabled(enabled: Boolean) {
        // This is a global SDK switch and affects every session, not one container.
        WindMillAd.sharedAds().setPersonalizedAdvertisingOn(enabled)
    }

    /**
     * Intentionally empty: the SDK is initialized lazily on each load through TobidInitializer
     * with the placement's app id.
     */
    override fun initialize(application: Application) {
    }

    private class UserMineAdSession(
        private val activity: Activity,
        private val container: ViewGroup,
        private var mediaResumed: Boolean
    ) {
        /**
         * Goes from true to false only once, in destroy. Every callback checks it through
         * isCurrentLoad.
         */
        private val active = AtomicBoolean(true)
        /**
         * SupervisorJob keeps one failing child, such as a throwing config fetch, from cancelling
         * the whole session scope. The handler only logs.
         */
        private val scope = CoroutineScope(
            Dispatchers.Main.immediate + SupervisorJob() + CoroutineExceptionHandler { _, throwable ->
                Quill.error(TAG, message = { "Mine ToBid ad session failed." }, throwable = throwable)
            }
        )

        private var configJob: Job? = null

        // Incremented on every load; callbacks from older loads are ignored.
        private var loadGeneration = 0L
        /**
         * The generation tag lets a late completion clear only the request it belongs to.
         */
        private var pendingRequest: TobidNativeHelper.RequestHandle? = null
        private var pendingRequestGeneration = 0L
        private var pendingRequestTimeoutJob: Job? = null
        private var adView: View? = null
        /**
         * onAdRemoved compares against this to tell whether the removed view is the one currently
         * shown.
         */
        private var adViewGeneration = 0L
        private var currentAdInfo: TobidAdSlotInfo? = null
        private var currentAdLoadedAtMs = 0L
        /**
         * An absolute wall-clock deadline, where 0 means not yet computed. It survives pause, so
         * resume continues toward the same deadline instead of restarting the interval.
         */
        private var nextAutoRefreshAtMs = 0L
        private var autoRefreshJob: Job? = null
        /**
         * Set when the SDK reports that the shown ad was removed. Timed refreshes stop and newly
         * loaded ads are discarded until the host calls load again.
         */
        private var autoRefreshStoppedByUser = false

        fun load() {
            // Only a host call clears the flag. Timer-driven refreshes go straight to loadAd and
            // so respect it.
            autoRefreshStoppedByUser = false
            loadAd()
        }

        private fun loadAd() {
            cancelAutoRefresh()
            // The generation is bumped before the old request is destroyed, so any callback that
            // destroy triggers already looks stale. The current ad stays on screen until a
            // replacement loads.
            loadGeneration += 1
            val generation = loadGeneration
            clearPendingRequest()
            configJob?.cancel()
            configJob = scope.launch {
                val info = withContext(Dispatchers.IO) {
                    TobidAdSlotRepository.getUserCenterBannerConfig()
                }
                // A newer load or destroy during the config fetch makes this result obsolete.
                if (!isCurrentLoad(generation)) {
                    return@launch
                }
                if (info == null) {
                    Quill.info(TAG) { "Mine ToBid ad config is unavailable or limited." }
                    // This only reschedules when an ad is already shown. On a first load that
                    // fails, the container simply stays hidden.
                    restoreAutoRefreshAfterFailedLoad(generation)
                    return@launch
                }
                if (!info.shouldLoadTobidNative()) {
                    Quill.info(TAG) { "Mine ad config is not an enabled ToBid placement. bindType=${info.bindType}" }
                    restoreAutoRefreshAfterFailedLoad(generation)
                    return@launch
                }
                val placement = TobidAdManager.resolveRequestPlacement(
                    bindType = info.bindType,
                    thirdAdPlacement = info.thirdAdPlacement,
                    localAppId = TOBID_APP_ID,
                    localPlacementId = MINE_AD_PLACEMENT_ID
                )
                if (placement == null) {
                    Quill.warn(TAG) { "Mine ToBid placement is unavailable." }
                    restoreAutoRefreshAfterFailedLoad(generation)
                    return@launch
                }
                initializeAndLoad(info, placement, generation)
            }
        }

        /**
         * Cancels the timer but keeps nextAutoRefreshAtMs. Example: the deadline is 30 000 ms
         * after load and the container is paused at 10 000 ms. Resuming at 40 000 ms gives a
         * negative delay, so scheduleAutoRefresh reloads at once.
         */
        fun pause() {
            mediaResumed = false
            cancelAutoRefresh()
            TobidNativeHelper.pauseAdView(adView)
        }

        fun resume() {
            mediaResumed = true
            TobidNativeHelper.resumeAdView(adView)
            scheduleAutoRefresh()
        }

        fun destroy() {
            if (!active.compareAndSet(true, false)) {
                return
            }
            cancelAutoRefresh()
            // Cancelling the scope stops the config fetch, the timeout and the refresh timer. SDK
            // callbacks still in flight are then rejected because active is false.
            scope.cancel()
            configJob = null
            clearPendingRequest()
            currentAdInfo = null
            currentAdLoadedAtMs = 0L
            nextAutoRefreshAtMs = 0L
            clearAdView()
            container.visibility = View.GONE
        }

        private fun initializeAndLoad(
            info: TobidAdSlotInfo,
            placement: TobidSlotPlacement,
            generation: Long
        ) {
            // The ready callback may run later, so the generation is checked again in case a newer
            // load or destroy happened during initialization.
            TobidInitializer.initialize(
                application = activity.application,
                appId = placement.appId
            ) { ready, message ->
                if (!isCurrentLoad(generation)) {
                    return@initialize
                }
                if (!ready) {
                    Quill.warn(TAG) { "Mine ToBid initialization failed. message=$message" }
                    restoreAutoRefreshAfterFailedLoad(generation)
                    return@initialize
                }
                // The inset in dp is converted to pixels and subtracted from the screen width. For
                // example, at density 3.0 on a 1080 px screen, 32 dp is 96 px, which gives a width
                // of 984 px.
                val widthPx = (MINE_AD_HORIZONTAL_INSET_DP * activity.resources.displayMetrics.density).toInt()
                val width = activity.resources.displayMetrics.widthPixels - widthPx
                val height = activity.resources.getDimensionPixelSize(R.dimen.tobid_native_patch_ad_height)
                // Treats a zero or negative size as a failed load rather than requesting an ad
                // that cannot fit.
                if (width <= 0 || height <= 0) {
                    Quill.warn(TAG) { "Mine ToBid container size is invalid. width=$width height=$height" }
                    restoreAutoRefreshAfterFailedLoad(generation)
                    return@initialize
                }
                TobidNativeHelper.loadMineAd(
                    activity = activity,
                    placementId = placement.placementId,
                    width = width,
                    height = height,
                    callback = createCallback(info, generation)
                )
            }
        }

        private fun createCallback(info: TobidAdSlotInfo, generation: Long): TobidNativeHelper.Callback {
            return object : TobidNativeHelper.Callback {
                override fun onAdRequestCreated(handle: TobidNativeHelper.RequestHandle) {
                    // A handle from a stale load is destroyed at once so its request does not
                    // linger.
                    if (!isCurrentLoad(generation)) {
                        handle.destroy()
                        return
                    }
                    clearPendingRequest()
                    pendingRequest = handle
                    pendingRequestGeneration = generation
                    // After 15 s, if this generation's request has not been cleared by onAdLoaded
                    // or onAdFailed, it is destroyed and handled like a failed load.
                    pendingRequestTimeoutJob = scope.launch {
                        delay(MINE_AD_LOAD_TIMEOUT_MS)
                        val expired = pendingRequestGeneration == generation
                        if (expired) {
                            Quill.warn(TAG) { "Mine ToBid ad load timed out." }
                            clearPendingRequest()
                            restoreAutoRefreshAfterFailedLoad(generation)
                        }
                    }
                }

                override fun onAdLoaded(view: View) {
                    // Views loaded for an old generation are destroyed rather than left attached
                    // to nothing.
                    if (!isCurrentLoad(generation)) {
                        TobidNativeHelper.destroyAdView(view)
                        return
                    }
                    clearPendingRequestReference(generation)
                    // The user removed the ad while this request was in flight, so the new view is
                    // discarded.
                    if (autoRefreshStoppedByUser) {
                        TobidNativeHelper.destroyAdView(view)
                        return
                    }
                    // The previous view is destroyed only now, which keeps the old ad visible
                    // during the refresh request.
                    clearAdView()
                    (view.parent as? ViewGroup)?.removeView(view)
                    adView = view
                    adViewGeneration = generation
                    currentAdInfo = info
                    currentAdLoadedAtMs = System.currentTimeMillis()
                    // A null deadline is stored as 0, so scheduleAutoRefresh falls back to load
                    // time plus the refresh interval.
                    nextAutoRefreshAtMs = info.resolvedAutoRefreshAtMillis(currentAdLoadedAtMs) ?: 0L
                    container.removeAllViews()
                    container.addView(
                        view,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            activity.resources.getDimensionPixelSize(R.dimen.tobid_native_patch_ad_height)
                        )
                    )
                    container.visibility = View.VISIBLE
                    // Puts the new view into the same paused or resumed state as the host
                    // container.
                    if (mediaResumed) {
                        TobidNativeHelper.resumeAdView(view)
                    } else {
                        TobidNativeHelper.pauseAdView(view)
                    }
                    // Recording the success runs without waiting on it and belongs to the session
                    // scope, so destroy cancels it as well.
                    scope.launch(Dispatchers.IO) {
                        TobidAdSlotRepository.recordUserCenterBannerLoadSuccess(info)
                    }
                    scheduleAutoRefresh()
                }

                override fun onAdFailed(message: String?) {
                    // There is no isCurrentLoad guard here. clearPendingRequestReference touches
                    // only this generation's request, and restoreAutoRefreshAfterFailedLoad checks
                    // currency itself.
                    clearPendingRequestReference(generation)
                    Quill.warn(TAG) { "Mine ToBid ad load failed. message=$message" }
                    restoreAutoRefreshAfterFailedLoad(generation)
                }

                override fun onAdRemoved() {
                    // A removal reported for an older, already replaced view does not match
                    // adViewGeneration and is ignored.
                    if (adViewGeneration == generation) {
                        autoRefreshStoppedByUser = true
                        hideAd()
                    }
                }
            }
        }

        /**
         * A finishing or destroyed activity also counts as stale, so callbacks never touch the
         * views of a dying activity.
         */
        private fun isCurrentLoad(generation: Long): Boolean {
            return active.get() &&
                loadGeneration == generation &&
                !activity.isFinishing &&
                !activity.isDestroyed
        }

        /**
         * The session stays alive, so a later host load can show an ad again.
         */
        private fun hideAd() {
            if (!active.get()) {
                return
            }
            cancelAutoRefresh()
            currentAdInfo = null
            currentAdLoadedAtMs = 0L
            nextAutoRefreshAtMs = 0L
            clearAdView()
            container.visibility = View.GONE
        }

        private fun scheduleAutoRefresh() {
            cancelAutoRefresh()
            // No timer runs while paused, after the user removed the ad, or while no ad is shown.
            if (!active.get() || !mediaResumed) {
                return
            }
            if (autoRefreshStoppedByUser || adView == null) {
                return
            }
            val info = currentAdInfo ?: return
            // A null interval from the slot info turns timed refresh off for this ad.
            val refreshMs = info.resolvedAutoRefreshMillis() ?: run {
                Quill.info(TAG) { "Mine ToBid ad auto refresh is disabled. slotCode=${info.slotCode}" }
                return
            }
            val adLoadedAtMs = currentAdLoadedAtMs
            // Reuses the stored deadline when there is one. Otherwise it stores load time plus the
            // interval, for example 1 000 000 + 60 000 = 1 060 000.
            val refreshAtMs = nextAutoRefreshAtMs.takeIf { it > 0L } ?: (adLoadedAtMs + refreshMs).also {
                nextAutoRefreshAtMs = it
            }
            val delayMs = refreshAtMs - System.currentTimeMillis()
            // An overdue deadline, for example one that passed while paused, reloads immediately
            // without a timer.
            if (delayMs <= 0L) {
                Quill.info(TAG) { "Mine ToBid ad auto refresh is due. slotCode=${info.slotCode}" }
                loadAd()
                return
            }
            // These are snapshots, so the timer can detect that a different ad was mounted or the
            // ad was hidden while it slept.
            val currentAdViewGeneration = adViewGeneration
            Quill.info(TAG) { "Schedule Mine ToBid ad auto refresh. slotCode=${info.slotCode} delayMs=$delayMs" }
            autoRefreshJob = scope.launch {
                delay(delayMs)
                // Cleared first so that the loadAd below, which calls cancelAutoRefresh, does not
                // cancel the coroutine that is running it.
                autoRefreshJob = null
                if (!active.get() ||
                    !mediaResumed ||
                    autoRefreshStoppedByUser ||
                    adViewGeneration != currentAdViewGeneration ||
                    currentAdLoadedAtMs != adLoadedAtMs
                ) {
                    return@launch
                }
                loadAd()
            }
        }

        private fun restoreAutoRefreshAfterFailedLoad(generation: Long) {
            // This only applies while an ad is still displayed. The old ad stays on screen and
            // only the next attempt is rescheduled.
            if (!isCurrentLoad(generation) || adView == null || autoRefreshStoppedByUser) {
                return
            }
            val info = currentAdInfo ?: return
            // The slot info decides the retry deadline after a failure. A null result means no
            // further timed attempt.
            val refreshAtMs = info.resolvedAutoRefreshAtAfterFailure(
                currentRefreshAtMs = nextAutoRefreshAtMs,
                nowMs = System.currentTimeMillis()
            ) ?: return
            nextAutoRefreshAtMs = refreshAtMs
            Quill.info(TAG) {
                "Restore Mine ToBid ad auto refresh after failed load. slotCode=${info.slotCode} " +
                    "nextRefreshAtMs=$nextAutoRefreshAtMs"
            }
            scheduleAutoRefresh()
        }

        private fun cancelAutoRefresh() {
            autoRefreshJob?.cancel()
            autoRefreshJob = null
        }

        private fun clearAdView() {
            val previous = adView
            adView = null
            // Resetting to 0 means a removal reported by the destroyed view can never match,
            // because real generations start at 1.
            adViewGeneration = 0L
            TobidNativeHelper.destroyAdView(previous)
            (previous?.parent as? ViewGroup)?.removeView(previous)
            container.removeAllViews()
        }

        /**
         * Actively cancels the request by destroying its handle. It is used when a newer load or a
         * timeout supersedes the request.
         */
        private fun clearPendingRequest() {
            val previous = pendingRequest
            pendingRequest = null
            pendingRequestGeneration = 0L
            pendingRequestTimeoutJob?.cancel()
            pendingRequestTimeoutJob = null
            previous?.destroy()
        }

        /**
         * Drops references only, because the request already completed by itself. It does nothing
         * if a newer request has replaced this one.
         */
        private fun clearPendingRequestReference(generation: Long) {
            if (pendingRequestGeneration != generation) {
                return
            }
            pendingRequest = null
            pendingRequestGeneration = 0L
            pendingRequestTimeoutJob?.cancel()
            pendingRequestTimeoutJob = null
        }
    }

    companion object {
        private const val TAG = "UserMineAdCapability"
        /**
         * Horizontal space, in dp, subtracted from the screen width when sizing the requested ad.
         */
        private const val MINE_AD_HORIZONTAL_INSET_DP = 32
        /**
         * How long a created request may stay unanswered before it is treated as a failed load.
         */
        private const val MINE_AD_LOAD_TIMEOUT_MS = 15000L
        private const val TOBID_APP_ID = "YOUR_TOBID_APP_ID"
        private const val MINE_AD_PLACEMENT_ID = "YOUR_MINE_AD_PLACEMENT_ID"
    }
}
