package com.brivelix.yuehome.host

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.brivelix.stubkeystore.HostAndroidKeyStore
import com.google.android.material.appbar.AppBarLayout
import java.util.WeakHashMap
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The phone around the app, for the start command and the tests: the device it starts on (the mobile network with
 * internet, the key store), the system's permission dialog, and what a person's finger and keyboard do.
 */
object YuePhone {
    /**
     * Requests the app made that the system shows over their activity (the permission dialog, the settings page that
     * lets the app install apps), until a person answers.
     */
    private val permissionDialogs = WeakHashMap<Activity, Intent>()

    /** The phone's ANDROID_ID (Settings.Secure), as every phone has one. */
    const val ANDROID_ID = "5f1c2a9e7b3d4e60"

    /** A new phone, before the app's first process: on the mobile network with internet, an empty key store, its ANDROID_ID. */
    fun start() {
        HostAndroidKeyStore.install()
        network(true)
        // Settings are the system's, not the app's: no resolver of the app is needed (nor created) to set them.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, ANDROID_ID)
    }

    /** The mobile network gains or loses internet (INTERNET, VALIDATED); the app's network callbacks hear it. */
    fun network(on: Boolean) {
        // The shadow keeps the device's networks for every ConnectivityManager, also before the app's process starts.
        val manager = Shadow.newInstanceOf(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        if (on) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /**
     * Takes the system's permission request that [activity] started (Activity.requestPermissions), or the settings
     * page where a person lets the app install apps: it waits for a person; permissions granted before are answered
     * at once, as Android does. False for any other intent.
     */
    fun requestPermissions(activity: Activity?, intent: Intent): Boolean {
        if (intent.action !in listOf(PackageManager.ACTION_REQUEST_PERMISSIONS, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES) ||
            activity == null
        ) return false
        permissionDialogs[activity] = intent
        if (intent.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES) return true
        if (names(intent).all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) answer(activity, true)
        return true
    }

    /** A person answers the permission dialog over [activity]: the app gets onRequestPermissionsResult. */
    fun answer(activity: Activity?, grant: Boolean) {
        val intent = checkNotNull(permissionDialogs.remove(activity)) { "no permission dialog" }
        if (intent.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES) {
            // The switch is set, and the person goes back: the settings page gives no result.
            shadowOf(activity!!.packageManager).setCanRequestPackageInstalls(grant)
            shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null)
            return
        }
        val names = names(intent)
        val app = shadowOf(activity!!.application)
        if (grant) app.grantPermissions(*names) else app.denyPermissions(*names)
        val results = IntArray(names.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(activity).receiveResult(
            intent,
            Activity.RESULT_OK,
            Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results),
        )
    }

    /** The permission dialog over [activity] as a person sees it. */
    fun permissionDialog(activity: Activity?): String? = permissionDialogs[activity]?.let {
        if (it.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES) return "settings: allow installing apps from this app? (grant / deny)"
        "permission dialog: allow ${names(it).joinToString { name -> name.substringAfterLast('.') }}? (grant / deny)"
    }

    private fun names(intent: Intent): Array<String> =
        intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES) ?: emptyArray()

    /**
     * Whether a person sees [view]: shown and inside the window (a list or a page scrolls it in, as a finger would; a
     * collapsing header collapses for what is below it, or expands for what of it is above); a view with no size yet
     * (a page before its content) where its parent is.
     */
    fun reachable(view: View): Boolean {
        if (!view.isShown) return false
        if (view.width == 0 || view.height == 0) return (view.parent as? View)?.let(::reachable) ?: true
        if (view.getGlobalVisibleRect(Rect())) return true
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        generateSequence(view.parent) { it.parent }.filterIsInstance<AppBarLayout>().firstOrNull()
            ?.setExpanded(IntArray(2).also(view::getLocationInWindow)[1] < 0, false)
        if (view.rootView.isLayoutRequested) shadowOf(Looper.getMainLooper()).idle()
        return view.getGlobalVisibleRect(Rect())
    }
}

/** A field a person types into: by its id name, its label (a text labelFor it), its hint or its current text. */
fun YueAppDriver.field(target: String): EditText {
    val root = touchable() ?: error("no screen")
    val fields = views(root).filterIsInstance<EditText>()
    return fields.firstOrNull { idName(it) == target && YuePhone.reachable(it) }
        ?: fields.firstOrNull { field ->
            views(root).any { it is TextView && it.labelFor == field.id && it.text.toString() == target } && YuePhone.reachable(field)
        }
        ?: fields.firstOrNull { it.hint?.toString() == target && YuePhone.reachable(it) }
        ?: fields.firstOrNull { it.text?.toString() == target && YuePhone.reachable(it) }
        ?: error("no field '$target' on screen")
}

/** Starts an activity of the app by its class, as its callers do by explicit intent (the simple name will do). */
fun YueAppDriver.startActivity(name: String) {
    val app = RuntimeEnvironment.getApplication()
    val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities.orEmpty()
    val info = activities.firstOrNull { it.name == name || it.name.endsWith(".$name") } ?: error("no activity $name")
    checkNotNull(activity).startActivity(Intent().setClassName(app, info.name))
}

/** A new process of the same install: the open activities go, the app starts anew from its launcher. */
fun YueAppDriver.restart() {
    close()
    YueProcess.newProcess()
    launch()
}

/** A long press on the view, or the nearest one holding it that takes long presses. */
fun YueAppDriver.longPress(target: String) {
    val view = generateSequence(find(target)) { it.parent as? View }.first { it.isLongClickable }
    if (view.isEnabled) view.performLongClick()
}

/** The keyboard's action key on a field (search, done… as the field asks; done when it asks none). */
fun YueAppDriver.keyboardAction(target: String) {
    val field = field(target)
    val action = (field.imeOptions and EditorInfo.IME_MASK_ACTION).takeIf { it > EditorInfo.IME_ACTION_NONE }
    field.onEditorAction(action ?: EditorInfo.IME_ACTION_DONE)
}

/**
 * A finger swipes up on the list (the target, or the scrolling view in or around it) until its end, and once more
 * there: paging loads what follows, and a refresh layout's footer is pulled (load more).
 */
fun YueAppDriver.scrollToEnd(target: String) {
    val view = find(target)
    val list = (views(view) + generateSequence(view.parent as? View) { it.parent as? View })
        .firstOrNull { it.canScrollVertically(1) || it.canScrollVertically(-1) } ?: view
    val at = IntArray(2).also(list::getLocationInWindow)
    var swipes = 0
    do {
        val more = list.canScrollVertically(1)
        swipe(at[0] + list.width / 2f, at[1] + list.height * 0.8f, -600f)
        wait(0.5)
    } while (more && swipes++ < 100)
}

/** A finger pulls down from the top of the target (a list, a page) and lets go, as pull to refresh wants. */
fun YueAppDriver.pullDown(target: String) {
    val view = find(target)
    val at = IntArray(2).also(view::getLocationInWindow)
    swipe(at[0] + view.width / 2f, at[1] + 10f, 600f)
    wait(1.0)
}

/** Per view, how many of the animations set on it drawing has started, and whether the last one's end was told. */
private val drawnAnimations = WeakHashMap<View, Pair<Int, Boolean>>()

/**
 * What drawing a frame does for the view animations of the top activity's window and its dialog: Robolectric runs
 * an animation on the clock but draws nothing, so its view hears onAnimationStart (its first frame) and
 * onAnimationEnd (the frame after its end) here; SwipeRefreshLayout calls its refresh listener there.
 */
fun YueAppDriver.drawFrame() {
    val roots = listOfNotNull(activity?.window?.decorView, dialog()?.window?.decorView)
    roots.flatMap { views(it).toList() }.forEach { view ->
        val animations = shadowOf(view).animations
        val (started, ended) = drawnAnimations[view] ?: (0 to true)
        val call = when {
            animations.size > started -> "onAnimationStart".also { drawnAnimations[view] = animations.size to false }
            !ended && animations.last().hasEnded() -> "onAnimationEnd".also { drawnAnimations[view] = started to true }
            else -> return@forEach
        }
        View::class.java.getDeclaredMethod(call).apply { isAccessible = true }.invoke(view)
    }
}

/** A finger on the top activity's window: down at (x, y), moving by dy, up. */
private fun YueAppDriver.swipe(x: Float, y: Float, dy: Float) {
    val activity = checkNotNull(activity)
    val start = SystemClock.uptimeMillis()
    val points = listOf(MotionEvent.ACTION_DOWN to 0f) + (1..10).map { MotionEvent.ACTION_MOVE to dy * it / 10 } + (MotionEvent.ACTION_UP to dy)
    points.forEachIndexed { i, (action, moved) ->
        val event = MotionEvent.obtain(start, start + i * 16L, action, x, y + moved, 0)
        activity.dispatchTouchEvent(event)
        event.recycle()
    }
}
