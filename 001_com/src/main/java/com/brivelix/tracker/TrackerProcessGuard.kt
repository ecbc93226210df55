/*
 * Works out which process the code runs in. The process whose name equals the package name counts
 * as the main process.
 */
package com.brivelix.tracker

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build

object TrackerProcessGuard {

    fun isMainProcess(context: Context): Boolean {
        // A null name never equals the package name, so an unknown process counts as not main.
        return currentProcessName(context) == context.packageName
    }

    fun currentProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        // Before API 28, look up this pid among the running app processes.
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        val pid = android.os.Process.myPid()
        // runningAppProcesses may be null, and a pid that isn't listed also yields null.
        return manager.runningAppProcesses
            ?.firstOrNull { it.pid == pid }
            ?.processName
    }
}
