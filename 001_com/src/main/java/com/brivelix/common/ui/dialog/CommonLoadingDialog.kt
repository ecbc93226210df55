/*
 * Square, non-cancelable dialog that spins a loading indicator while it is visible. onCreate hides
 * the title and sets the inflated layout. Each onStart sizes the window to
 * common_loading_dialog_size on both sides and starts a new endless rotation. onStop cancels that
 * rotation and clears the reference, so an animator exists only between onStart and onStop.
 */
package com.brivelix.common.ui.dialog

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatDialog
import com.brivelix.common.R
import com.brivelix.common.databinding.CommonDialogLoadingBinding

/**
 * 通用加载中弹窗：固定大小、旋转加载样式。
 */
class CommonLoadingDialog(context: Context) : AppCompatDialog(
    context, R.style.CommonWidget_Dialog_Loading
) {

    /**
     * Non-null only while the dialog is started; onStop sets it back to null.
     */
    private var rotationAnimator: ObjectAnimator? = null

    private val binding: CommonDialogLoadingBinding by lazy {
        CommonDialogLoadingBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onStart() {
        super.onStart()
        applyWindowAttributes()
        startIndicatorAnimation()
    }

    override fun onStop() {
        stopIndicatorAnimation()
        super.onStop()
    }

    private fun startIndicatorAnimation() {
        // Cancels any leftover animator first, so two animators never rotate the indicator at
        // once.
        rotationAnimator?.cancel()
        // Resetting to 0 makes every start begin from the same angle, whatever angle the last
        // cancel left behind.
        binding.commonLoadingIndicator.rotation = START_ROTATION_DEGREES
        rotationAnimator = ObjectAnimator.ofFloat(
            binding.commonLoadingIndicator,
            View.ROTATION,
            START_ROTATION_DEGREES,
            END_ROTATION_DEGREES
        ).apply {
            // One full 0 to 360 degree turn every 900 ms at constant speed. With RESTART, each
            // loop jumps back to 0, which looks continuous because 0 and 360 degrees are the same
            // angle.
            duration = ROTATION_DURATION_MILLIS
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            start()
        }
    }

    private fun stopIndicatorAnimation() {
        // When no animator exists, this only clears the null reference.
        rotationAnimator?.cancel()
        rotationAnimator = null
    }

    private fun applyWindowAttributes() {
        val window = window ?: return
        val dialogSize = context.resources.getDimensionPixelSize(
            R.dimen.common_loading_dialog_size
        )
        // The same dimension is used for width and height, so the window is square.
        window.setLayout(
            dialogSize,
            dialogSize
        )
    }

    private companion object {
        const val ROTATION_DURATION_MILLIS = 900L
        const val START_ROTATION_DEGREES = 0f
        const val END_ROTATION_DEGREES = 360f
    }
}
