package com.brivelix.kit.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * 记录存活的 Activity（按创建和最近一次 resume 排序），[topActivity] 为其中最靠前且未结束的一个。
 */
object ActivityLifecycleTracker {

    private val activities = ArrayList<WeakReference<Activity>>()

    @Volatile
    private var installed = false

    val topActivity: Activity?
        get() = synchronized(activities) {
            activities.asReversed().firstNotNullOfOrNull { reference ->
                reference.get()?.takeUnless { it.isFinishing || it.isDestroyed }
            }
        }

    fun install(application: Application) {
        synchronized(this) {
            if (installed) return
            installed = true
        }
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = moveToTop(activity)
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityResumed(activity: Activity) = moveToTop(activity)
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = remove(activity)
        })
    }

    private fun moveToTop(activity: Activity) {
        synchronized(activities) {
            remove(activity)
            activities.add(WeakReference(activity))
        }
    }

    private fun remove(activity: Activity) {
        synchronized(activities) {
            activities.removeAll { it.get().let { tracked -> tracked == null || tracked === activity } }
        }
    }
}
