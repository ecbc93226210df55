/*
 * Remembers the latest resumed FragmentActivity as a popup host once install registers it for
 * lifecycle events, and forgets it when that same activity stops or is destroyed.
 */
package com.brivelix.popup.impl.live.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

internal class LivePopupHostActivityTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Held weakly so the tracker does not keep the activity alive.
     */
    private var resumedActivityRef: WeakReference<FragmentActivity>? = null

    fun install(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Returns null if nothing is tracked, the activity was garbage-collected, or it is finishing
     * or destroyed.
     */
    fun currentFragmentActivity(): FragmentActivity? =
        resumedActivityRef?.get()?.takeUnless { it.isFinishing || it.isDestroyed }

    override fun onActivityResumed(activity: Activity) {
        if (activity is FragmentActivity) {
            resumedActivityRef = WeakReference(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The identity check keeps a newer resumed activity when an older one stops.
        if (resumedActivityRef?.get() === activity) {
            resumedActivityRef = null
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (resumedActivityRef?.get() === activity) {
            resumedActivityRef = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
