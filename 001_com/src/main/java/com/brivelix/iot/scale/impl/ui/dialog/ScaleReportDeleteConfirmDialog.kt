/*
 * Asks the user to confirm deleting a report and keeps the shown dialog in a shared field. A call
 * made while a dialog is already showing is ignored instead of replacing it. The finishing and
 * destroyed checks run only when the Context is an Activity.
 */
package com.brivelix.iot.scale.impl.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import com.brivelix.iot.scale.impl.databinding.IotScaleDialogReportDeleteConfirmBinding

object ScaleReportDeleteConfirmDialog {

    private var showingDialog: Dialog? = null

    fun show(context: Context, onConfirm: () -> Unit) {
        val activity = context as? Activity
        if (activity != null && (activity.isFinishing || activity.isDestroyed)) {
            return
        }
        if (showingDialog?.isShowing == true) {
            return
        }

        val binding = IotScaleDialogReportDeleteConfirmBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context)
        dialog.setContentView(binding.root)
        // Back and outside taps cancel the dialog, and so does the cancel button. All of these
        // dismiss it without calling onConfirm.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnDismissListener {
            if (showingDialog === dialog) showingDialog = null
        }
        binding.btnCancel.setOnClickListener { dialog.dismiss() }
        binding.btnConfirm.setOnClickListener {
            dialog.dismiss()
            onConfirm()
        }
        showingDialog = dialog
        dialog.show()

        // The window wraps its content in both directions. Only the decor view is made
        // transparent, and the window background drawable is left as it is.
        dialog.window?.apply {
            setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.60f)
            decorView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    fun dismiss() {
        showingDialog?.dismiss()
        showingDialog = null
    }
}
