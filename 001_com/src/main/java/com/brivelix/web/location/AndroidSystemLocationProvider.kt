/*
 * Gets a single device location for web callers and turns it into a WebLocationInfo, with an
 * address added by reverse geocoding when that succeeds in time. requestLocation moves the work
 * onto the main thread. There it checks permission, the LocationManager and the enabled providers,
 * then asks each chosen provider for one update. A 5-second timeout on the main handler falls back
 * to the newest last-known fix. The fix that wins goes to resolveLocation, which runs the geocoder
 * on a background executor and races it against a second 5-second timeout. In each stage an
 * AtomicBoolean lets only the first competing path reach the callback, and errors are logged
 * through Quill only when writers are selected.
 */
package com.brivelix.web.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The main-thread handler, the geocoder and the executor can be injected. The default executor
 * lives in the companion object, so every instance that keeps the default shares its one worker
 * thread.
 */
class AndroidSystemLocationProvider(
    private val mainHandler: Handler = Handler(Looper.getMainLooper()),
    private val geocoder: WebLocationGeocoder = AndroidWebLocationGeocoder(),
    private val geocoderExecutor: Executor = defaultGeocoderExecutor,
) : WebLocationProvider {

    override fun requestLocation(context: Context, callback: (WebLocationResult) -> Unit) {
        // The application context, not the caller's context, is what the listener and the delayed
        // runnables capture and keep.
        val appContext = context.applicationContext
        // On the main thread the request starts at once, so an early failure can reach the
        // callback before requestLocation returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestLocationOnMain(appContext, callback)
            return
        }

        val posted = mainHandler.post {
            requestLocationOnMain(appContext, callback)
        }
        // post returns false when the main looper cannot take the message, and the failure is then
        // reported on the caller's thread.
        if (!posted) {
            callback(WebLocationResult.Failure(ERROR_LOCATION_UNAVAILABLE))
        }
    }

    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private fun requestLocationOnMain(context: Context, callback: (WebLocationResult) -> Unit) {
        // Either fine or coarse permission is enough to go on; the fine-only check below only
        // changes which providers are used.
        if (!hasLocationPermission(context)) {
            callback(WebLocationResult.Failure(ERROR_PERMISSION_DENIED))
            return
        }

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        if (locationManager == null) {
            callback(WebLocationResult.Failure(ERROR_LOCATION_UNAVAILABLE))
            return
        }

        val hasFineLocationPermission = hasFineLocationPermission(context)
        val providers = enabledRequestProviders(
            locationManager = locationManager,
            hasFineLocationPermission = hasFineLocationPermission,
        )
        // When the policy returns no providers, the result is reported as the location service
        // being off. An allProviders read that failed and returned an empty list can lead here
        // too.
        if (providers.isEmpty()) {
            callback(WebLocationResult.Failure(ERROR_LOCATION_SERVICE_DISABLED))
            return
        }

        // Shared by the listener, the timeout and finishWithRequestFailure, so the first
        // compareAndSet decides the outcome and later arrivals do nothing.
        val finished = AtomicBoolean(false)
        // Declared lateinit because the listener and the timeout refer to each other.
        lateinit var listener: LocationListener
        lateinit var timeoutRunnable: Runnable

        listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // Several providers may each deliver a fix, and only the first one goes on to
                // geocoding.
                if (!finished.compareAndSet(false, true)) return
                mainHandler.removeCallbacks(timeoutRunnable)
                // Cancels the single updates still pending on the other providers.
                removeUpdates(locationManager, listener)
                resolveLocation(context, location, callback)
            }

            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

            override fun onProviderEnabled(provider: String) = Unit

            override fun onProviderDisabled(provider: String) = Unit
        }

        // On timeout, fall back to the most recent last-known location.
        timeoutRunnable = Runnable {
            // Does nothing if a fix or a request failure already finished this stage.
            if (!finished.compareAndSet(false, true)) return@Runnable
            removeUpdates(locationManager, listener)
            val lastKnownLocation = bestLastKnownLocation(
                locationManager = locationManager,
                context = context,
                hasFineLocationPermission = hasFineLocationPermission,
            )
            // A stale fix goes through the same geocoding path as a fresh one, so the caller
            // cannot tell them apart.
            if (lastKnownLocation != null) {
                resolveLocation(context, lastKnownLocation, callback)
            } else {
                callback(WebLocationResult.Failure(ERROR_LOCATION_TIMEOUT))
            }
        }

        try {
            // The timeout is posted before any update is requested, so every fix has a timeout to
            // cancel. If posting fails, no updates have been registered and nothing needs
            // removing.
            val posted = mainHandler.postDelayed(timeoutRunnable, LOCATION_TIMEOUT_MILLIS)
            if (!posted) {
                callback(WebLocationResult.Failure(ERROR_LOCATION_UNAVAILABLE))
                return
            }
            // Updates are delivered on the main looper, so the listener and the timeout runnable
            // never run at the same time.
            providers.forEach { provider ->
                locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
            }
        } catch (throwable: SecurityException) {
            // SecurityException and IllegalArgumentException are subclasses of RuntimeException
            // and get the same handling. Updates already registered for earlier providers are
            // removed inside finishWithRequestFailure.
            finishWithRequestFailure(finished, locationManager, listener, timeoutRunnable, callback, throwable)
        } catch (throwable: IllegalArgumentException) {
            finishWithRequestFailure(finished, locationManager, listener, timeoutRunnable, callback, throwable)
        } catch (throwable: RuntimeException) {
            finishWithRequestFailure(finished, locationManager, listener, timeoutRunnable, callback, throwable)
        }
    }

    /**
     * Ends the request stage after a thrown request error: it cancels the timeout, removes the
     * listener, logs the error and reports a Failure whose text includes the exception message.
     */
    private fun finishWithRequestFailure(
        finished: AtomicBoolean,
        locationManager: LocationManager,
        listener: LocationListener,
        timeoutRunnable: Runnable,
        callback: (WebLocationResult) -> Unit,
        throwable: Throwable,
    ) {
        if (!finished.compareAndSet(false, true)) return
        mainHandler.removeCallbacks(timeoutRunnable)
        removeUpdates(locationManager, listener)
        // Writers are looked up first, so nothing is published when no writer takes ERROR for this
        // tag.
        val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, "System location request failed.")
        }
        // A null exception message is replaced by the ERROR_LOCATION_UNAVAILABLE text after the
        // prefix.
        callback(WebLocationResult.Failure("定位失败:${throwable.message ?: ERROR_LOCATION_UNAVAILABLE}"))
    }

    private fun resolveLocation(
        context: Context,
        location: Location,
        callback: (WebLocationResult) -> Unit,
    ) {
        // This flag is separate from the request stage's flag, because that stage has already
        // finished by the time a location arrives here.
        val finished = AtomicBoolean(false)
        lateinit var timeoutRunnable: Runnable

        // If reverse geocoding takes too long, report the location without an address.
        timeoutRunnable = Runnable {
            // A geocoding timeout still counts as success: the coordinates are kept and all
            // address fields are empty.
            resolveLocationComplete(finished, timeoutRunnable, callback, WebLocationResult.Success(location.toLocationInfo(null)))
        }

        try {
            // If the timeout cannot be posted, the geocoder result could not be posted back
            // either, so geocoding is skipped and only the coordinates are returned.
            val posted = mainHandler.postDelayed(timeoutRunnable, GEOCODER_TIMEOUT_MILLIS)
            if (!posted) {
                callback(WebLocationResult.Success(location.toLocationInfo(null)))
                return
            }

            val geocoderTask = Runnable {
                // A geocoder exception is logged and becomes a null address, which gives a Success
                // with empty address fields.
                val resolvedAddress = runCatching {
                    geocoder.resolve(context, location)
                }.onFailure { throwable ->
                    val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
                    if (writers.isNotEmpty()) {
                        Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, "Reverse geocode system location failed.")
                    }
                }.getOrNull()
                val result = WebLocationResult.Success(location.toLocationInfo(resolvedAddress))
                // The result is handed back to the main thread, where the timeout also runs, and
                // the compareAndSet picks whichever arrives first.
                val posted = mainHandler.post {
                    resolveLocationComplete(finished, timeoutRunnable, callback, result)
                }
                // Nothing is delivered from this branch, so the callback now depends on the
                // pending timeout runnable.
                if (!posted) {
                    val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
                    if (writers.isNotEmpty()) {
                        Quill.publish(writers, QuillLevel.ERROR, TAG, null, "Post system location geocoder result failed.")
                    }
                }
            }
            // Rejection is caught below. The default executor has an unbounded queue, so
            // rejections are most likely from an injected executor.
            geocoderExecutor.execute(geocoderTask)
        } catch (throwable: RejectedExecutionException) {
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, "System location geocoder task rejected.")
            }
            // Unlike the timeout, a rejected task gives a Failure even though coordinates are
            // known.
            resolveLocationComplete(
                finished,
                timeoutRunnable,
                callback,
                WebLocationResult.Failure(ERROR_LOCATION_UNAVAILABLE),
            )
        }
    }

    /**
     * The first caller delivers the result, and removing the timeout keeps the runnable from
     * staying queued on the handler.
     */
    private fun resolveLocationComplete(
        finished: AtomicBoolean,
        timeoutRunnable: Runnable,
        callback: (WebLocationResult) -> Unit,
        result: WebLocationResult,
    ) {
        if (!finished.compareAndSet(false, true)) return
        mainHandler.removeCallbacks(timeoutRunnable)
        callback(result)
    }

    /**
     * The coordinates are always copied. A null address, or any null field in it, becomes an empty
     * string.
     */
    private fun Location.toLocationInfo(address: WebLocationAddress?): WebLocationInfo {
        return WebLocationInfo(
            latitude = latitude,
            longitude = longitude,
            address = address?.address.orEmpty(),
            city = address?.city.orEmpty(),
            district = address?.district.orEmpty(),
            province = address?.province.orEmpty(),
        )
    }

    private fun hasLocationPermission(context: Context): Boolean {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasFineLocationPermission(context: Context): Boolean {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * isProviderEnabled is passed to the policy as a predicate, so a provider whose state cannot
     * be read counts as disabled.
     */
    @SuppressLint("MissingPermission")
    private fun enabledRequestProviders(
        locationManager: LocationManager,
        hasFineLocationPermission: Boolean,
    ): List<String> {
        return WebLocationProviderPolicy.requestProviders(
            allProviders(locationManager),
            hasFineLocationPermission,
        ) { provider -> isProviderEnabled(locationManager, provider) }
    }

    /**
     * A failed read gives an empty list instead of throwing.
     */
    private fun allProviders(locationManager: LocationManager): List<String> {
        return runCatching {
            locationManager.allProviders.orEmpty()
        }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, "Read system location providers failed.")
            }
        }.getOrDefault(emptyList())
    }

    @SuppressLint("MissingPermission")
    private fun bestLastKnownLocation(
        locationManager: LocationManager,
        context: Context,
        hasFineLocationPermission: Boolean,
    ): Location? {
        // Permission is checked again because this runs 5 seconds after the first check and may
        // have been revoked meanwhile.
        if (!hasLocationPermission(context)) return null
        // Providers whose read throws or returns null are dropped, and the fix with the latest
        // Location.time wins. The result is null when no provider has a fix.
        return WebLocationProviderPolicy.lastKnownProviders(hasFineLocationPermission)
            .mapNotNull { provider ->
                runCatching {
                    locationManager.getLastKnownLocation(provider)
                }.onFailure { throwable ->
                    val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
                    if (writers.isNotEmpty()) {
                        val message = try {
                            "Read last-known location failed, provider=$provider."
                        } catch (supplierFailure: Throwable) {
                            Quill.publish(
                                writers,
                                QuillLevel.ERROR,
                                TAG,
                                Quill.preserveOriginalThrowable(supplierFailure, throwable),
                                Quill.messageSupplierFailureMessage(throwable),
                            )
                            null
                        }
                        if (message != null) {
                            Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, message)
                        }
                    }
                }.getOrNull()
            }
            .maxByOrNull { it.time }
    }

    private fun isProviderEnabled(locationManager: LocationManager, provider: String): Boolean {
        return runCatching {
            // Returns false on any exception, so that provider is left out of the request.
            locationManager.isProviderEnabled(provider)
        }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                val message = try {
                    "Read system location provider state failed, provider=$provider."
                } catch (supplierFailure: Throwable) {
                    Quill.publish(
                        writers,
                        QuillLevel.ERROR,
                        TAG,
                        Quill.preserveOriginalThrowable(supplierFailure, throwable),
                        Quill.messageSupplierFailureMessage(throwable),
                    )
                    null
                }
                if (message != null) {
                    Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, message)
                }
            }
        }.getOrDefault(false)
    }

    private fun removeUpdates(locationManager: LocationManager, listener: LocationListener) {
        // Failures are logged and swallowed, so the callback is still reached on every completion
        // path that calls this.
        runCatching {
            locationManager.removeUpdates(listener)
        }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, "Remove system location updates failed.")
            }
        }
    }

    private companion object {
        private const val TAG = "AndroidSystemLocationProvider"
        /**
         * The two timeouts run one after the other, so in the worst case the callback comes about
         * 10 seconds after the request starts.
         */
        private const val LOCATION_TIMEOUT_MILLIS = 5_000L
        private const val GEOCODER_TIMEOUT_MILLIS = 5_000L
        private const val ERROR_PERMISSION_DENIED = "定位权限未开启"
        private const val ERROR_LOCATION_SERVICE_DISABLED = "定位服务未开启"
        private const val ERROR_LOCATION_UNAVAILABLE = "定位服务不可用"
        private const val ERROR_LOCATION_TIMEOUT = "定位超时"
        /**
         * One thread and an unbounded queue: geocoding tasks run one at a time in the order they
         * arrive. The core thread may end after 30 idle seconds, and the ThreadFactory gives it a
         * fixed name.
         */
        private val defaultGeocoderExecutor: Executor = ThreadPoolExecutor(
            1,
            1,
            30L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            ThreadFactory { runnable -> Thread(runnable, "web-location-geocoder") },
        ).apply {
            allowCoreThreadTimeOut(true)
        }
    }
}
