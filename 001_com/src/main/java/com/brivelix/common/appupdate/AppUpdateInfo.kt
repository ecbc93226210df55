/*
 * Describes one update-check result and uses its upgrade type to decide whether an update prompt
 * appears and whether its dialog may be dismissed.
 */
package com.brivelix.common.appupdate

data class AppUpdateInfo(
    val latestVersionCode: Long? = null,
    val latestVersionName: String = "",
    val title: String = "",
    val content: String = "",
    val packageName: String = "",
    val packageSize: String = "",
    val updateUrl: String = "",
    val priorityAppStore: Boolean = false,
    val upgradeType: AppUpgradeType = AppUpgradeType.NONE,
    val closeable: Boolean? = null,
    val minSuggestedVersionCode: Long? = null,
    val minSupportedVersionCode: Long? = null,
) {
    fun shouldShowUpdate(): Boolean {
        return upgradeType != AppUpgradeType.NONE
    }

    /**
     * The settings scene is always closeable. Otherwise a forced update is never closeable, and an
     * optional one uses closeable, with null treated as true.
     */
    fun isDialogCloseable(scene: AppUpdateScene): Boolean {
        if (scene == AppUpdateScene.SETTING) {
            return true
        }

        return when (upgradeType) {
            AppUpgradeType.NONE -> true
            AppUpgradeType.FORCE -> false
            AppUpgradeType.OPTIONAL -> closeable ?: true
        }
    }
}
