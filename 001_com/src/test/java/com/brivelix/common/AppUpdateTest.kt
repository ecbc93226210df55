/*
 * Covers the app update flow against CommonTestBackend. check installs the app's request-params
 * provider and runs AppUpdateManager.check for a scene, which returns the server's answer and also
 * publishes it as latestUpdateInfo. The first test takes that answer through
 * AppUpdateDialogFragment, where the confirm button downloads the APK into the cache and starts an
 * install intent that points at a content URI. The other tests check, per scene, whether the
 * dialog may be closed and whether it shows again after a dismissal.
 */
package com.brivelix.common

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brivelix.common.appupdate.AppUpdateDialogFragment
import com.brivelix.common.appupdate.AppUpdateInfo
import com.brivelix.common.appupdate.AppUpdateManager
import com.brivelix.common.appupdate.AppUpdateScene
import com.brivelix.common.appupdate.AppUpgradeType
import com.brivelix.yuehome.appupdate.YueAppUpdateRequestParamsProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Update check, dialog, APK download and install; the version rules the check rests on. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    private val backend = CommonTestBackend.apply { install() }

    /** The check with the params the app sends (its own provider: com.wh.dahong, version 7). */
    private fun check(scene: AppUpdateScene = AppUpdateScene.SETTING): AppUpdateInfo {
        // Installed before every check, so no check in this class runs without the app's params.
        AppUpdateManager.installRequestParamsProvider(YueAppUpdateRequestParamsProvider(backend.app))
        return runBlocking { AppUpdateManager.check(scene) }
    }

    @Test
    fun checkShowsTheDialogThenDownloadsAndInstallsTheApk() {
        val info = check()
        assertEquals(AppUpgradeType.OPTIONAL, info.upgradeType)
        assertEquals(info, AppUpdateManager.latestUpdateInfo.value)

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Marks the app as allowed to request package installs before the dialog is shown.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        AppUpdateDialogFragment.show(activity.supportFragmentManager, info, AppUpdateScene.SETTING)
        val dialog = awaitOnMain { ShadowDialog.getLatestDialog() }
        assertEquals("悦家 1.5.0", dialog.findViewById<TextView>(R.id.commonAppUpdateTitle).text.toString())
        assertEquals("版本 1.5.0", dialog.findViewById<TextView>(R.id.commonAppUpdateVersion).text.toString())

        dialog.findViewById<Button>(R.id.commonAppUpdateConfirm).performClick()
        // The confirm click starts the download; the install intent only appears on the activity's
        // started queue later, so it is waited for.
        val install = awaitOnMain { shadowOf(activity).nextStartedActivity }

        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK reaches the installer as a content URI under the authority formed from the
        // package name plus ".app-update-file-provider", not as a file path.
        assertEquals("${activity.packageName}.app-update-file-provider", install.data!!.authority)
        val apk = File(activity.cacheDir, "download/update_tmp.apk")
        assertEquals(backend.server.baseUrl() + "/download/yuehome-1.5.0.apk", info.updateUrl)
        // Once the install has started, the file at cache/download/update_tmp.apk must hold at
        // least 262,144 bytes (256 KiB).
        assertTrue(apk.length() >= 262_144)
    }

    @Test
    fun aForcedUpdateClosesOnlyInSettings() {
        val forced = AppUpdateInfo(latestVersionCode = 8, upgradeType = AppUpgradeType.FORCE, closeable = true)
        // A forced update cannot be closed at splash even with closeable set to true, but in
        // settings it can.
        assertFalse(forced.isDialogCloseable(AppUpdateScene.SPLASH))
        assertTrue(forced.isDialogCloseable(AppUpdateScene.SETTING))
    }

    @Test
    fun aDismissedOptionalUpdateStaysHiddenForTheDayExceptInSettings() {
        val info = check(AppUpdateScene.SPLASH)
        // An optional update that has not been dismissed is shown at splash.
        assertTrue(AppUpdateManager.shouldPresent(backend.app, info, AppUpdateScene.SPLASH))

        // After a dismissal the same info is hidden at splash but still shown in settings.
        AppUpdateManager.markOptionalDismissed(backend.app, info)

        assertFalse(AppUpdateManager.shouldPresent(backend.app, info, AppUpdateScene.SPLASH))
        assertTrue(AppUpdateManager.shouldPresent(backend.app, info, AppUpdateScene.SETTING))
    }
}
