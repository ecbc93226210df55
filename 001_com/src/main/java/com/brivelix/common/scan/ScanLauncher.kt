/*
 * Opens ScanActivity and stores the caller's callback in ScanCallbackStore. Only the returned id
 * goes into the Intent extra, so the callback never travels in the Intent itself.
 */
package com.brivelix.common.scan

import android.app.Activity
import android.content.Context
import android.content.Intent

object ScanLauncher {

    const val EXTRA_CALLBACK_ID = "com.brivelix.common.scan.extra.CALLBACK_ID"

    fun createIntent(context: Context): Intent {
        return Intent(context, ScanActivity::class.java)
    }

    fun launch(activity: Activity, callback: (ScanResult) -> Unit) {
        val callbackId = ScanCallbackStore.put(callback)
        activity.startActivity(
            createIntent(activity).putExtra(EXTRA_CALLBACK_ID, callbackId)
        )
    }
}
