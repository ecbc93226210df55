/*
 * Suspends until an activity that satisfies a predicate is available, returning either an existing
 * candidate or the next activity that resumes and passes the predicate. Candidates are checked
 * once up front, then lifecycle callbacks are registered on the application and candidates are
 * checked again on a later main-loop pass. A destroyed activity for which isUnavailable holds ends
 * the wait with null. Callbacks are unregistered once, on completion or cancellation.
 */
package com.brivelix.auth.impl.login

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal class AuthActivityResumeAwaiter(
    private val application: Application
) {

    private val mainHandler = Handler(Looper.getMainLooper())

    suspend fun await(
        candidates: () -> Sequence<Activity?>,
        predicate: (Activity) -> Boolean,
        isUnavailable: (Activity) -> Boolean
    ): Activity? {
        // Fast path: returns without registering any callbacks when a candidate is already ready.
        findReadyActivity(candidates, predicate)?.let { return it }

        return suspendCancellableCoroutine { continuation ->
            val completed = AtomicBoolean(false)
            lateinit var callbacks: Application.ActivityLifecycleCallbacks

            fun unregister() {
                // The flag lets only the first caller unregister, and also marks the wait as done
                // so later checks return early.
                if (completed.compareAndSet(false, true)) {
                    application.unregisterActivityLifecycleCallbacks(callbacks)
                }
            }

            fun finishWith(activity: Activity?) {
                // After completion, this guard turns further resume or destroy events into no-ops.
                if (!continuation.isActive || completed.get()) return
                unregister()
                if (continuation.isActive) {
                    continuation.resume(activity)
                }
            }

            fun checkCandidates() {
                if (!continuation.isActive || completed.get()) return
                findReadyActivity(candidates, predicate)?.let { activity ->
                    finishWith(activity)
                }
            }

            callbacks = object : Application.ActivityLifecycleCallbacks {
                override fun onActivityResumed(activity: Activity) {
                    // Defer the readiness check to a later main-loop pass.
                    mainHandler.post {
                        if (predicate(activity)) {
                            finishWith(activity)
                        }
                    }
                }

                override fun onActivityDestroyed(activity: Activity) {
                    if (isUnavailable(activity)) {
                        finishWith(null)
                    }
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
                override fun onActivityStarted(activity: Activity) = Unit
                override fun onActivityPaused(activity: Activity) = Unit
                override fun onActivityStopped(activity: Activity) = Unit
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            }

            application.registerActivityLifecycleCallbacks(callbacks)
            // The re-check catches a candidate that became ready after the first check but before
            // the callbacks were registered.
            mainHandler.post { checkCandidates() }
            continuation.invokeOnCancellation { unregister() }
        }
    }

    private fun findReadyActivity(
        candidates: () -> Sequence<Activity?>,
        isReady: (Activity) -> Boolean
    ): Activity? {
        // Null entries are skipped, and the first match in sequence order wins; an empty sequence
        // gives null.
        return candidates()
            .filterNotNull()
            .firstOrNull(isReady)
    }
}
