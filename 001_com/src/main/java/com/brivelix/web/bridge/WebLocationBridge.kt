/*
 * Fetches the device location for a web bridge call by first requesting location permissions and
 * then querying a location provider. Calls may arrive on any thread, and the work is moved onto
 * the main looper through the injected Handler. Once requests are pending, the activity and
 * callback are held only through weak references. A denied permission or a location result reaches
 * the callback only while the activity is neither finishing nor destroyed.
 */
package com.brivelix.web.bridge

import android.Manifest
import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.brivelix.web.location.AndroidSystemLocationProvider
import com.brivelix.web.location.DefaultWebLocationPermissionRequester
import com.brivelix.web.location.WebLocationPermissionRequester
import com.brivelix.web.location.WebLocationProvider
import com.brivelix.web.location.WebLocationResult
import java.lang.ref.WeakReference

class WebLocationBridge(
    private val permissionRequester: WebLocationPermissionRequester = DefaultWebLocationPermissionRequester(),
    private val locationProvider: WebLocationProvider = AndroidSystemLocationProvider(),
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
) {
    /**
     * Returns null whenever the outcome will arrive later through the callback, including every
     * call made off the main thread.
     */
    fun getLocationInfo(context: WebBridgeContext, callback: WebBridgeCallback): WebBridgeResult? {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            val posted = mainHandler.post {
                getLocationInfoOnMain(context, callback)
            }
            // Handler.post returns false when the main looper is exiting, so the error is reported
            // directly on the calling thread.
            if (!posted) {
                callback.complete(WebBridgeResult.error(message = ERROR_WEB_CONTAINER_UNAVAILABLE))
            }
            return null
        }
        return getLocationInfoOnMain(context, callback)
    }

    private fun getLocationInfoOnMain(
        context: WebBridgeContext,
        callback: WebBridgeCallback
    ): WebBridgeResult? {
        val activity = context.activity
        // This is the only path that returns an error synchronously, and the callback is not
        // invoked for it.
        if (!isWebContainerAvailable(activity)) {
            return WebBridgeResult.error(message = ERROR_WEB_CONTAINER_UNAVAILABLE)
        }

        // Weak references stop a slow permission prompt or location fix from keeping the activity
        // or callback alive.
        val activityRef = WeakReference(activity)
        val callbackRef = WeakReference(callback)
        // The grant callback may run on any thread, so its work is routed through runOnMain.
        permissionRequester.request(activity, LOCATION_PERMISSIONS) { granted ->
            val posted = runOnMain {
                // If the activity was collected or closed while the prompt was open, the request
                // ends silently without calling the callback.
                val currentActivity = activityRef.get() ?: return@runOnMain
                if (!isWebContainerAvailable(currentActivity)) {
                    return@runOnMain
                }
                if (!granted) {
                    completeIfLifecycleAvailable(
                        callbackRef = callbackRef,
                        activityRef = activityRef,
                        result = WebBridgeResult.error(message = ERROR_PERMISSION_DENIED)
                    )
                    return@runOnMain
                }

                val applicationContext = currentActivity.applicationContext
                locationProvider.requestLocation(applicationContext) { result ->
                    completeIfLifecycleAvailable(
                        callbackRef = callbackRef,
                        activityRef = activityRef,
                        result = result.toBridgeResult()
                    )
                }
            }
            // A failed post still reports an error, but only if the callback has not been
            // collected.
            if (!posted) {
                callbackRef.get()?.complete(
                    WebBridgeResult.error(message = ERROR_WEB_CONTAINER_UNAVAILABLE)
                )
            }
        }
        return null
    }

    private fun WebLocationResult.toBridgeResult(): WebBridgeResult {
        return when (this) {
            is WebLocationResult.Success -> WebBridgeResult.success(
                data = location.toJson(),
                message = "ok"
            )

            is WebLocationResult.Failure -> WebBridgeResult.error(message = message)
        }
    }

    /**
     * The activity is checked again inside the posted block because it may finish between posting
     * and running.
     */
    private fun completeIfLifecycleAvailable(
        callbackRef: WeakReference<WebBridgeCallback>,
        activityRef: WeakReference<Activity>,
        result: WebBridgeResult
    ) {
        val activity = activityRef.get() ?: return
        if (!isWebContainerAvailable(activity)) {
            return
        }
        runOnMain {
            val currentActivity = activityRef.get() ?: return@runOnMain
            if (!isWebContainerAvailable(currentActivity)) {
                return@runOnMain
            }
            callbackRef.get()?.complete(result)
        }
    }

    private fun isWebContainerAvailable(activity: Activity): Boolean {
        return !activity.isFinishing && !activity.isDestroyed
    }

    /**
     * Runs the action inline on the main thread and reports true; otherwise it returns whether the
     * post was queued.
     */
    private fun runOnMain(action: () -> Unit): Boolean {
        return if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
            true
        } else {
            mainHandler.post(action)
        }
    }

    companion object {
        private const val ERROR_PERMISSION_DENIED = "\u5b9a\u4f4d\u6743\u9650\u672a\u5f00\u542f"
        private const val ERROR_WEB_CONTAINER_UNAVAILABLE = "web container unavailable"
        /**
         * Both fine and coarse permissions are requested together.
         */
        private val LOCATION_PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }
}
