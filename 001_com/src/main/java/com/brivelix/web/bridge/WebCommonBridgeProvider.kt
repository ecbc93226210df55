/*
 * Exposes phone dialing, device and app info, location and key-value storage to web content by
 * registering handlers in a WebBridgeRegistry. Each handler parses its raw argument string with
 * parseJsonArgs, checks the fields, and returns a WebBridgeResult; argument problems are reported
 * under code 4001. Only the location handler takes the callback, and it passes it on to
 * WebLocationBridge. Storage has a "local" mode backed by one app-wide SharedPreferences file and
 * a "memory" mode held in a process-wide map in the companion object, so every instance sees the
 * same data. Dialing must start on the main thread, so calls from other threads are posted there
 * and waited on for up to two seconds.
 */
package com.brivelix.web.bridge

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

/**
 * 通用 bridge provider。
 *
 * 能力列表：
 * - callPhone v1.3.2
 * - getLocationInfo v1.0.0
 * - getAppContext v1.0.0
 * - getStorage v1.3.0
 * - setStorage v1.3.0
 * - removeStorage v1.3.0
 * - clearStorage v1.3.0
 */
internal class WebCommonBridgeProvider(
    private val locationBridge: WebLocationBridge = WebLocationBridge(),
) : WebBridgeProvider {

    /**
     * Registers seven handlers, and the four storage methods share one version constant. Each
     * lambda receives the context, the raw args and a callback, and every handler except
     * getLocationInfo ignores the callback.
     */
    override fun register(registry: WebBridgeRegistry) {
        registry.register(
            method = METHOD_CALL_PHONE,
            version = VERSION_CALL_PHONE,
        ) { context, args, _ ->
            callPhone(context, args)
        }
        registry.register(
            method = METHOD_GET_LOCATION_INFO,
            version = VERSION_GET_LOCATION_INFO,
        ) { context, _, callback ->
            locationBridge.getLocationInfo(context, callback)
        }
        registry.register(
            method = METHOD_GET_APP_CONTEXT,
            version = VERSION_GET_APP_CONTEXT,
        ) { context, _, _ ->
            getAppContext(context)
        }
        registry.register(
            method = METHOD_GET_STORAGE,
            version = VERSION_STORAGE,
        ) { context, args, _ ->
            getStorage(context, args)
        }
        registry.register(
            method = METHOD_SET_STORAGE,
            version = VERSION_STORAGE,
        ) { context, args, _ ->
            setStorage(context, args)
        }
        registry.register(
            method = METHOD_REMOVE_STORAGE,
            version = VERSION_STORAGE,
        ) { context, args, _ ->
            removeStorage(context, args)
        }
        registry.register(
            method = METHOD_CLEAR_STORAGE,
            version = VERSION_STORAGE,
        ) { context, args, _ ->
            clearStorage(context, args)
        }
    }

    private fun callPhone(
        context: WebBridgeContext,
        args: String?,
    ): WebBridgeResult {
        // Null or empty args parse to an empty object, so a call with no arguments gets past this
        // check and fails below with "invalid phoneNumber" rather than "invalid arguments".
        val json = parseJsonArgs(args) ?: return WebBridgeResult.error(
            code = CODE_INVALID_ARGUMENT,
            message = "invalid arguments",
        )
        // Keys are tried in the order phoneNumber, phone, tel, and the first with non-blank
        // trimmed text wins. For example, {"phone":" ","tel":"555 0100"} yields "555 0100", which
        // becomes "5550100" once the whitespace is removed.
        val phoneNumber = json.firstNotBlankString(
            KEY_PHONE_NUMBER,
            KEY_PHONE,
            KEY_TEL,
        ).removePhoneWhitespace()
        if (phoneNumber.isBlank()) {
            return WebBridgeResult.error(
                code = CODE_INVALID_ARGUMENT,
                message = "invalid phoneNumber",
            )
        }

        // ACTION_DIAL only opens the dialer with the number filled in. Uri.fromParts puts the
        // number in the scheme-specific part of a tel URI.
        val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts(SCHEME_TEL, phoneNumber, null))
        // The block runs directly when the caller is already on the main thread. Otherwise
        // runOnMainThread would post to the main queue and then block that same thread while
        // waiting, ending only by timeout.
        return if (Looper.myLooper() == Looper.getMainLooper()) {
            context.activity.startDialActivity(intent)
        } else {
            runOnMainThread {
                context.activity.startDialActivity(intent)
            }
        }
    }

    private fun Activity.startDialActivity(intent: Intent): WebBridgeResult {
        // A finishing or destroyed activity should not launch new activities, so an error is
        // returned without trying.
        if (isFinishing || isDestroyed) {
            return WebBridgeResult.error(
                message = "web container unavailable",
            )
        }

        // Both exceptions map to the same message, so the web side cannot tell a missing dialer
        // from a refused launch.
        return try {
            startActivity(intent)
            WebBridgeResult.success(
                data = true,
                message = "ok",
            )
        } catch (_: ActivityNotFoundException) {
            WebBridgeResult.error(
                message = "dial app unavailable",
            )
        } catch (_: SecurityException) {
            WebBridgeResult.error(
                message = "dial app unavailable",
            )
        }
    }

    private fun getAppContext(
        context: WebBridgeContext,
    ): WebBridgeResult {
        // Uses the application context, so the package, resource and connectivity lookups do not
        // depend on this activity's lifetime.
        val appContext = context.activity.applicationContext
        val displayMetrics = appContext.resources.displayMetrics
        val packageInfo = appContext.readPackageInfo()
        // Build fields are platform strings that may be null, hence orEmpty. If readPackageInfo
        // returned null, appVersion and appBuild become empty strings; they are not left out.
        val data = JSONObject()
            .put(KEY_NETWORK_TYPE, appContext.resolveNetworkType())
            .put(KEY_OS, OS_ANDROID)
            .put(KEY_OS_VERSION, Build.VERSION.RELEASE.orEmpty())
            .put(KEY_DEVICE_BRAND, Build.BRAND.orEmpty())
            .put(KEY_DEVICE_MODEL, Build.MODEL.orEmpty())
            .put(KEY_SCREEN_WIDTH, displayMetrics.widthPixels)
            .put(KEY_SCREEN_HEIGHT, displayMetrics.heightPixels)
            .put(KEY_APP_VERSION, packageInfo?.versionName.orEmpty())
            .put(KEY_APP_BUILD, packageInfo?.readAppBuild().orEmpty())
            .put(KEY_PACKAGE_NAME, appContext.packageName)
        return WebBridgeResult.success(
            data = data,
            message = "ok",
        )
    }

    private fun getStorage(
        context: WebBridgeContext,
        args: String?,
    ): WebBridgeResult {
        val json = parseJsonArgs(args) ?: return WebBridgeResult.error(
            code = CODE_INVALID_ARGUMENT,
            message = "invalid arguments",
        )
        // The key is trimmed, so " a " and "a" address the same entry.
        val key = json.optString(KEY_STORAGE_KEY).trim()
        if (key.isBlank()) {
            return WebBridgeResult.error(
                code = CODE_INVALID_ARGUMENT,
                message = "invalid key",
            )
        }

        // A blank mode defaults to local, and anything other than local or memory (case ignored)
        // is rejected.
        val mode = parseSingleStorageMode(
            rawMode = json.optString(KEY_STORAGE_MODE),
        ) ?: return WebBridgeResult.error(
            code = CODE_INVALID_ARGUMENT,
            message = "invalid mode",
        )

        // A missing key returns an empty string, which the caller cannot tell apart from a stored
        // empty value.
        val value = when (mode) {
            StorageMode.LOCAL -> context.activity.localStorage().getString(key, null).orEmpty()
            StorageMode.MEMORY -> memoryStorage[key].orEmpty()
        }
        return WebBridgeResult.success(
            data = JSONObject().put(KEY_STORAGE_VALUE, value),
            message = "ok",
        )
    }

    private fun setStorage(
        context: WebBridgeContext,
        args: String?,
    ): WebBridgeResult {
        val json = parseJsonArgs(args) ?: return WebBridgeResult.error(
            code = CODE_INVALID_ARGUMENT,
            message = "invalid arguments",
        )
        val key = json.optString(KEY_STORAGE_KEY).trim()
        if (key.isBlank()) {
            return WebBridgeResult.error(
                code = CODE_INVALID_ARGUMENT,
                message = "invalid key",
            )
        }

        // Both checks are needed because has() is true for an explicit JSON null. For example,
        // {"key":"a","value":null} is caught only by isNull.
        if (!json.has(KEY_STORAGE_VALUE) || json.isNull(KEY_STORAGE_VALUE)) {
            return WebBridgeResult.error(
                code = CODE_INVALID_ARGUMENT,
                message = "missing value",
            )
        }

        val mode = parseSingleStorageMode(
            rawMode = json.optString(KEY_STORAGE_MODE),
        ) ?: return WebBridgeResult.error(
            code = CODE_INVALID_ARGUMENT,
            message = "invalid mode",
        )

        // Any JSON type is stored as text: 42 becomes "42", true becomes "true", and an object or
        // array becomes its JSON text. getStorage therefore always returns a string.
        val value = json.get(KEY_STORAGE_VALUE).toString()
        when (mode) {
            // apply() writes to disk asynchronously, but the SharedPreferences in-memory view
            // updates at once, so a later getStorage sees the new value.
            StorageMode.LOCAL -> context.activity
                .localStorage()
                .edit()
                .putString(key, value)
                .apply()
            StorageMode.MEMORY -> memoryStorage[key] = value
        }
        return WebBridgeResult.success(
            data = true,
            message = "ok",
        )
    }

    private fun removeStorage(
        context: WebBridgeContext,
        args: String?,
    ): WebBridgeResult {
        val json = parseJsonArgs(args) ?: return WebBridgeResult.error(
            code = CODE_INVALID_ARGUMENT,
            message = "invalid arguments",
        )
        val key = json.optString(KEY_STORAGE_KEY).trim()
        if (key.isBlank()) {
            return WebBridgeResult.error(
                code = CODE_INVALID_ARGUMENT,
                message = "invalid key",
            )
        }

        // Unlike get and set, a blank mode here selects both stores, so the key is removed from
        // the preferences file and from the memory map.
        val modes = parseStorageModes(
            rawMode = json.optString(KEY_STORAGE_MODE),
            defaultModes = allStorageModes,
        ) ?: return WebBridgeResult.error(
            code = CODE_INVALID_ARGUMENT,
            message = "invalid mode",
        )

        if (modes.contains(StorageMode.LOCAL)) {
            context.activity.localStorage().edit().remove(key).apply()
        }
        if (modes.contains(StorageMode.MEMORY)) {
            memoryStorage.remove(key)
        }
        return WebBridgeResult.success(
            data = true,
            message = "ok",
        )
    }

    private fun clearStorage(
        context: WebBridgeContext,
        args: String?,
    ): WebBridgeResult {
        val json = parseJsonArgs(args) ?: return WebBridgeResult.error(
            code = CODE_INVALID_ARGUMENT,
            message = "invalid arguments",
        )
        // A bare call with no arguments parses to an empty object, and its blank mode selects both
        // stores, so it clears all local and memory data.
        val modes = parseStorageModes(
            rawMode = json.optString(KEY_STORAGE_MODE),
            defaultModes = allStorageModes,
        ) ?: return WebBridgeResult.error(
            code = CODE_INVALID_ARGUMENT,
            message = "invalid mode",
        )

        if (modes.contains(StorageMode.LOCAL)) {
            // clear() empties the whole bridge preferences file, not only the keys written by the
            // current page.
            context.activity.localStorage().edit().clear().apply()
        }
        if (modes.contains(StorageMode.MEMORY)) {
            memoryStorage.clear()
        }
        return WebBridgeResult.success(
            data = true,
            message = "ok",
        )
    }

    /**
     * Only JSON object text is accepted. An array or bare value such as "[1]" or "5" is rejected
     * before parsing, and malformed object text becomes null through runCatching.
     */
    private fun parseJsonArgs(args: String?): JSONObject? {
        val normalized = args?.trim().orEmpty()
        if (normalized.isEmpty()) return JSONObject()
        if (!normalized.startsWith("{")) return null
        return runCatching { JSONObject(normalized) }.getOrNull()
    }

    /**
     * optString returns an empty string for a missing name, so absent and blank keys are treated
     * alike. The result is "" when no name matches.
     */
    private fun JSONObject.firstNotBlankString(vararg names: String): String {
        names.forEach { name ->
            val value = optString(name).trim()
            if (value.isNotBlank()) {
                return value
            }
        }
        return ""
    }

    private fun String.removePhoneWhitespace(): String {
        return replace(PHONE_WHITESPACE_REGEX, "")
    }

    /**
     * Posts the block to the main looper and blocks the calling thread on a one-count latch until
     * the block has run. The AtomicReference carries the result from the main thread back to the
     * caller.
     */
    private fun runOnMainThread(block: () -> WebBridgeResult): WebBridgeResult {
        val resultRef = AtomicReference<WebBridgeResult?>()
        val latch = CountDownLatch(1)
        val posted = mainHandler.post {
            resultRef.set(block())
            latch.countDown()
        }
        // post returns false when the main looper is quitting. In that case the block will never
        // run, and waiting could only time out.
        if (!posted) {
            return WebBridgeResult.error(
                message = "web container unavailable",
            )
        }

        return try {
            // Waits up to 2,000 ms for the posted block to count down the latch.
            val completed = latch.await(MAIN_THREAD_WAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            if (!completed) {
                WebBridgeResult.error(
                    message = "dial app unavailable",
                )
            } else {
                // set runs before countDown, so once the wait completes the reference holds the
                // block's result.
                resultRef.get() ?: WebBridgeResult.error(
                    message = "dial app unavailable",
                )
            }
        } catch (_: InterruptedException) {
            // Restores the interrupt flag that await cleared, so callers further up the thread can
            // still see the interruption.
            Thread.currentThread().interrupt()
            WebBridgeResult.error(
                message = "dial app unavailable",
            )
        }
    }

    /**
     * parseStorageModes only returns one-element sets here, with blank defaulting to LOCAL. So
     * singleOrNull yields null only when the mode text was rejected.
     */
    private fun parseSingleStorageMode(
        rawMode: String,
    ): StorageMode? {
        val modes = parseStorageModes(
            rawMode = rawMode,
            defaultModes = setOf(StorageMode.LOCAL),
        ) ?: return null
        return modes.singleOrNull()
    }

    /**
     * Matching ignores case and surrounding spaces: " Memory " gives MEMORY, while "both" or
     * "local,memory" give null.
     */
    private fun parseStorageModes(
        rawMode: String,
        defaultModes: Set<StorageMode>,
    ): Set<StorageMode>? {
        val normalized = rawMode.trim()
        if (normalized.isBlank()) return defaultModes
        return when {
            normalized.equals(MODE_LOCAL, ignoreCase = true) -> setOf(StorageMode.LOCAL)
            normalized.equals(MODE_MEMORY, ignoreCase = true) -> setOf(StorageMode.MEMORY)
            else -> null
        }
    }

    /**
     * Going through applicationContext means every activity reads and writes the same private
     * preferences file.
     */
    private fun Activity.localStorage() = applicationContext.getSharedPreferences(
        STORAGE_FILE_NAME,
        Context.MODE_PRIVATE,
    )

    private fun Context.resolveNetworkType(): String {
        val manager = getSystemService(ConnectivityManager::class.java)
            ?: return NETWORK_TYPE_UNKNOWN
        // runCatching is inline, so the returns of NETWORK_TYPE_NONE inside it exit
        // resolveNetworkType directly. Any exception thrown inside becomes "unknown".
        return runCatching {
            val network = manager.activeNetwork ?: return NETWORK_TYPE_NONE
            val capabilities = manager.getNetworkCapabilities(network)
                ?: return NETWORK_TYPE_NONE
            // Transports are checked in this order, so a network reporting both Wi-Fi and cellular
            // is labeled wifi. Any other network that has internet capability is labeled "other".
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NETWORK_TYPE_WIFI
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NETWORK_TYPE_CELLULAR
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NETWORK_TYPE_ETHERNET
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> NETWORK_TYPE_OTHER
                else -> NETWORK_TYPE_NONE
            }
        }.getOrDefault(NETWORK_TYPE_UNKNOWN)
    }

    /**
     * API 33 and later use the PackageInfoFlags overload, and any failure returns null instead of
     * throwing.
     */
    private fun Context.readPackageInfo(): PackageInfo? {
        return runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0L),
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, 0)
            }
        }.getOrNull()
    }

    /**
     * From API 28, longVersionCode is read, which also carries the major version bits. Earlier
     * releases only have the int versionCode.
     */
    private fun PackageInfo.readAppBuild(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            longVersionCode.toString()
        } else {
            @Suppress("DEPRECATION")
            versionCode.toString()
        }
    }

    /**
     * LOCAL selects the SharedPreferences file and MEMORY selects the companion map.
     */
    private enum class StorageMode {
        LOCAL,
        MEMORY,
    }

    companion object {
        private const val VERSION_CALL_PHONE = "1.3.2"
        private const val VERSION_GET_LOCATION_INFO = "1.0.0"
        private const val VERSION_GET_APP_CONTEXT = "1.0.0"
        private const val VERSION_STORAGE = "1.3.0"
        private const val METHOD_CALL_PHONE = "callPhone"
        private const val METHOD_GET_LOCATION_INFO = "getLocationInfo"
        private const val METHOD_GET_APP_CONTEXT = "getAppContext"
        private const val METHOD_GET_STORAGE = "getStorage"
        private const val METHOD_SET_STORAGE = "setStorage"
        private const val METHOD_REMOVE_STORAGE = "removeStorage"
        private const val METHOD_CLEAR_STORAGE = "clearStorage"

        private const val KEY_PHONE_NUMBER = "phoneNumber"
        private const val KEY_PHONE = "phone"
        private const val KEY_TEL = "tel"
        private const val KEY_STORAGE_KEY = "key"
        private const val KEY_STORAGE_VALUE = "value"
        private const val KEY_STORAGE_MODE = "mode"

        private const val KEY_NETWORK_TYPE = "networkType"
        private const val KEY_OS = "os"
        private const val KEY_OS_VERSION = "osVersion"
        private const val KEY_DEVICE_BRAND = "deviceBrand"
        private const val KEY_DEVICE_MODEL = "deviceModel"
        private const val KEY_SCREEN_WIDTH = "screenWidth"
        private const val KEY_SCREEN_HEIGHT = "screenHeight"
        private const val KEY_APP_VERSION = "appVersion"
        private const val KEY_APP_BUILD = "appBuild"
        private const val KEY_PACKAGE_NAME = "packageName"

        private const val SCHEME_TEL = "tel"
        /**
         * Upper bound, in milliseconds, that a background caller waits for the main thread to
         * start the dialer.
         */
        private const val MAIN_THREAD_WAIT_TIMEOUT_MS = 2_000L
        /**
         * Returned for every argument validation failure; other errors use whatever default code
         * WebBridgeResult.error applies.
         */
        private const val CODE_INVALID_ARGUMENT = 4001

        private const val MODE_LOCAL = "local"
        private const val MODE_MEMORY = "memory"

        private const val STORAGE_FILE_NAME = "brivelix_web_bridge_storage"

        private const val OS_ANDROID = "Android"

        private const val NETWORK_TYPE_UNKNOWN = "unknown"
        private const val NETWORK_TYPE_NONE = "none"
        private const val NETWORK_TYPE_WIFI = "wifi"
        private const val NETWORK_TYPE_CELLULAR = "cellular"
        private const val NETWORK_TYPE_ETHERNET = "ethernet"
        private const val NETWORK_TYPE_OTHER = "other"

        /**
         * Lives in the companion object, so it is created once when the class loads and is bound
         * to the main looper.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
        private val PHONE_WHITESPACE_REGEX = Regex("\\s+")
        /**
         * Process-wide and shared by every provider instance, and its contents are lost when the
         * process ends. It is a concurrent map because handlers may run on threads other than the
         * main one.
         */
        private val memoryStorage = ConcurrentHashMap<String, String>()
        /**
         * Default mode set for removeStorage and clearStorage when no mode is given.
         */
        private val allStorageModes = setOf(StorageMode.LOCAL, StorageMode.MEMORY)
    }
}
