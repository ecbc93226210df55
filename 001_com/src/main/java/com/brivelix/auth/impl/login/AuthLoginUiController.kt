/*
 * Shows and hides login progress and error feedback for one Activity, keeping UI work on the main
 * thread. The loading dialog is a single instance held in loadingDialog, which the show and
 * dismiss methods share: show does nothing while a dialog is visible, and dismiss clears the
 * reference before closing it. Error messages go to a toast, or to an error dialog when a usable
 * Activity exists; one variant suspends until that dialog closes. Any failure to show or dismiss
 * is logged as a warning rather than thrown.
 */
package com.brivelix.auth.impl.login

import android.app.Activity
import android.content.Context
import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.auth.impl.R
import com.brivelix.common.ui.dialog.CommonLoadingDialog
import com.brivelix.common.ui.dialog.CommonMessageDialog
import com.brivelix.common.ui.toast.CommonToast
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class AuthLoginUiController(activity: Activity) {

    private companion object {
        private const val TAG = "AuthLoginUiController"
    }

    /**
     * Held weakly so this controller does not keep a finished Activity alive; the application
     * context is kept strongly so toasts and string lookups still work after the Activity is gone.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    private val applicationContext: Context = activity.applicationContext
    /**
     * Set only after a dialog is created, and cleared by dismiss, by its own dismiss listener, or
     * by a failed show.
     */
    private var loadingDialog: CommonLoadingDialog? = null

    suspend fun showCenterLoginLoading(): Unit = withContext(Dispatchers.Main.immediate) {
        // A second call while the dialog is visible returns early, so no duplicate dialog is
        // stacked.
        if (loadingDialog?.isShowing == true) {
            return@withContext
        }
        val activity = usableActivity() ?: return@withContext
        try {
            val dialog = CommonLoadingDialog(activity)
            dialog.setOnDismissListener {
                // The identity check stops a dialog that is closed late from clearing a newer
                // dialog that has since been stored here.
                if (loadingDialog === dialog) {
                    loadingDialog = null
                }
            }
            loadingDialog = dialog
            dialog.show()
        } catch (throwable: Throwable) {
            // Cleared so the next call builds a new dialog instead of reusing one that failed to
            // show.
            loadingDialog = null
            Quill.selectWriters(QuillLevel.WARN, TAG)
                .takeIf { it.isNotEmpty() }
                ?.let { writers ->
                    Quill.publish(
                        writers,
                        QuillLevel.WARN,
                        TAG,
                        throwable,
                        "Show center login loading failed."
                    )
                }
        }
    }

    suspend fun dismissCenterLoginLoading(): Unit = withContext(
        NonCancellable + Dispatchers.Main.immediate
    ) {
        val dialog = loadingDialog ?: return@withContext
        // Cleared before dismiss, so the listener's identity check finds null, and a throwing
        // dismiss still leaves no stale reference.
        loadingDialog = null
        try {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (throwable: Throwable) {
            Quill.selectWriters(QuillLevel.WARN, TAG)
                .takeIf { it.isNotEmpty() }
                ?.let { writers ->
                    Quill.publish(
                        writers,
                        QuillLevel.WARN,
                        TAG,
                        throwable,
                        "Dismiss center login loading failed."
                    )
                }
        }
    }

    fun showCenterLoginError(message: String?) {
        // A null, empty or whitespace-only message falls back to the default failure string.
        val text = if (message.isNullOrBlank()) {
            applicationContext.getString(R.string.auth_one_click_center_login_failed)
        } else {
            message
        }
        showLoginMessage(text, UiMessageTone.ERROR)
    }

    /**
     * Shows the error in a dialog; falls back to a toast if the dialog cannot be shown.
     */
    fun showHighImportanceCenterLoginError(message: String?) {
        // If the Activity is gone or finishing, this returns with no dialog and no toast.
        val activity = usableActivity() ?: return
        val text = if (message.isNullOrBlank()) {
            applicationContext.getString(R.string.auth_one_click_center_login_failed)
        } else {
            message
        }
        runCatching {
            CommonMessageDialog.Builder(activity)
                .setContent(text)
                .setTone(UiMessageTone.ERROR)
                .build()
                .show()
        }.onFailure { throwable ->
            Quill.selectWriters(QuillLevel.WARN, TAG)
                .takeIf { it.isNotEmpty() }
                ?.let { writers ->
                    Quill.publish(
                        writers,
                        QuillLevel.WARN,
                        TAG,
                        throwable,
                        "Show high-importance center login error failed."
                    )
                }
            // Falls back to a toast; text is already non-blank here, so it is shown unchanged.
            showCenterLoginError(text)
        }
    }

    /**
     * Shows the error dialog and suspends until it is dismissed.
     */
    suspend fun showHighImportanceCenterLoginErrorAndAwaitDismiss(message: String?) {
        withContext(Dispatchers.Main.immediate) {
            // An unusable Activity returns at once without suspending or showing anything.
            val activity = usableActivity() ?: return@withContext
            val text = if (message.isNullOrBlank()) {
                applicationContext.getString(R.string.auth_one_click_center_login_failed)
            } else {
                message
            }
            suspendCancellableCoroutine<Unit> { continuation ->
                val dialog = CommonMessageDialog.Builder(activity)
                    .setContent(text)
                    .setTone(UiMessageTone.ERROR)
                    .build()
                // The isActive check keeps a late dismiss from resuming a continuation that was
                // already resumed or cancelled.
                dialog.setOnDismissListener {
                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    }
                }
                // If show throws, the caller gets a toast instead and is resumed at once, so it is
                // not left suspended with no dialog to dismiss.
                runCatching {
                    dialog.show()
                }.onFailure { throwable ->
                    Quill.selectWriters(QuillLevel.WARN, TAG)
                        .takeIf { it.isNotEmpty() }
                        ?.let { writers ->
                            Quill.publish(
                                writers,
                                QuillLevel.WARN,
                                TAG,
                                throwable,
                                "Show awaited high-importance center login error failed."
                            )
                        }
                    showCenterLoginError(text)
                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    }
                }
            }
        }
    }

    /**
     * Uses the application context, so this works without a live Activity.
     */
    fun showLoginMessage(message: String, tone: UiMessageTone) {
        CommonToast.show(applicationContext, message, tone)
    }

    /**
     * Returns null when the Activity has been collected, is finishing, or is destroyed.
     */
    private fun usableActivity(): Activity? {
        val activity = activityRef.get() ?: return null
        return activity.takeIf { !it.isFinishing && !it.isDestroyed }
    }
}
