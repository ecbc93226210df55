package com.brivelix.yuehome.host

import android.app.Activity
import android.view.ViewRootImpl
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowViewRootImpl

// What is in front on the phone: the app's top activity, whose window has the focus (Activity.hasWindowFocus), or
// WeChat while a request of the app waits there; the app's activity behind WeChat stays as it was left (a finished
// page does not bring the one below back) until WeChat answers.

private val focused = WeakHashMap<YueAppDriver, WeakReference<Activity>>()

/** WeChat's screen is in front of the app. */
fun YueAppDriver.wechatInFront(): Boolean = wechat.pending != null

/** Moves the window focus to the activity in front when it has changed. */
fun YueAppDriver.focusTop() {
    val top = activity?.takeUnless { it.isFinishing || it.isDestroyed || wechatInFront() }
    val last = focused[this]?.get()
    if (top === last) return
    last?.takeUnless { it.isDestroyed }?.let { windowFocus(it, false) }
    top?.let { windowFocus(it, true) }
    focused[this] = WeakReference(top)
}

private fun windowFocus(activity: Activity, hasFocus: Boolean) {
    val root = activity.window.decorView.parent as? ViewRootImpl ?: return
    Shadow.extract<ShadowViewRootImpl>(root).callWindowFocusChanged(hasFocus)
}
