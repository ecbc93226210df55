package com.brivelix.aster.runtime

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResultLauncher

/** A navigation request to a registered route; extras and flags go into the Intent as given. */
class Postcard internal constructor(private val path: String) {
    private val extras = Bundle()
    private var flags = 0

    fun putString(key: String, value: String?): Postcard = apply { extras.putString(key, value) }

    fun putLong(key: String, value: Long): Postcard = apply { extras.putLong(key, value) }

    fun putBoolean(key: String, value: Boolean): Postcard = apply { extras.putBoolean(key, value) }

    fun putParcelable(key: String, value: Parcelable?): Postcard = apply { extras.putParcelable(key, value) }

    fun addFlags(flags: Int): Postcard = apply { this.flags = this.flags or flags }

    /** Starts the route's activity; false when no route has this path. */
    fun navigate(context: Context): Boolean {
        val intent = createIntent(context) ?: return false
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }

    /** Starts the route's activity through [launcher]; false when no route has this path. */
    fun launch(activity: Activity, launcher: ActivityResultLauncher<Intent>): Boolean {
        val intent = createIntent(activity) ?: return false
        launcher.launch(intent)
        return true
    }

    private fun createIntent(context: Context): Intent? {
        val target = Aster.requireState().routeRegistry.find(path) ?: return null
        return Intent(context, target).putExtras(extras).addFlags(flags)
    }
}
