/*
 * Drives a live-stream popup from data load to dialog: a summary is loaded off the main thread,
 * checked against several gates, and then handed to the popup scheduler as a LIVING request. The
 * scheduler calls back through the inner LivingShower to attach a dialog fragment to the current
 * host activity, and the dialog's callbacks end the presentation. Each step pushes a
 * LivePopupOutcome into a shared flow. The scope's work and the shower callbacks run on the main
 * thread, where all the mutable fields are read and written. initialize must run before
 * requestEntrance does anything.
 */
package com.brivelix.popup.impl.capability

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.brivelix.aster.runtime.Aster
import com.brivelix.home.api.HomeHostEventCallback
import com.brivelix.popup.api.LivePopupCapability
import com.brivelix.popup.api.LivePopupOutcome
import com.brivelix.popup.api.LivePopupSkipReason
import com.brivelix.popup.api.PopupDismissReason
import com.brivelix.popup.api.PopupSchedulerCapability
import com.brivelix.popup.api.PopupType
import com.brivelix.popup.api.model.LivePopupSummary
import com.brivelix.popup.impl.live.repository.LiveEntranceLoadResult
import com.brivelix.popup.impl.live.repository.LiveEntranceRepository
import com.brivelix.popup.impl.live.ui.LivePopupDialogCallback
import com.brivelix.popup.impl.live.ui.LivePopupDialogFragment
import com.brivelix.popup.impl.live.ui.LivePopupHostActivityTracker
import com.brivelix.popup.impl.scheduler.LivingShower
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.bumptech.glide.Glide
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Both collaborators default to fresh instances, so a caller may pass its own.
 */
internal class LivePopupCapabilityImpl(
    private val repository: LiveEntranceRepository = LiveEntranceRepository(),
    private val activityTracker: LivePopupHostActivityTracker = LivePopupHostActivityTracker(),
) : LivePopupCapability {
    private var application: Application? = null
    private var capabilityScope: CoroutineScope? = null
    private var entranceJob: Job? = null
    /**
     * Summary waiting for the scheduler to call LivingShower.show; every terminal path and
     * clearSession set it back to null.
     */
    private var pendingSummary: LivePopupSummary? = null
    /**
     * Summary held while home is not in front; onHomeTabActiveChanged(true) presents it, and any
     * later successful presentLiving or terminal path clears it.
     */
    private var pendingShowOnHome: LivePopupSummary? = null
    /**
     * Used to move LivingShower callbacks onto the main thread when the scheduler calls them from
     * another thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Starts true, so a summary loaded before any tab change is gated only by the host-activity
     * check.
     */
    private var homeTabActive: Boolean = true
    /**
     * Set by a user dismissal or by entering the live room; only clearAutoPresentSuppression
     * resets it, and clearSession leaves it as it is.
     */
    private var autoPresentSuppressed: Boolean = false
    /**
     * Keeps each presentation to one closing outcome (show failed, dismissed, entered or
     * preempted); presentLiving and clearSession reset it.
     */
    private var terminalEmitted: Boolean = false
    /**
     * Lets preempt tell whether a Presented outcome already went out and still needs a closing
     * Dismissed.
     */
    private var presentedEmitted: Boolean = false
    /**
     * Held weakly so a destroyed fragment is not kept alive through this object.
     */
    private var dialogRef: WeakReference<LivePopupDialogFragment>? = null
    /**
     * Stays false when binding fails, so presentLiving tries again.
     */
    private var livingShowerBound: Boolean = false

    /**
     * With replay 0, outcomes emitted while nobody collects are lost; the extra buffer lets
     * tryEmit succeed without suspending until 16 outcomes are waiting on a slow collector, after
     * which emitOutcome drops and warns.
     */
    private val outcomeFlow = MutableSharedFlow<LivePopupOutcome>(
        replay = 0,
        extraBufferCapacity = 16,
    )

    /**
     * Main.immediate runs launched work inline when the caller is already on the main thread;
     * SupervisorJob keeps one failed load from cancelling the scope. Binding here can fail if the
     * scheduler is not yet resolvable, and presentLiving retries it.
     */
    override fun initialize(application: Application) {
        this.application = application
        this.capabilityScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        activityTracker.install(application)
        bindLivingShower()
    }

    override fun requestEntrance(bypassThrottle: Boolean, forceRefresh: Boolean) {
        val scope = capabilityScope
        if (scope == null) {
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, null, "requestEntrance ignored: capability not initialized.")
            }
            return
        }
        // Only the latest request's result is handled; cancelling during the IO load discards the
        // earlier result before handleLoadResult runs.
        entranceJob?.cancel()
        entranceJob = scope.launch {
            val writers = Quill.selectWriters(QuillLevel.DEBUG, TAG)
            if (writers.isNotEmpty()) {
                // A message that fails to build is reported to the writers instead of being thrown.
                val message = try {
                    "requestEntrance bypassThrottle=$bypassThrottle forceRefresh=$forceRefresh"
                } catch (error: Throwable) {
                    Quill.publish(
                        writers, QuillLevel.DEBUG, TAG,
                        Quill.preserveOriginalThrowable(error, null),
                        Quill.messageSupplierFailureMessage(null),
                    )
                    null
                }
                if (message != null) {
                    Quill.publish(writers, QuillLevel.DEBUG, TAG, null, message)
                }
            }
            // The repository call runs on the IO dispatcher, and the coroutine resumes on the main
            // dispatcher before handling the result.
            val result = withContext(Dispatchers.IO) {
                repository.loadEntrance(bypassThrottle, forceRefresh)
            }
            handleLoadResult(result)
        }
    }

    /**
     * Callers get a read-only view and cannot emit into the flow.
     */
    override fun liveOutcomes(): Flow<LivePopupOutcome> = outcomeFlow.asSharedFlow()

    /** Summaries cached while the home tab was inactive are presented once it becomes active again. */
    internal fun onHomeTabActiveChanged(active: Boolean) {
        homeTabActive = active
        if (!active) {
            val writers = Quill.selectWriters(QuillLevel.DEBUG, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.DEBUG, TAG, null, "Left home tab; living show deferred to pending cache.")
            }
            return
        }
        // Returns when nothing is cached. The cache is cleared before presentLiving runs, because
        // that call may store the summary again if the host check still fails.
        val cached = pendingShowOnHome ?: return
        pendingShowOnHome = null
        val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, QuillLevel.INFO, TAG, null, "Home tab resumed; present cached living summary.")
        }
        presentLiving(cached)
    }

    /**
     * This is the only path that lets automatic presentation resume after a dismissal or a room
     * entry.
     */
    internal fun clearAutoPresentSuppression() {
        autoPresentSuppressed = false
        val writers = Quill.selectWriters(QuillLevel.DEBUG, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, QuillLevel.DEBUG, TAG, null, "Auto-present suppression cleared.")
        }
    }

    /**
     * Resets the current presentation without emitting an outcome and without releasing the
     * scheduler slot; autoPresentSuppressed and homeTabActive survive.
     */
    internal fun clearSession() {
        entranceJob?.cancel()
        entranceJob = null
        pendingSummary = null
        pendingShowOnHome = null
        presentedEmitted = false
        terminalEmitted = false
        dismissDialogQuietly()
        repository.clearSession()
        val writers = Quill.selectWriters(QuillLevel.DEBUG, TAG)
        if (writers.isNotEmpty()) {
            val message = try {
                "live session cleared; autoPresentSuppressed=$autoPresentSuppressed"
            } catch (error: Throwable) {
                Quill.publish(
                    writers, QuillLevel.DEBUG, TAG,
                    Quill.preserveOriginalThrowable(error, null),
                    Quill.messageSupplierFailureMessage(null),
                )
                null
            }
            if (message != null) {
                Quill.publish(writers, QuillLevel.DEBUG, TAG, null, message)
            }
        }
    }

    /**
     * Maps load results to outcomes. Skipped passes on the repository's reason, Failed becomes
     * FAILURE, and Ready with a null summary becomes NO_DATA; only Ready with data goes on to
     * presentation.
     */
    private fun handleLoadResult(result: LiveEntranceLoadResult) {
        when (result) {
            is LiveEntranceLoadResult.Skipped -> {
                emitOutcome(LivePopupOutcome.Skipped(result.reason))
            }
            is LiveEntranceLoadResult.Failed -> {
                val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
                if (writers.isNotEmpty()) {
                    val message = try {
                        "Entrance load failed: ${result.message}"
                    } catch (error: Throwable) {
                        Quill.publish(
                            writers, QuillLevel.WARN, TAG,
                            Quill.preserveOriginalThrowable(error, null),
                            Quill.messageSupplierFailureMessage(null),
                        )
                        null
                    }
                    if (message != null) {
                        Quill.publish(writers, QuillLevel.WARN, TAG, null, message)
                    }
                }
                emitOutcome(LivePopupOutcome.Skipped(LivePopupSkipReason.FAILURE))
            }
            is LiveEntranceLoadResult.Ready -> {
                val summary = result.summary
                if (summary == null) {
                    emitOutcome(LivePopupOutcome.Skipped(LivePopupSkipReason.NO_DATA))
                } else {
                    presentLiving(summary)
                }
            }
        }
    }

    /**
     * The gates are checked in order: suppression, home in front, scheduler available, and LIVING
     * not already showing. For example, if home is not the current tab, the summary is stored in
     * pendingShowOnHome, and a later onHomeTabActiveChanged(true) sends it through these gates
     * again.
     */
    private fun presentLiving(summary: LivePopupSummary) {
        if (autoPresentSuppressed) {
            val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
            if (writers.isNotEmpty()) {
                val message = try {
                    "Skip living present: auto-present suppressed after dismiss/enter. bannerId=${summary.bannerId}"
                } catch (error: Throwable) {
                    Quill.publish(
                        writers, QuillLevel.INFO, TAG,
                        Quill.preserveOriginalThrowable(error, null),
                        Quill.messageSupplierFailureMessage(null),
                    )
                    null
                }
                if (message != null) {
                    Quill.publish(writers, QuillLevel.INFO, TAG, null, message)
                }
            }
            return
        }
        // Home is in front only while its host (the main screen) is the resumed activity. Over another
        // page the summary waits as off the tab, and the main screen's next foreground loads it anew.
        if (!homeTabActive || activityTracker.currentFragmentActivity() !is HomeHostEventCallback) {
            pendingShowOnHome = summary
            val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
            if (writers.isNotEmpty()) {
                val message = try {
                    "Not on home tab; cache living summary for later show. bannerId=${summary.bannerId}"
                } catch (error: Throwable) {
                    Quill.publish(
                        writers, QuillLevel.INFO, TAG,
                        Quill.preserveOriginalThrowable(error, null),
                        Quill.messageSupplierFailureMessage(null),
                    )
                    null
                }
                if (message != null) {
                    Quill.publish(writers, QuillLevel.INFO, TAG, null, message)
                }
            }
            return
        }

        // Binding is retried here because the attempt in initialize may have found no scheduler
        // implementation.
        ensureLivingShowerBound()
        val scheduler = resolveScheduler()
        if (scheduler == null) {
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, null, "Scheduler unavailable; skip living present.")
            }
            emitOutcome(LivePopupOutcome.Skipped(LivePopupSkipReason.SHOW_FAILED))
            return
        }

        // A second summary arriving while a living popup holds the slot is dropped with no
        // outcome; pendingSummary keeps the earlier one.
        if (scheduler.currentType() == PopupType.LIVING) {
            val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.INFO, TAG, null, "Living already occupied; ignore duplicate present.")
            }
            return
        }

        // State is set before requestShow because the scheduler's show callback reads
        // pendingSummary, and on the main thread it may run inside requestShow.
        pendingSummary = summary
        pendingShowOnHome = null
        presentedEmitted = false
        terminalEmitted = false
        preloadCoverAsync(summary.coverUrl)
        // Presented goes out before the dialog exists; if showing then fails, Skipped(SHOW_FAILED)
        // follows as the closing outcome.
        emitOutcome(LivePopupOutcome.Presented)
        presentedEmitted = true
        scheduler.requestShow(PopupType.LIVING)
    }

    /**
     * Skips the scheduler lookup once a shower has been bound.
     */
    private fun ensureLivingShowerBound() {
        if (livingShowerBound) {
            return
        }
        bindLivingShower()
    }

    /**
     * Needs the concrete scheduler implementation to reach the underlying scheduler; a scheduler
     * that only implements the interface leaves the shower unbound.
     */
    private fun bindLivingShower() {
        val scheduler = resolveScheduler() as? PopupSchedulerCapabilityImpl
        if (scheduler == null) {
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, null, "Cannot bind LivingShower: scheduler impl missing.")
            }
            return
        }
        scheduler.scheduler().bindLivingShower(LivingShowerImpl())
        livingShowerBound = true
        val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, QuillLevel.INFO, TAG, null, "LivingShower bound to PopupScheduler.")
        }
    }

    /**
     * Runs on the main thread through LivingShowerImpl. Every failure path goes through
     * completeShowFailed, which releases the LIVING slot so the scheduler can move on.
     */
    private fun showDialogOnHost() {
        val summary = pendingSummary
        if (summary == null) {
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, null, "LivingShower.show without pending summary.")
            }
            completeShowFailed()
            return
        }
        val host = activityTracker.currentFragmentActivity()
        if (host == null) {
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, null, "No resumed FragmentActivity for live dialog.")
            }
            completeShowFailed()
            return
        }
        if (host.isFinishing || host.isDestroyed) {
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, null, "Host activity finishing/destroyed; show failed.")
            }
            completeShowFailed()
            return
        }
        val fm = host.supportFragmentManager
        // An existing tagged dialog means one is already showing; this returns with no outcome and
        // leaves the slot held.
        if (fm.findFragmentByTag("LivePopupDialogFragment") != null) {
            val writers = Quill.selectWriters(QuillLevel.DEBUG, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.DEBUG, TAG, null, "Live dialog already in FragmentManager.")
            }
            return
        }
        val fragment = LivePopupDialogFragment.newInstance(summary, DialogCallback())
        try {
            // commitAllowingStateLoss lets the commit go through after the host saved its state,
            // where a plain commit throws.
            fm.beginTransaction()
                .add(fragment, "LivePopupDialogFragment")
                .commitAllowingStateLoss()
            // The weak reference is stored only after the commit returns without throwing.
            dialogRef = WeakReference(fragment)
            val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
            if (writers.isNotEmpty()) {
                val message = try {
                    "Live dialog show committed. bannerId=${summary.bannerId}"
                } catch (error: Throwable) {
                    Quill.publish(
                        writers, QuillLevel.INFO, TAG,
                        Quill.preserveOriginalThrowable(error, null),
                        Quill.messageSupplierFailureMessage(null),
                    )
                    null
                }
                if (message != null) {
                    Quill.publish(writers, QuillLevel.INFO, TAG, null, message)
                }
            }
        } catch (error: Throwable) {
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, error, "Failed to show live dialog.")
            }
            completeShowFailed()
        }
    }

    /**
     * Guarded so that only one closing outcome is emitted. It leaves suppression off, so a later
     * request may present again.
     */
    private fun completeShowFailed() {
        if (terminalEmitted) return
        terminalEmitted = true
        pendingSummary = null
        emitOutcome(LivePopupOutcome.Skipped(LivePopupSkipReason.SHOW_FAILED))
        resolveScheduler()?.releaseAndShowNext(
            PopupType.LIVING,
            PopupDismissReason.SHOW_FAILED,
        )
    }

    /**
     * Dismissal and room entry both suppress later automatic presents; they differ only in the
     * outcome emitted and the reason passed to the scheduler.
     */
    private fun handleUserDismissed(reason: PopupDismissReason) {
        if (terminalEmitted) return
        terminalEmitted = true
        autoPresentSuppressed = true
        pendingSummary = null
        pendingShowOnHome = null
        dialogRef = null
        emitOutcome(LivePopupOutcome.Dismissed(reason))
        resolveScheduler()?.releaseAndShowNext(
            PopupType.LIVING,
            reason,
        )
    }

    private fun handleEnteredLiveRoom() {
        if (terminalEmitted) return
        terminalEmitted = true
        autoPresentSuppressed = true
        pendingSummary = null
        pendingShowOnHome = null
        dialogRef = null
        emitOutcome(LivePopupOutcome.EnteredLiveRoom)
        resolveScheduler()?.releaseAndShowNext(
            PopupType.LIVING,
            PopupDismissReason.ENTERED_LIVE_ROOM,
        )
    }

    /**
     * Dismisses the tracked fragment and also any tagged fragment on the current host that is a
     * different instance. Failures are swallowed, and no outcome is emitted and no slot released.
     */
    private fun dismissDialogQuietly() {
        val staleRef = dialogRef?.get()
        dialogRef = null
        if (staleRef != null && staleRef.isAdded) {
            runCatching { staleRef.dismissAllowingStateLoss() }
        }
        // Returns here when no host activity is tracked; only the tracked fragment was handled.
        val fm = activityTracker.currentFragmentActivity()?.supportFragmentManager
            ?: return
        val tagged = fm.findFragmentByTag("LivePopupDialogFragment") as? LivePopupDialogFragment
        if (tagged != null && tagged !== staleRef) {
            runCatching { tagged.dismissAllowingStateLoss() }
        }
    }

    /**
     * Warms Glide's cache so the dialog can load the cover sooner. It does nothing before
     * initialize or for an empty URL, and a failure is only logged.
     */
    private fun preloadCoverAsync(coverUrl: String) {
        val app = application ?: return
        if (coverUrl.isEmpty()) {
            return
        }
        runCatching {
            Glide.with(app.applicationContext)
                .load(coverUrl)
                .preload()
        }.onFailure { error ->
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.WARN, TAG, error, "Cover preload failed; placeholder will be used.")
            }
        }
    }

    /**
     * tryEmit never suspends; it returns false only when subscribers exist and the 16-slot buffer
     * is full.
     */
    private fun emitOutcome(outcome: LivePopupOutcome) {
        val offered = outcomeFlow.tryEmit(outcome)
        if (offered) {
            val writers = Quill.selectWriters(QuillLevel.DEBUG, TAG)
            if (writers.isNotEmpty()) {
                val message = try {
                    "Emit outcome=$outcome"
                } catch (error: Throwable) {
                    Quill.publish(
                        writers, QuillLevel.DEBUG, TAG,
                        Quill.preserveOriginalThrowable(error, null),
                        Quill.messageSupplierFailureMessage(null),
                    )
                    null
                }
                if (message != null) {
                    Quill.publish(writers, QuillLevel.DEBUG, TAG, null, message)
                }
            }
            return
        }
        val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
        if (writers.isNotEmpty()) {
            val message = try {
                "Outcome buffer overflow, drop $outcome"
            } catch (error: Throwable) {
                Quill.publish(
                    writers, QuillLevel.WARN, TAG,
                    Quill.preserveOriginalThrowable(error, null),
                    Quill.messageSupplierFailureMessage(null),
                )
                null
            }
            if (message != null) {
                Quill.publish(writers, QuillLevel.WARN, TAG, null, message)
            }
        }
    }

    /**
     * Any exception from the lookup becomes null, so callers treat a missing registration as an
     * unavailable scheduler.
     */
    private fun resolveScheduler(): PopupSchedulerCapability? =
        runCatching { Aster.resolve(PopupSchedulerCapability::class.java) }.getOrNull()

    /**
     * The hook the scheduler calls to show or preempt the living popup; both calls are moved onto
     * the main thread before touching state.
     */
    private inner class LivingShowerImpl : LivingShower {
        override fun show() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showDialogOnHost()
            } else {
                mainHandler.post { showDialogOnHost() }
            }
        }

        // When another popup takes the slot, the dialog is removed. A closing
        // Dismissed(CLEAR_SESSION) is sent only if Presented already went out and nothing closed
        // it yet. Unlike the other closing paths, this one does not call releaseAndShowNext.
        override fun preempt() {
            val dismissAndResetState = {
                dismissDialogQuietly()
                if (presentedEmitted && !terminalEmitted) {
                    terminalEmitted = true
                    pendingSummary = null
                    emitOutcome(LivePopupOutcome.Dismissed(PopupDismissReason.CLEAR_SESSION))
                }
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                dismissAndResetState()
            } else {
                mainHandler.post { dismissAndResetState() }
            }
        }
    }

    /**
     * Forwards dialog events to the closing handlers, which ignore repeats through
     * terminalEmitted.
     */
    private inner class DialogCallback : LivePopupDialogCallback {
        override fun onUserDismissed(reason: PopupDismissReason) {
            handleUserDismissed(reason)
        }

        override fun onEnteredLiveRoom() {
            handleEnteredLiveRoom()
        }
    }

    private companion object {
        /**
         * Log tag for every Quill call here; the fragment tag is a separate literal.
         */
        const val TAG = "LivePopup"
    }
}
