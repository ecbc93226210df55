/*
 * Supplies device and app attributes to the tracker from Android system APIs. The device ID comes
 * from the first of several helper classes, found by reflection, that returns a non-blank string;
 * otherwise it falls back to the secure Android ID, and finally to an empty string. Version values
 * are read fresh from Build and from the package's PackageInfo on every call. The install channel
 * is returned exactly as it was passed to the constructor.
 */
package com.brivelix.tracker.runtime

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import com.brivelix.tracker.TrackerDeviceProvider
import java.lang.reflect.Method

internal class AndroidTrackerDeviceProvider(
    private val context: Context,
    private val installChannel: String
) : TrackerDeviceProvider {

    override fun deviceId(): String {
        // A null OAID becomes "" and so counts as blank, which triggers the Android ID lookup; if
        // both lookups fail, the result is "".
        return readOaidOrNull()
            .orEmpty()
            .ifBlank { readAndroidIdOrNull().orEmpty() }
    }

    override fun osVersion(): String = Build.VERSION.RELEASE.orEmpty()

    override fun sdkVersion(): String = Build.VERSION.SDK_INT.toString()

    override fun brand(): String = Build.BRAND.orEmpty()

    override fun appVersionCode(): String {
        val packageInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // longVersionCode exists only from API 28 (P); older releases must use the deprecated int
        // versionCode.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode.toString()
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toString()
        }
    }

    /**
     * The annotation exposes to Java callers the checked NameNotFoundException that getPackageInfo
     * may raise; nothing here catches it.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    override fun appVersionName(): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }

    override fun installChannel(): String = installChannel

    private fun readAndroidIdOrNull(): String? {
        val result: kotlin.Result<String?> = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }
        // A failure is published at WARN only when some writer is selected for that level and TAG.
        result.onFailure { throwable ->
            val level: QuillLevel = QuillLevel.WARN
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, TAG, throwable, "Read AndroidId failed.")
            }
            // This return leaves readAndroidIdOrNull itself from inside the inline lambda, so a
            // failed read yields null.
            return null
        }
        return result.getOrNull()
    }

    private fun readOaidOrNull(): String? {
        val targetClassNames: List<String> = listOf(
            "com.brivelix.kit.device.DeviceUtils",
            "com.brivelix.common.device.DeviceUtils",
            "com.brivelix.wuyouzd.utils.DeviceUtils"
        )
        // Candidates are tried in list order, and the first non-blank String result wins.
        targetClassNames.forEach { className ->
            val result: kotlin.Result<String?> = runCatching {
                val clazz: Class<*> = Class.forName(className)
                // The first public method with either name is chosen; invoke(null) with no
                // arguments works only if it is static and takes no parameters, and otherwise the
                // exception is captured by runCatching.
                val method: Method? = clazz.methods.firstOrNull { function ->
                    function.name == "getAvailableDeviceId" || function.name == "getOAID"
                }
                method?.invoke(null) as? String
            }
            // A missing class or a failed call moves on to the next candidate without logging.
            if (result.isFailure) {
                return@forEach
            }
            val value: String? = result.getOrNull()
            if (!value.isNullOrBlank()) {
                return value
            }
        }
        return null
    }

    private companion object {
        private const val TAG: String = "AndroidTrackerDeviceProvider"
    }
}
