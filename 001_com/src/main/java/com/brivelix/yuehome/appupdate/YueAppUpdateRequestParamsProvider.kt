/*
 * Builds the app-update request parameters from device and package facts on each currentParams
 * call, with nothing cached. The Android ID, package info and user-agent lookups run inside
 * runCatching and fall back to empty text or null. The OAID reader is injectable, and by default
 * it is found by reflection and yields null when unavailable.
 */
package com.brivelix.yuehome.appupdate

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.provider.Settings
import android.webkit.WebSettings
import com.brivelix.common.appupdate.AppUpdateRequestParams
import com.brivelix.common.appupdate.AppUpdateRequestParamsProvider
import java.security.MessageDigest

class YueAppUpdateRequestParamsProvider(
    context: Context,
    private val oaidReader: (Context) -> String? = Companion::readUmengOaid
) : AppUpdateRequestParamsProvider {
    /**
     * Holding the application context keeps the provider from retaining an Activity that was
     * passed in.
     */
    private val applicationContext = context.applicationContext

    override fun currentParams(): AppUpdateRequestParams {
        val androidId = readAndroidId()
        // Null, empty or whitespace-only values all become null; for example, " " trims to blank,
        // so the eighth argument falls back to the Android ID.
        val oaid = oaidReader(applicationContext).orEmpty().trim().ifBlank { null }
        // The arguments are positional, so their order must match the AppUpdateRequestParams
        // constructor.
        return AppUpdateRequestParams(
            androidId,
            PLATFORM_ANDROID,
            Build.VERSION.RELEASE.orEmpty(),
            "official",
            Build.MANUFACTURER.orEmpty(),
            Build.MODEL.orEmpty(),
            oaid,
            oaid ?: androidId,
            "com.wh.dahong",
            "7",
            "1.4.1",
            "202610081530",
            readPackageSignatureMd5(),
            Build.SUPPORTED_ABIS.toList(),
            readUserAgent()
        )
    }

    /**
     * Returns empty text rather than null when the lookup throws or finds nothing.
     */
    private fun readAndroidId(): String {
        return runCatching {
            Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull().orEmpty()
    }

    /**
     * Hashes the first signer's certificate bytes into lowercase hex, 32 characters for MD5, and
     * returns null when package info or a signer is unavailable.
     */
    private fun readPackageSignatureMd5(): String? {
        val packageInfo = runCatching { packageInfoWithSignatures() }.getOrNull() ?: return null
        val signature = currentSignatures(packageInfo).firstOrNull() ?: return null
        return MessageDigest.getInstance(DIGEST_MD5)
            .digest(signature.toByteArray())
            .joinToString(separator = "") { byte -> "%02x".format(byte) }
    }

    private fun packageInfoWithSignatures(): PackageInfo {
        // On API 28 and later it requests signing certificates, matching the branch in
        // currentSignatures.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES
        } else {
            @Suppress("DEPRECATION")
            PackageManager.GET_SIGNATURES
        }
        val packageManager = applicationContext.packageManager
        val packageName = applicationContext.packageName
        // On API 33 and later the flags go through the PackageInfoFlags overload, widened to Long.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, flags)
        }
    }

    /**
     * A missing signer source gives an empty array, which makes the caller return null.
     */
    private fun currentSignatures(packageInfo: PackageInfo): Array<Signature> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.signingInfo?.apkContentsSigners ?: emptyArray()
        } else {
            @Suppress("DEPRECATION")
            packageInfo.signatures ?: emptyArray()
        }
    }

    /**
     * If WebView cannot supply a default user agent, the http.agent system property is used, or
     * empty text when that is unset.
     */
    private fun readUserAgent(): String {
        return runCatching {
            WebSettings.getDefaultUserAgent(applicationContext)
        }.getOrElse {
            System.getProperty(HTTP_AGENT_PROPERTY).orEmpty()
        }
    }

    private companion object {
        const val DIGEST_MD5 = "MD5"
        const val HTTP_AGENT_PROPERTY = "http.agent"
        const val PLATFORM_ANDROID = "ANDROID"
        const val UMENG_DEVICE_CONFIG_CLASS = "com.umeng.commonsdk.statistics.common.DeviceConfig"
        const val UMENG_GET_OAID_METHOD = "getOaid"

        /**
         * Returns null when the class or method is missing, when invocation fails, or when the
         * result is not a String.
         */
        fun readUmengOaid(context: Context): String? {
            return runCatching {
                val deviceConfigClass = Class.forName(UMENG_DEVICE_CONFIG_CLASS)
                deviceConfigClass.getMethod(UMENG_GET_OAID_METHOD, Context::class.java)
                    .invoke(null, context) as? String
            }.getOrNull()
        }
    }
}
