/*
 * Base for centered dialogs that hide the title and cannot be dismissed by back press or an
 * outside touch. The window feature and cancel flags are set in onCreate before the base creation
 * runs. On every onStart, the window width and dim amount are read from the two open hooks,
 * clamped, and applied, with the height wrapping the content.
 */
package com.brivelix.common.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import com.brivelix.common.R
import kotlin.math.roundToInt

/**
 * 居中宽度约为屏幕 80% 的通用弹窗基类。
 */
open class CommonCenterDialog(context: Context) : AppCompatDialog(
    context, R.style.CommonWidget_Dialog_Center
) {

    override fun onCreate(savedInstanceState: Bundle?) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        applyWindowAttributes()
    }

    private fun applyWindowAttributes() {
        val window = window ?: return
        // Example: a 1080 px wide screen gives round(864.0) = 864 px. A subclass value above the
        // screen width is clamped to it, and a negative value becomes 0.
        val screenWidth = context.resources.displayMetrics.widthPixels
        val dialogWidth = resolveWindowWidth(screenWidth = screenWidth)
            .coerceIn(0, screenWidth)
        // Clamped to 0..1, so a subclass returning, say, 1.4 gets full dimming.
        window.setDimAmount(
            resolveWindowDimAmount().coerceIn(0f, 1f)
        )
        window.setLayout(
            dialogWidth,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * 默认宽度约为屏幕宽度的 80%，子类可覆写实现其他宽度策略。
     */
    protected open fun resolveWindowWidth(screenWidth: Int): Int {
        return (screenWidth * DEFAULT_WIDTH_RATIO).roundToInt()
    }

    /**
     * 默认全局遮罩透明度为 60%，子类可覆写调整遮罩强度。
     */
    protected open fun resolveWindowDimAmount(): Float {
        return DEFAULT_DIM_AMOUNT
    }

    private companion object {
        const val DEFAULT_WIDTH_RATIO = 0.8f
        const val DEFAULT_DIM_AMOUNT = 0.6f
    }
}
