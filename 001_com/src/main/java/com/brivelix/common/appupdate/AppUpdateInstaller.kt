/*
 * Wraps the platform steps for installing a downloaded APK. A caller checks
 * canRequestPackageInstalls, sends the user to unknownSourceSettingsIntent when it is false, and
 * then calls install, which opens the system installer through a content URI.
 */
package com.brivelix.common.appupdate

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File

object AppUpdateInstaller {
    private const val APK_MIME_TYPE = "application/vnd.android.package-archive"

    fun canRequestPackageInstalls(context: Context): Boolean {
        // Below API 26 there is no per-app install permission, so this returns true without asking
        // the package manager.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            context.packageManager.canRequestPackageInstalls()
    }

    fun unknownSourceSettingsIntent(context: Context): Intent {
        val packageUri = Uri.parse("package:${context.packageName}")
        return Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri)
    }

    fun install(context: Context, apkFile: File) {
        // getUriForFile throws unless a FileProvider declared with this authority covers the
        // file's directory.
        val apkUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.app-update-file-provider",
            apkFile,
        )
        val installIntent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(apkUri, APK_MIME_TYPE)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        installIntent.clipData = ClipData.newRawUri("app-update-apk", apkUri)
        // A context that is not an Activity needs the new-task flag to start an activity.
        if (context !is Activity) {
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(installIntent)
    }
}
