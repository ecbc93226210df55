package com.brivelix.yuehome.host

import android.app.Activity
import android.view.ViewRootImpl
import com.brivelix.stubwechat.StandInWechat
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowViewRootImpl

// What is in front on the phone: the app's top activity, whose window has the focus (Activity.hasWindowFocus), or
// WeChat while a request of the app waits there; the app's activity behind WeChat stays as it was left (a finished
// page does not bring the one below back) until WeChat answers or the person goes back to the app.

private val focused = WeakHashMap<YueAppDriver, WeakReference<Activity>>()
private val leftWechat = WeakHashMap<YueAppDriver, StandInWechat.Request>()

/** WeChat's screen is in front of the app. */
fun YueAppDriver.wechatInFront(): Boolean = wechat.pending.let { it != null && it !== leftWechat[this] }

/** The person goes back to the app from WeChat's screen without answering there; true if WeChat was in front. */
fun YueAppDriver.leaveWechat(): Boolean = wechatInFront().also { leftWechat[this] = wechat.pending }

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
