/*
 * Turns architecture UI events into on-screen feedback: a pending-task count above zero keeps one
 * loading dialog up and zero dismisses it, while high-importance messages open a message dialog
 * and medium or low ones show a toast. Binding to a lifecycle owner attaches a single observer
 * that closes both dialogs on stop and destroy, and binding a different owner first detaches the
 * old observer. Dialogs appear only when the context is a live Activity. Each dialog clears its
 * own field on dismiss only while it is still the current one.
 */
package com.brivelix.common.component

import android.app.Activity
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.brivelix.architecture.ui.component.ArchitectureUiComponent
import com.brivelix.architecture.ui.message.UiMessage
import com.brivelix.architecture.ui.message.UiMessageImportance
import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.architecture.ui.state.ArchitectureUiState
import com.brivelix.common.ui.dialog.CommonLoadingDialog
import com.brivelix.common.ui.dialog.CommonMessageDialog
import com.brivelix.common.ui.toast.CommonToast

class CommonArchitectureUiComponent(
    context: Context
) : ArchitectureUiComponent(context) {

    private var loadingDialog: CommonLoadingDialog? = null
    private var messageDialog: CommonMessageDialog? = null
    private var observedLifecycleOwner: LifecycleOwner? = null
    private var lifecycleObserver: DefaultLifecycleObserver? = null

    override fun bind(
        states: Iterable<ArchitectureUiState>,
        lifecycleOwner: LifecycleOwner
    ) {
        super.bind(states, lifecycleOwner)
        bindLifecycleOwner(lifecycleOwner)
    }

    override fun onPendingTaskCountChanged(count: Int) {
        if (count > 0) {
            showLoadingDialog()
        } else {
            dismissLoadingDialog()
        }
    }

    override fun handleUiMessage(message: UiMessage) {
        when (message.importance) {
            UiMessageImportance.HIGH -> showMessageDialog(
                message = message.message,
                tone = message.tone
            )
            UiMessageImportance.MEDIUM,
            UiMessageImportance.LOW -> CommonToast.show(
                context = context,
                message = message.message,
                tone = message.tone
            )
        }
    }

    private fun bindLifecycleOwner(
        lifecycleOwner: LifecycleOwner
    ) {
        // Binding the same owner again does nothing, so repeated bind calls never stack observers.
        if (observedLifecycleOwner === lifecycleOwner) {
            return
        }

        // Removes the observer from any earlier owner before the new owner is observed.
        detachLifecycleObserver()
        val observer = object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
            }

            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
            }

            override fun onStop(owner: LifecycleOwner) {
                // Closing on stop keeps dialogs from lingering on a hidden screen; they return
                // only on the next count change or message.
                dismissLoadingDialog()
                dismissMessageDialog()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                dismissLoadingDialog()
                dismissMessageDialog()
                // Detaches only while this owner is still the bound one, leaving a newer binding
                // untouched.
                if (observedLifecycleOwner === owner) {
                    detachLifecycleObserver()
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        observedLifecycleOwner = lifecycleOwner
        lifecycleObserver = observer
    }

    private fun detachLifecycleObserver() {
        val owner = observedLifecycleOwner
        val observer = lifecycleObserver
        if (owner != null && observer != null) {
            owner.lifecycle.removeObserver(observer)
        }
        observedLifecycleOwner = null
        lifecycleObserver = null
    }

    private fun showLoadingDialog() {
        // A dialog that is already up is reused, so a count going from 1 to 2 keeps the same
        // loading dialog.
        if (loadingDialog?.isShowing == true) {
            return
        }

        // A dialog needs an Activity window, so a non-Activity context or a finishing or destroyed
        // activity shows nothing.
        val activity = context as? Activity ?: return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        val dialog = CommonLoadingDialog(activity)
        // The identity check stops a late dismiss callback from an older dialog from clearing a
        // newer dialog's reference.
        dialog.setOnDismissListener {
            if (loadingDialog === dialog) {
                loadingDialog = null
            }
        }
        loadingDialog = dialog
        dialog.show()
    }

    private fun dismissLoadingDialog() {
        val existingDialog = loadingDialog ?: return
        // The field is cleared before dismiss, so the listener's identity check is a no-op and the
        // next show builds a fresh dialog.
        loadingDialog = null
        if (existingDialog.isShowing) {
            existingDialog.dismiss()
        }
    }

    private fun showMessageDialog(
        message: CharSequence,
        tone: UiMessageTone
    ) {
        val activity = context as? Activity ?: return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        // Only one message dialog exists at a time, so a new high-importance message replaces the
        // one on screen.
        dismissMessageDialog()
        val dialog = CommonMessageDialog.Builder(activity)
            .setContent(message)
            .setTone(tone)
            .build()
        dialog.setOnDismissListener {
            if (messageDialog === dialog) {
                messageDialog = null
            }
        }
        messageDialog = dialog
        dialog.show()
    }

    private fun dismissMessageDialog() {
        val existingDialog = messageDialog ?: return
        messageDialog = null
        if (existingDialog.isShowing) {
            existingDialog.dismiss()
        }
    }
}
