/*
 * Asks the user whether to keep a weight that differs from the last one, showing the last weight,
 * the current weight and their absolute difference. One dialog is kept in a shared field, and
 * show() closes any earlier dialog first. Back and outside taps are disabled, so only discard or
 * confirm closes the dialog, and each dismisses it before running its callback.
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
import com.brivelix.iot.scale.impl.databinding.IotScaleDialogWeightDeltaConfirmBinding
import java.util.Locale

object ScaleWeightDeltaConfirmDialog {

    private const val DIALOG_WIDTH_DP = 323

    private var dialog: Dialog? = null

    fun show(
        activity: Activity,
        currentWeightKg: Double,
        lastWeightKg: Double,
        onDiscard: () -> Unit,
        onConfirm: () -> Unit
    ) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        dismiss()
        val binding = IotScaleDialogWeightDeltaConfirmBinding.inflate(activity.layoutInflater)
        val d = Dialog(activity)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setContentView(binding.root)
        d.setCancelable(false)
        d.setCanceledOnTouchOutside(false)
        d.setOnDismissListener {
            if (dialog === d) dialog = null
        }

        binding.tvLastWeight.text = formatWeight(lastWeightKg)
        binding.tvCurrentWeight.text = formatWeight(currentWeightKg)
        // The delta is worked out from the raw values before rounding, so it can differ from the
        // shown figures. For example, current 70.26 and last 70.14 show as 70.3 kg and 70.1 kg,
        // yet the delta of 0.12 shows as 0.1 kg.
        binding.tvDelta.text = formatWeight(kotlin.math.abs(currentWeightKg - lastWeightKg))

        binding.btnDiscard.setOnClickListener {
            d.dismiss()
            onDiscard()
        }
        binding.btnConfirm.setOnClickListener {
            d.dismiss()
            onConfirm()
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

    private fun formatWeight(weightKg: Double): String {
        // Uses the default locale, so the decimal separator can be a comma, as in 70,3 kg.
        return String.format(Locale.getDefault(), "%.1f kg", weightKg)
    }

    private fun dp(activity: Activity, value: Int): Int {
        return (value * activity.resources.displayMetrics.density + 0.5f).toInt()
    }
}
