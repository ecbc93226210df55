/*
 * Holds the JSON reply of an app update check, mapped field by field through Gson names, and turns
 * it into an AppUpdateInfo. Every field is nullable, so the conversion supplies defaults. The
 * upgrade type comes from the reply's own string when AppUpgradeType.parse accepts it; otherwise
 * it is derived from the new-version and force flags.
 */
package com.brivelix.common.model.transmit.resp

import com.brivelix.common.appupdate.AppUpdateInfo
import com.brivelix.common.appupdate.AppUpgradeType
import com.google.gson.annotations.SerializedName

data class AppUpdateCheckResp(
    @SerializedName("latestVersionCode")
    val latestVersionCode: Long? = null,
    @SerializedName("latestVersionName")
    val latestVersionName: String? = null,
    @SerializedName("hadNewVersion")
    val hadNewVersion: Boolean? = null,
    @SerializedName("newVersionTitle")
    val newVersionTitle: String? = null,
    @SerializedName("newVersionInfo")
    val newVersionInfo: String? = null,
    @SerializedName("packageName")
    val packageName: String? = null,
    @SerializedName("packageSize")
    val packageSize: String? = null,
    @SerializedName("newVersionUrl")
    val newVersionUrl: String? = null,
    @SerializedName("forceUpdate")
    val forceUpdate: Boolean? = null,
    @SerializedName("isPriorityAppStore")
    val isPriorityAppStore: Boolean? = null,
    @SerializedName("upgradeType")
    val upgradeType: String? = null,
    @SerializedName("closeable")
    val closeable: Boolean? = null,
    @SerializedName("minSuggestedVersionCode")
    val minSuggestedVersionCode: Long? = null,
    @SerializedName("minSupportedVersionCode")
    val minSupportedVersionCode: Long? = null,
) {
    fun toAppUpdateInfo(): AppUpdateInfo {
        // The when block runs only if parse returns null. For example, with no upgradeType,
        // hadNewVersion true and forceUpdate null, the result is OPTIONAL. With hadNewVersion
        // null, the result is NONE even if forceUpdate is true.
        val parsedUpgradeType = AppUpgradeType.parse(upgradeType) ?: when {
            hadNewVersion != true -> AppUpgradeType.NONE
            forceUpdate == true -> AppUpgradeType.FORCE
            else -> AppUpgradeType.OPTIONAL
        }

        // Null strings become empty, and all strings are trimmed. priorityAppStore is true only
        // for an explicit true. closeable and the version codes stay nullable.
        return AppUpdateInfo(
            latestVersionCode = latestVersionCode,
            latestVersionName = latestVersionName.orEmpty().trim(),
            title = newVersionTitle.orEmpty().trim(),
            content = newVersionInfo.orEmpty().trim(),
            packageName = packageName.orEmpty().trim(),
            packageSize = packageSize.orEmpty().trim(),
            updateUrl = newVersionUrl.orEmpty().trim(),
            priorityAppStore = isPriorityAppStore == true,
            upgradeType = parsedUpgradeType,
            closeable = closeable,
            minSuggestedVersionCode = minSuggestedVersionCode,
            minSupportedVersionCode = minSupportedVersionCode,
        )
    }
}
