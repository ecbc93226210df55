/*
 * Loads a splash ad into a container view through the ad SDK and reports the outcome to a
 * SplashAdCallback. tryLoadAndShow checks the ids and SDK initialization, then requestSplash
 * builds the request, attaches a listener and starts loading and showing. The object holds one
 * shared pendingAd: each new request destroys the previous ad first, and failures, closes, handle
 * destroy and destroyPendingSplashAd release it. Within one request a completed flag lets only the
 * first of fail-to-load, fail-to-present or close reach the callback. shouldContinue is checked
 * before callbacks, so a caller that has moved on gets the ad destroyed instead of being notified.
 */
package com.brivelix.yuehome.ad.tobid

import android.app.Activity
import android.view.ViewGroup
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.yuehome.ad.SplashAdHandle
import com.velrilio.sdk.WindMillError
import com.velrilio.sdk.models.AdInfo
import com.velrilio.sdk.splash.WMSplashAd
import com.velrilio.sdk.splash.WMSplashAdListener
import com.velrilio.sdk.splash.WMSplashAdRequest
import java.util.concurrent.atomic.AtomicBoolean

object TobidSplashHelper {

    private const val TAG = "TobidSplashHelper"
    private const val USER_ID = ""

    /**
     * The ad from the most recent request; null when none is held. It is replaced on each request
     * and shared by every caller of this object.
     */
    private var pendingAd: WMSplashAd? = null

    /**
     * Returns false only when the trimmed app id or the placement id is blank, and never touches
     * the callback in that case. True means this helper took the request, even if it failed at
     * once through the callback.
     */
    fun tryLoadAndShow(
        activity: Activity,
        container: ViewGroup?,
        appId: String?,
        placementId: String,
        callback: TobidAdManager.SplashAdCallback,
        shouldContinue: () -> Boolean = { true },
    ): Boolean {
        // A null or all-space app id becomes blank here. For example, "  " trims to "", so the
        // method returns false.
        val safeAppId = appId?.trim().orEmpty()
        if (safeAppId.isBlank() || placementId.isBlank()) {
            return false
        }

        // Returns true after reporting the failure, so the caller sees a handled failure rather
        // than an unhandled request.
        if (!TobidInitializer.isInitialized(safeAppId)) {
            callback.onAdFailed("ToBid SDK is not initialized.")
            return true
        }

        requestSplash(
            activity = activity,
            container = container,
            placementId = placementId,
            callback = callback,
            shouldContinue = shouldContinue,
        )
        return true
    }

    /**
     * Handle passed to onAdLoaded. It clears pendingAd only when pendingAd is still this same
     * instance, so destroying an old handle never drops the ad of a newer request.
     */
    private class WindMillSplashHandle(private val splashAd: WMSplashAd?) : SplashAdHandle {
        override fun destroy() {
            runCatching { splashAd?.destroy() }
            if (pendingAd === splashAd) {
                pendingAd = null
            }
        }
    }

    private fun requestSplash(
        activity: Activity,
        container: ViewGroup?,
        placementId: String,
        callback: TobidAdManager.SplashAdCallback,
        shouldContinue: () -> Boolean,
    ) {
        // Any exception while building or starting the request lands in onFailure. That path logs
        // it, destroys the pending ad and reports the exception message, which may be null.
        runCatching {
            // Releases any ad from an earlier request, so the object never holds more than one.
            destroyPendingSplashAd()

            if (container == null) {
                callback.onAdFailed("ToBid splash container is null.")
                // runCatching is inline, so this return leaves requestSplash and skips onFailure.
                return
            }

            val request = WMSplashAdRequest(placementId, USER_ID, emptyMap())
            request.setDisableAutoHideAd(true)
            // Both flags are per request. completed gates the terminal callbacks, and loaded lets
            // onAdLoaded fire at most once.
            val completed = AtomicBoolean(false)
            val loaded = AtomicBoolean(false)
            val splashAd = WMSplashAd(activity, request)
            splashAd.setSplashAdListener(object : WMSplashAdListener {
                override fun onSplashAdSuccessPresent(adInfo: AdInfo?) {
                    // Presenting does not set completed, so a later close or failure can still
                    // finish the request.
                    if (completed.get()) return
                    // Marks the request complete so later events from this ad are dropped, and
                    // destroys it without notifying the caller.
                    if (!shouldContinue()) {
                        completed.set(true)
                        destroyPendingSplashAd()
                        return
                    }
                    // The log message is only built when an INFO writer is active. A failure while
                    // building it is published to those writers instead of escaping the listener.
                    val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
                    if (writers.isNotEmpty()) {
                        val message = try {
                            "ToBid splash present success: ${adInfo?.networkName}"
                        } catch (e: Throwable) {
                            Quill.publish(
                                writers, QuillLevel.INFO, TAG,
                                Quill.preserveOriginalThrowable(e, null),
                                Quill.messageSupplierFailureMessage(null),
                            )
                            null
                        }
                        if (message != null) {
                            Quill.publish(writers, QuillLevel.INFO, TAG, null, message)
                        }
                    }
                    callback.onAdShow()
                }

                override fun onSplashAdFailToPresent(error: WindMillError?, placementId: String?) {
                    // Whichever terminal event wins this compareAndSet is the only one reported.
                    // If loading fails and a close arrives afterwards, only the failure reaches
                    // the callback.
                    if (!completed.compareAndSet(false, true)) return
                    if (!shouldContinue()) {
                        // completed is already set by the compareAndSet above, so even this silent
                        // exit ends the request.
                        destroyPendingSplashAd()
                        return
                    }
                    val message =
                        "ToBid splash present failed: ${error?.errorCode}, ${error?.message}, placementId=$placementId"
                    val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
                    if (writers.isNotEmpty()) {
                        Quill.publish(writers, QuillLevel.ERROR, TAG, null, message)
                    }
                    destroyPendingSplashAd()
                    callback.onAdFailed(message)
                }

                override fun onSplashAdSuccessLoad(placementId: String?) {
                    if (completed.get()) return
                    // A repeated load-success for the same request is ignored, so the caller
                    // receives exactly one handle.
                    if (!loaded.compareAndSet(false, true)) return
                    if (!shouldContinue()) {
                        completed.set(true)
                        destroyPendingSplashAd()
                        return
                    }
                    val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
                    if (writers.isNotEmpty()) {
                        val message = try {
                            "ToBid splash load success: $placementId"
                        } catch (e: Throwable) {
                            Quill.publish(
                                writers, QuillLevel.INFO, TAG,
                                Quill.preserveOriginalThrowable(e, null),
                                Quill.messageSupplierFailureMessage(null),
                            )
                            null
                        }
                        if (message != null) {
                            Quill.publish(writers, QuillLevel.INFO, TAG, null, message)
                        }
                    }
                    // The handle wraps the same instance that pendingAd refers to, so either path
                    // can release it.
                    callback.onAdLoaded(WindMillSplashHandle(splashAd))
                }

                override fun onSplashAdFailToLoad(error: WindMillError?, placementId: String?) {
                    if (!completed.compareAndSet(false, true)) return
                    if (!shouldContinue()) {
                        destroyPendingSplashAd()
                        return
                    }
                    val message =
                        "ToBid splash load failed: ${error?.errorCode}, ${error?.message}, placementId=$placementId"
                    val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
                    if (writers.isNotEmpty()) {
                        Quill.publish(writers, QuillLevel.ERROR, TAG, null, message)
                    }
                    destroyPendingSplashAd()
                    callback.onAdFailed(message)
                }

                override fun onSplashAdClicked(adInfo: AdInfo?) {
                    // Clicks are not gated by completed, only by shouldContinue, and they do not
                    // end the request.
                    if (!shouldContinue()) return
                    val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
                    if (writers.isNotEmpty()) {
                        val message = try {
                            "ToBid splash clicked: ${adInfo?.networkName}"
                        } catch (e: Throwable) {
                            Quill.publish(
                                writers, QuillLevel.INFO, TAG,
                                Quill.preserveOriginalThrowable(e, null),
                                Quill.messageSupplierFailureMessage(null),
                            )
                            null
                        }
                        if (message != null) {
                            Quill.publish(writers, QuillLevel.INFO, TAG, null, message)
                        }
                    }
                    callback.onAdClicked()
                }

                override fun onSplashClosed(adInfo: AdInfo?) {
                    if (!completed.compareAndSet(false, true)) return
                    if (!shouldContinue()) {
                        destroyPendingSplashAd()
                        return
                    }
                    val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
                    if (writers.isNotEmpty()) {
                        val message = try {
                            "ToBid splash closed: ${adInfo?.networkName}"
                        } catch (e: Throwable) {
                            Quill.publish(
                                writers, QuillLevel.INFO, TAG,
                                Quill.preserveOriginalThrowable(e, null),
                                Quill.messageSupplierFailureMessage(null),
                            )
                            null
                        }
                        if (message != null) {
                            Quill.publish(writers, QuillLevel.INFO, TAG, null, message)
                        }
                    }
                    // The ad is released before onAdDismiss runs, so hasReadySplashAd already
                    // returns false inside the callback.
                    destroyPendingSplashAd()
                    callback.onAdDismiss()
                }
            })
            // Stored before the last check and before loading, so every destroy path, including
            // those inside the listener, reaches this ad.
            pendingAd = splashAd
            // A caller that stopped while setup ran gets no callback at all; the ad is just
            // released.
            if (!shouldContinue()) {
                destroyPendingSplashAd()
                return
            }
            splashAd.loadAdAndShow(container)
        }.onFailure { error ->
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, error, "ToBid splash request exception.")
            }
            destroyPendingSplashAd()
            callback.onAdFailed(error.message)
        }
    }

    /**
     * Releases whatever ad is pending, regardless of which request created it. Exceptions from
     * destroy are swallowed, and pendingAd is cleared even if destroy throws.
     */
    fun destroyPendingSplashAd() {
        runCatching {
            pendingAd?.destroy()
        }
        pendingAd = null
    }

    /**
     * Returns false when no ad is held, when the ad is not ready, or when the readiness check
     * throws.
     */
    fun hasReadySplashAd(): Boolean {
        return runCatching { pendingAd?.isReady() ?: false }.getOrDefault(false)
    }
}
