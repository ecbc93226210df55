package com.brivelix.yuehome.host

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.brivelix.aster.runtime.Aster
import com.brivelix.opsrouter.api.OpsRouteRequest
import com.brivelix.opsrouter.api.OpsRouter
import com.brivelix.stubserver.StubServer
import java.io.OutputStream
import java.io.PrintStream
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The start command: the backend stand-in on 127.0.0.1, the app from its launcher under Robolectric, then the steps
 * of -Dsteps ("tap:ID_OR_TEXT;type:ID=TEXT;back;wait:SECONDS;open:/route?k=v or link"), printing the screen after each.
 *   mvn -q -pl 001_com -am test -Dtest=YueAppHost -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="tap:同意;wait:3"
 */
@RunWith(YueProductRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class YueAppHost {
    @Test
    fun run() {
        // What the app and its libraries log is not what a person sees: only the screens are printed.
        val out = System.out
        val err = System.err
        System.setOut(PrintStream(OutputStream.nullOutputStream()))
        System.setErr(PrintStream(OutputStream.nullOutputStream()))
        // An exception the app leaves uncaught, on any of its threads, stops the app as on a phone: the crash SDK hands
        // it on to this handler (with none it ends the process, here the JVM), and it prints as a crash.
        val crashes = ConcurrentLinkedQueue<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, crash -> crashes += crash }
        try {
            YueProcess.newProcess()
            val app = YueAppDriver().launch()
            out.print(app.describe("start"))
            System.getProperty("steps").orEmpty().split(';').map(String::trim).filter(String::isNotEmpty).forEach { step ->
                runCatching { app.step(step) }.onFailure { if (it.fromApp()) crashes += it else out.println("step failed: $step: $it") }
                crashes.poll()?.let { crash ->
                    out.println("crash: the app has stopped: " + crash.stackTraceToString().lines().take(12).joinToString("\n"))
                    crashes.clear()
                    runCatching { app.close() }
                }
                out.print(app.describe(step))
            }
        } finally {
            System.setOut(out)
            System.setErr(err)
        }
    }

    /** Thrown by the app's code (its top frame past the JDK's and Kotlin's), not by a step's or a stand-in's own check. */
    private fun Throwable.fromApp(): Boolean = stackTrace.map { it.className }
        .firstOrNull { frame -> listOf("java.", "jdk.", "sun.", "kotlin.").none(frame::startsWith) }
        ?.let { frame -> !frame.startsWith(YueAppHost::class.java.packageName) && !frame.startsWith("com.brivelix.stub") } == true

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            YueStubBackend.start()
        }
    }
}

/** The backend stand-in for runs and tests; the app's host settings (system properties) point at it. */
object YueStubBackend {
    lateinit var server: StubServer
        private set

    fun start(): StubServer {
        if (!::server.isInitialized) {
            server = StubServer.start(0)
            listOf("yuehome.API_HOST", "yuehome.IOT_HOST", "yuehome.LEGAL_H5_HOST", "yuehome.VENDOR_H5_HOST", "yuehome.TRACKER_HOST")
                .forEach { System.setProperty(it, server.baseUrl()) }
            System.setProperty("yuehome.TRACKER_APP_KEY", "yuehome-android")
            System.setProperty("yuehome.TRACKER_SECRET", "yuehome-tracker-secret")
        }
        return server
    }
}

/** Plays the host's part: starts the activities the app asks for, delivers results, finishes what finishes. */
class YueAppDriver {
    private class Entry(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int) {
        var stopped = false
    }

    private val app = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<Entry>()
    private var toastsSeen = 0
    private val mobiles = linkedSetOf<String>()
    private var anyActivity: Activity? = null
    private var outside: Intent? = null
    private val web = YueHostWeb()

    val activity: Activity? get() = stack.lastOrNull()?.controller?.get()

    fun launch(): YueAppDriver {
        // Android creates the manifest's providers as the process starts (WorkManager's start-up among them).
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
            .providers.forEach { Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it) }
        YueHostDevices.install()
        installWechat()
        start(checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName)), -1)
        settle()
        return this
    }

    fun start(intent: Intent, requestCode: Int = -1) {
        if (wechatTakes(intent)) return
        if (YuePhone.requestPermissions(activity, intent)) return
        // An intent no activity of the app takes (a market link, a file viewer, the installer) would leave the app.
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.let { android.content.ComponentName(it.packageName, it.name) } ?: return run { outside = intent }
        val info = app.packageManager.getActivityInfo(component, 0)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.targetActivity ?: info.name) as Class<out Activity>
        // CLEAR_TASK (with NEW_TASK): the task's activities close before the new one starts.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) close()
        // singleTask, CLEAR_TOP or a singleTop on top: the open instance gets the intent, what is above it closes.
        val open = stack.indexOfLast { it.controller.get().javaClass == type }
        val singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0
        if (open >= 0 && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK ||
                intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 || singleTop && open == stack.lastIndex)
        ) {
            while (stack.lastIndex > open) stack.removeAt(stack.lastIndex).controller.let { runCatching { it.pause().stop() }; it.destroy() }
            // CLEAR_TOP of a standard activity that isn't single-top: Android finishes it too and starts it anew.
            if (info.launchMode == ActivityInfo.LAUNCH_MULTIPLE && !singleTop && intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
                stack.removeAt(open).controller.let { runCatching { it.pause().stop() }; it.destroy() }
            } else {
                val entry = stack[open]
                entry.controller.newIntent(intent)
                if (entry.stopped) entry.controller.restart().resume().also { entry.stopped = false }
                return
            }
        }
        val previous = stack.lastOrNull()
        previous?.takeUnless { it.stopped }?.controller?.pause()
        stack += Entry(Robolectric.buildActivity(type, Intent(intent)).setup().also { anyActivity = it.get() }, intent, requestCode)
        previous?.takeUnless { it.controller.get().isFinishing }?.let { it.controller.stop(); it.stopped = true }
    }

    fun step(step: String) {
        val (verb, arg) = step.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        // A step on the app while WeChat is in front: the person went back to the app, its top activity returns.
        if (verb !in listOf("wechat", "wait") && leaveWechat()) stack.lastOrNull()?.takeIf { it.stopped }?.let { it.controller.restart().resume(); it.stopped = false }
        when (verb) {
            "tap" -> tap(arg)
            "type" -> arg.split('=', limit = 2).let { (id, typed) ->
                // {sms}: the code the server sent to the mobile typed last ({sms:MOBILE} for another), off the phone.
                val text = Regex("\\{sms(?::(\\d+))?}").replace(typed) { code ->
                    checkNotNull(YueStubBackend.server.lastSmsCode(code.groupValues[1].ifEmpty { mobiles.last() })) { "no sms" }
                }
                field(id).takeIf { it.isEnabled }?.setText(text)
                if (text.matches(MOBILE)) mobiles += text
            }
            // The back key, to the top activity's dialog or else to the activity, whatever its kind.
            "back" -> (dialog() ?: activity as Window.Callback?)?.let { window -> listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { window.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) } }
            "wait" -> wait(arg.toDouble())
            "open" -> open(arg)
            "camera" -> showCamera(arg)
            "photo" -> savePhoto(arg)
            "scale" -> stepOnScale(arg)
            "location" -> locate(arg)
            "calendar" -> openCalendar()
            "js" -> web.js(checkNotNull(activity), arg)
            "web" -> web.engine(checkNotNull(activity), arg)
            "wechat" -> wechat(arg)
            "grant", "deny" -> YuePhone.answer(activity, verb == "grant")
            "network" -> YuePhone.network(arg == "on")
            "scroll" -> scrollToEnd(arg)
            "pull" -> pullDown(arg)
            "press" -> longPress(arg)
            "enter" -> keyboardAction(arg)
            "start" -> startActivity(arg)
            "expire" -> YueStubBackend.server.expireTokens(arg == "refresh")
            "restart" -> restart()
            else -> error("unknown step $verb")
        }
        settle()
    }

    fun tap(target: String) {
        // What a step before brings on screen may wait for the server (a slow one on a busy machine).
        settleUntil { runCatching { find(target) }.isSuccess }
        val view = find(target)
        val span = (view as? TextView)?.text.let { it as? Spanned }?.let { text ->
            text.getSpans(0, text.length, ClickableSpan::class.java)
                .firstOrNull { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == target }
        }
        // A disabled view takes the touch and does nothing.
        // A tap's click runs while the view is pressed, as on a phone.
        if (span != null) span.onClick(view) else generateSequence(view) { it.parent as? View }.first { it.isClickable }.takeIf { it.isEnabled }
            ?.run { isPressed = true; performClick(); isPressed = false }
    }

    fun open(link: String) {
        val from = checkNotNull(activity)
        if (link.startsWith("/")) {
            val uri = Uri.parse(link)
            uri.queryParameterNames.fold(Aster.build(checkNotNull(uri.path))) { card, key -> card.putString(key, uri.getQueryParameter(key)) }
                .navigate(from)
        } else {
            checkNotNull(Aster.resolve(OpsRouter::class.java)).dispatch(from, OpsRouteRequest(url = link))
        }
    }

    /** Runs the main looper and lets background work (IO, the server) finish; follows activity starts and finishes. */
    fun settle(rounds: Int = 40) {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            follow()
            Thread.sleep(15)
        }
    }

    /** Settles, without moving the clock, until [done] holds or 15 s have passed. */
    fun settleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) settle(5)
    }

    fun wait(seconds: Double) {
        repeat((seconds * 10).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            follow()
            Thread.sleep(10)
        }
    }

    private fun follow() {
        YueHostDevices.runDownloads()
        // Every start is on the instrumentation's list (latest last); any activity's shadow reads it.
        val shadow = (activity ?: anyActivity)?.let { shadowOf(it) } ?: return
        // A start made as an activity is created (a trampoline's, as /app/web_detail's) is taken before what finishes
        // closes, as on Android: the activity below a trampoline doesn't come back in between.
        do {
            val started = generateSequence { shadow.nextStartedActivityForResult }.toList().asReversed()
            if (started.isNotEmpty()) shadowOf(app).clearNextStartedActivities()
            started.forEach { start(it.intent, it.requestCode) }
        } while (started.isNotEmpty())
        stack.filter { it.controller.get().isFinishing }.forEach { done ->
            val index = stack.indexOf(done)
            stack.removeAt(index)
            val caller = stack.getOrNull(index - 1)?.controller?.get()
            if (done.requestCode >= 0 && caller != null) {
                shadowOf(caller).receiveResult(done.intent, shadowOf(done.controller.get()).resultCode, shadowOf(done.controller.get()).resultIntent)
            }
            runCatching { done.controller.pause().stop() }
            done.controller.destroy()
            if (index == stack.size && !wechatInFront()) stack.lastOrNull()?.takeUnless { it.controller.get().isFinishing }?.let {
                it.controller.restart().resume()
                it.stopped = false
            }
        }
        focusTop()
        drawFrame()
    }

    /** Closes what is still open, as leaving the app would. */
    fun close() {
        stack.asReversed().forEach { entry -> runCatching { entry.controller.pause().stop().destroy() } }
        stack.clear()
        ShadowDialog.getLatestDialog()?.dismiss()
    }

    /** The top activity's own dialog that shows (a dialog of an activity below is behind the top one). */
    fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { dialog ->
        dialog.isShowing && generateSequence(dialog.context) { (it as? android.content.ContextWrapper)?.baseContext }.any { it === activity }
    }

    /** What a finger reaches: a shown dialog of the top activity is modal (its window alone), else the activity's. */
    fun touchable(): View? = dialog()?.window?.decorView ?: activity?.window?.decorView

    fun find(target: String): View {
        // "<target>#<n>": the n-th of the views that match (e.g. the second tile's check box of a picker).
        val nth = Regex("(.+)#(\\d+)").matchEntire(target)
        if (nth != null) {
            val (name, n) = nth.destructured
            return touchable()?.let { root -> views(root).filter { it.isShown && idName(it) == name } }.orEmpty()
                .elementAtOrNull(n.toInt() - 1)?.takeIf { YuePhone.reachable(it) } ?: error("no view '$target' on screen")
        }
        val shown = touchable()?.let { root -> views(root).filter { it.isShown } }.orEmpty()
        return shown.firstOrNull { idName(it) == target && YuePhone.reachable(it) }
            ?: shown.firstOrNull { (it as? TextView)?.text?.toString() == target && YuePhone.reachable(it) }
            ?: shown.firstOrNull { (it as? TextView)?.text?.contains(target) == true && YuePhone.reachable(it) }
            ?: error("no view '$target' on screen")
    }

    /** What a person sees: the activity, a dialog, new toasts, and the visible texts with their id names. */
    fun describe(title: String): String = buildString {
        appendLine("== $title")
        appendLine("activity: ${activity?.javaClass?.simpleName ?: "(none: the app has closed)"}")
        append(wechatScreen())
        dialog()?.window?.decorView?.let { appendLine("dialog:"); appendViews(it) }
        val toasts = shadowOf(app).shownToasts
        toasts.drop(toastsSeen).forEach { appendLine("toast: ${toastText(it)}") }
        toastsSeen = toasts.size
        activity?.window?.decorView?.let { appendLine("screen:"); appendViews(it) }
        append(web.describe(activity))
        append(YueHostDevices.notices())
        YuePhone.permissionDialog(activity)?.let(::appendLine)
        outside?.let { appendLine("outside the app: " + listOfNotNull(it.action, it.dataString, it.type).joinToString(" ")) }
        outside = null
        // The phone's inbox: codes the backend has sent to a mobile typed in and not used yet.
        mobiles.forEach { mobile -> YueStubBackend.server.lastSmsCode(mobile)?.let { appendLine("sms to $mobile: $it") } }
    }

    private fun StringBuilder.appendViews(root: View) {
        views(root).filter { it.isShown && it.getGlobalVisibleRect(Rect()) }.forEach { view ->
            val text = (view as? TextView)?.let { (it.text?.takeIf(CharSequence::isNotBlank) ?: (it as? EditText)?.hint)?.toString() }
            val id = idName(view)
            val art = (view as? ImageView)?.takeIf { id != null }?.artText()
            if (text != null || art != null || (id != null && view.isClickable)) {
                val selected = "(selected)".takeIf { view.isClickable && view.isSelected }
                // A switch or check box shows whether it is on.
                val checked = (view as? CompoundButton)?.let { if (it.isChecked) "(on)" else "(off)" }
                appendLine("  " + listOfNotNull(id?.let { "[$it]" }, text?.replace('\n', ' '), art, selected, checked).joinToString(" "))
            }
        }
    }

    private fun toastText(toast: Toast): String =
        toast.view?.let { v -> views(v).mapNotNull { (it as? TextView)?.text?.toString() }.joinToString(" ") }
            ?: ShadowToast.getTextOfLatestToast().orEmpty()

    internal fun views(root: View): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    internal fun idName(view: View): String? =
        view.id.takeIf { it ushr 24 in 1..0x7f }?.let { runCatching { view.resources.getResourceEntryName(it) }.getOrNull() }

    private companion object {
        val MOBILE = Regex("1\\d{10}")
    }
}
