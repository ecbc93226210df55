/*
 * Shows short centered toasts using one of two inflated layouts, warning or info, and keeps a
 * single Toast in shared object state. Public calls copy the message and then switch to the main
 * thread through runOnMainThread, so toast and renderedTone are only read and written there.
 * showOnMainThread inflates a new view only when the tone differs from renderedTone, then sets the
 * text and limits its width to four fifths of the screen minus the view's horizontal padding.
 * cancel clears both fields, so the next show builds a fresh Toast.
 */
package com.brivelix.common.ui.toast

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.text.SpannedString
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes

import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.common.R
import com.brivelix.common.databinding.CommonToastInfoBinding
import com.brivelix.common.databinding.CommonToastWarningBinding

/** 公用提示信息 Toast UI 样式。 */
object CommonToast {

    /**
     * Width limit ratio 4/5; a 1080 px wide screen gives 1080 * 4 / 5 = 864 px before padding is
     * removed.
     */
    private const val MAX_WIDTH_NUMERATOR = 4
    private const val MAX_WIDTH_DENOMINATOR = 5

    /**
     * Created on the first show from the application context and set back to null by cancel.
     */
    private var toast: Toast? = null
    /**
     * Tone whose layout is currently set on toast; null means no layout has been recorded yet.
     */
    private var renderedTone: UiMessageTone? = null
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Shows [message] as a short centered toast.
     *
     * The previously created toast is reused and its content is replaced.
     */
    fun show(context: Context, message: CharSequence, tone: UiMessageTone = UiMessageTone.INFO) {
        val applicationContext = context.applicationContext
        // Copied now because the post may run later, so later edits to a mutable CharSequence do
        // not reach the toast.
        val stableMessage = stableCopy(message)

        runOnMainThread {
            // Any tone other than WARNING is turned into INFO, so renderedTone only ever holds one
            // of two values.
            showOnMainThread(applicationContext, stableMessage, tone.toRenderedTone())
        }
    }

    fun show(
        context: Context,
        @StringRes messageResId: Int,
        tone: UiMessageTone = UiMessageTone.INFO,
    ) {
        show(context, message = context.getText(messageResId), tone = tone)
    }

    fun cancel() {
        runOnMainThread {
            toast?.cancel()
            toast = null
            renderedTone = null
        }
    }

    private fun showOnMainThread(context: Context, message: CharSequence, tone: UiMessageTone) {
        val currentToast = toast ?: Toast(context).also { toast = it }

        // Inflate again when there is no view yet or the tone changed; the same tone keeps the
        // existing layout.
        if (currentToast.view == null || renderedTone != tone) {
            currentToast.view = when (tone) {
                UiMessageTone.WARNING -> CommonToastWarningBinding.inflate(LayoutInflater.from(context)).root
                else -> CommonToastInfoBinding.inflate(LayoutInflater.from(context)).root
            }
            renderedTone = tone
        }
        // The id must belong to the layout chosen above; if it is missing, requireNotNull throws.
        val messageView: TextView = requireNotNull(currentToast.view?.findViewById(tone.messageViewId()))
        messageView.text = message
        updateMaximumMessageWidth(
            context = context,
            currentToast = currentToast,
            messageView = messageView,
        )

        currentToast.duration = Toast.LENGTH_SHORT
        currentToast.setGravity(Gravity.CENTER, 0, 0)
        currentToast.show()
    }

    private fun updateMaximumMessageWidth(
        context: Context,
        currentToast: Toast,
        messageView: TextView,
    ) {
        val toastView = currentToast.view ?: return
        val screenWidth = context.resources.displayMetrics.widthPixels
        // Multiplying first keeps integer math exact enough: 1080 * 4 / 5 = 864, while 4 / 5 alone
        // would be 0.
        val maximumWidth = screenWidth * MAX_WIDTH_NUMERATOR / MAX_WIDTH_DENOMINATOR
        val horizontalPadding = toastView.paddingLeft + toastView.paddingRight
        // Padding is subtracted so the whole toast stays within the limit; a negative result is
        // clamped to 0.
        messageView.maxWidth = (maximumWidth - horizontalPadding).coerceAtLeast(0)
    }

    private fun runOnMainThread(action: () -> Unit) {
        // Already on the main thread, so it runs at once and the state is updated before the call
        // returns.
        if (Looper.myLooper() == mainHandler.looper) {
            action()
        } else {
            mainHandler.post(action)
        }
    }

    private fun UiMessageTone.toRenderedTone(): UiMessageTone = when (this) {
        UiMessageTone.WARNING -> UiMessageTone.WARNING
        else -> UiMessageTone.INFO
    }

    private fun UiMessageTone.messageViewId(): Int = when (this) {
        UiMessageTone.WARNING -> R.id.common_toast_warning_message
        else -> R.id.common_toast_info_message
    }

    private fun stableCopy(message: CharSequence): CharSequence {
        return if (message is Spanned) SpannedString(message) else message.toString()
    }
}
