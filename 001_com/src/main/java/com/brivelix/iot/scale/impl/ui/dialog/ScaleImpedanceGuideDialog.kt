/*
 * Shows one modal guide dialog at a time and keeps it in a shared field, so a later show() or
 * dismiss() can close it. Back and outside taps cannot cancel the dialog, so only its three
 * buttons close it. Each button dismisses the dialog first and then runs its callback, and the
 * close button takes the same weight-only path as the weight-only button.
 */
package com.brivelix.iot.scale.impl.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.brivelix.iot.scale.impl.databinding.IotScaleDialogImpedanceGuideBinding

object ScaleImpedanceGuideDialog {

    private const val DIALOG_WIDTH_DP = 323

    private var dialog: Dialog? = null

    fun show(
        activity: Activity,
        onWeightOnly: () -> Unit,
        onRetry: () -> Unit
    ) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        dismiss()
        val binding = IotScaleDialogImpedanceGuideBinding.inflate(activity.layoutInflater)
        val d = Dialog(activity)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setContentView(binding.root)
        d.setCancelable(false)
        d.setCanceledOnTouchOutside(false)
        // Clears the field only if it still points at this dialog. An older dialog's dismiss can
        // report after a newer one has been stored, and clearing then would lose the newer
        // reference.
        d.setOnDismissListener {
            if (dialog === d) {
                dialog = null
            }
        }

        binding.btnWeightOnly.setOnClickListener {
            d.dismiss()
            onWeightOnly()
        }
        binding.btnRetry.setOnClickListener {
            d.dismiss()
            onRetry()
        }
        binding.btnClose.setOnClickListener {
            d.dismiss()
            onWeightOnly()
        }

        dialog = d
        d.show()

        d.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(dp(activity, DIALOG_WIDTH_DP), ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.60f)
            decorView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    private fun dp(activity: Activity, value: Int): Int {
        // Rounds to the nearest pixel. For example, 323 dp at density 1.5 is 484.5, and adding 0.5
        // gives 485.
        return (value * activity.resources.displayMetrics.density + 0.5f).toInt()
    }
}
