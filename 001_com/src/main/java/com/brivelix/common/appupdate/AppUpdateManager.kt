/*
 * Singleton holding the app's update state. installRequestParamsProvider must run before check,
 * which fetches an AppUpdateInfo through the repository, remembers the request channel and
 * publishes the result on latestUpdateInfo. shouldPresent and markOptionalDismissed gate optional
 * prompts through a per-version, per-day record kept in private shared preferences. marketRoute
 * turns the remembered channel into a store deep link.
 */
package com.brivelix.common.appupdate

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.brivelix.common.repository.AppUpdateRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object AppUpdateManager {
    private const val DATE_PATTERN = "yyyy-MM-dd"
    private const val OPTIONAL_DISMISSED_PREFIX = "optional_dismissed_date_"
    private const val PREFERENCES_NAME = "common_app_update"
    private const val UNKNOWN_VERSION = "unknown"

    private val repository = AppUpdateRepository()
    private val mutableLatestUpdateInfo = MutableStateFlow<AppUpdateInfo?>(null)

    /**
     * Volatile so that a value written on one thread is visible to check or marketRoute on
     * another.
     */
    @Volatile
    private var requestParamsProvider: AppUpdateRequestParamsProvider? = null

    @Volatile
    private var requestChannel: String = ""

    val latestUpdateInfo: StateFlow<AppUpdateInfo?> = mutableLatestUpdateInfo.asStateFlow()

    fun installRequestParamsProvider(provider: AppUpdateRequestParamsProvider) {
        requestParamsProvider = provider
    }

    /**
     * Throws IllegalStateException when no provider is installed or the provider returns null. The
     * channel is stored before the repository call, so marketRoute uses it even if that call
     * fails.
     */
    suspend fun check(scene: AppUpdateScene): AppUpdateInfo {
        val params = requestParamsProvider
            ?.currentParams()
            ?: throw IllegalStateException("App update request params provider is not installed.")
        requestChannel = params.channel
        val updateInfo = repository.checkUpdate(scene, params)
        mutableLatestUpdateInfo.value = updateInfo
        return updateInfo
    }

    fun shouldPresent(context: Context, updateInfo: AppUpdateInfo, scene: AppUpdateScene): Boolean {
        if (!updateInfo.shouldShowUpdate()) {
            return false
        }
        // Settings and non-optional updates skip the daily dismissal check; only an optional
        // update outside settings looks at the stored date.
        if (scene == AppUpdateScene.SETTING || updateInfo.upgradeType != AppUpgradeType.OPTIONAL) {
            return true
        }
        return !AppUpdateDismissalPolicy.isDismissed(
            preferences = preferences(context),
            updateInfo = updateInfo,
            date = today(),
        )
    }

    fun markOptionalDismissed(context: Context, updateInfo: AppUpdateInfo) {
        AppUpdateDismissalPolicy.markDismissed(
            preferences = preferences(context),
            updateInfo = updateInfo,
            date = today(),
        )
    }

    /**
     * Matching lowercases the channel with the root locale, so upper-case channel values pick the
     * same route. An empty or unlisted channel falls back to the generic market URI.
     */
    internal fun marketRoute(packageName: String, channel: String = requestChannel): String {
        return when (channel.lowercase(Locale.ROOT)) {
            "huawei" -> "appmarket://details?id=$packageName"
            "oppo" -> "market://details?id=$packageName&caller=$packageName"
            "vivo" -> "market://details?id=$packageName&th_name=self_update"
            "samsung" -> "mstore://details?package_name=$packageName&source_apkname=$packageName"
            else -> "market://details?id=$packageName"
        }
    }

    private fun preferences(context: Context): SharedPreferences {
        return context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    private fun today(): String {
        // A formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe. The yyyy-MM-dd text is equal for any two times on the same calendar day.
        return SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(Date())
    }

    // An optional update dismissed on a given date stays hidden for the rest of that date.
    internal object AppUpdateDismissalPolicy {
        fun isDismissed(
            preferences: SharedPreferences,
            updateInfo: AppUpdateInfo,
            date: String,
        ): Boolean {
            if (updateInfo.upgradeType != AppUpgradeType.OPTIONAL) {
                return false
            }
            // Returns true only when the saved string equals the given date exactly; a missing key
            // or an earlier date gives false.
            return preferences.getString(dismissKey(updateInfo), null) == date
        }

        fun markDismissed(
            preferences: SharedPreferences,
            updateInfo: AppUpdateInfo,
            date: String,
        ) {
            if (updateInfo.upgradeType != AppUpgradeType.OPTIONAL) {
                return
            }
            preferences.edit {
                putString(dismissKey(updateInfo), date)
            }
        }

        private fun dismissKey(updateInfo: AppUpdateInfo): String {
            // A null version code maps to the unknown suffix, so all updates without a code share
            // one record. For example, code 42 yields the key optional_dismissed_date_42.
            val versionCode = updateInfo.latestVersionCode?.toString()?.takeIf { it.isNotBlank() }
                ?: UNKNOWN_VERSION
            return OPTIONAL_DISMISSED_PREFIX + versionCode
        }
    }
}
