/*
 * Shows a centered dialog with an optional title, body text and single button, and it can be set
 * up only through Builder. build copies the builder's fields into a new dialog. onCreate then
 * attaches the view and renders those fields once: it hides each view whose text is null and
 * adjusts padding, margin and text colors to match. A button click passes the dialog and the
 * clicked view to the stored listener.
 */
package com.brivelix.common.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.common.R
import com.brivelix.common.databinding.CommonDialogMessageBinding
import com.brivelix.common.ui.listener.OnEnvironmentClickListener

/**
 * 通用消息弹窗
 */
class CommonMessageDialog private constructor(context: Context) : CommonCenterDialog(context) {

    /**
     * Inflated lazily with the dialog's layoutInflater on first access, which happens in onCreate.
     */
    private val binding by lazy {
        CommonDialogMessageBinding.inflate(layoutInflater)
    }

    /**
     * These fields are written only by Builder.build and read once in renderContent, so changes
     * made after onCreate would not reach the views.
     */
    private var titleText: CharSequence? = null
    private var titleGravity = Gravity.CENTER
    private var contentText: CharSequence? = null
    private var buttonText: CharSequence? = null
    private var tone: UiMessageTone = UiMessageTone.INFO
    /**
     * It can be lateinit because the only constructor call, inside build, assigns it right after
     * construction.
     */
    private lateinit var onButtonClickListener: OnEnvironmentClickListener<CommonMessageDialog>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        renderContent()
        setViewListeners()
    }

    private fun renderContent() {
        // The group is hidden only when both title and content are null, for example in a dialog
        // that shows just a button.
        binding.commonMessageDialogContentGroup.isVisible =
            titleText != null || contentText != null
        binding.commonMessageDialogTitle.text = titleText
        binding.commonMessageDialogTitle.gravity = titleGravity
        binding.commonMessageDialogTitle.isVisible = titleText != null
        binding.commonMessageDialogContent.text = contentText
        binding.commonMessageDialogContent.isVisible = contentText != null
        // A LinkMovementMethod is installed only when the content is Spanned and holds at least
        // one ClickableSpan, which lets those spans respond to taps; plain text gets no movement
        // method.
        binding.commonMessageDialogContent.movementMethod =
            if (contentText != null && contentText.hasClickableSpan()) {
                LinkMovementMethod.getInstance()
            } else {
                null
            }
        // 点击正文中的链接时不显示高亮背景。
        binding.commonMessageDialogContent.highlightColor = Color.TRANSPARENT
        binding.commonMessageDialogButton.text = buttonText
        // Builder starts from a default string, so the button is hidden only after
        // setButtonText(null).
        binding.commonMessageDialogButton.isVisible = buttonText != null
        renderTone()
        renderContentGroupPadding()
        renderContentMargin()
    }

    private fun renderTone() {
        // Every current tone resolves to common_text_dark_high for the title and
        // common_text_dark_content for the body.
        val renderedTone = tone.toRenderedTone()
        binding.commonMessageDialogTitle.setTextColor(
            ContextCompat.getColor(
                context,
                renderedTone.titleTextColorRes,
            ),
        )
        binding.commonMessageDialogContent.setTextColor(
            ContextCompat.getColor(
                context,
                renderedTone.contentTextColorRes,
            ),
        )
    }

    /*
     * 弹窗只渲染中性信息色，成功/错误/警告均按信息色显示。
     */
    private fun UiMessageTone.toRenderedTone(): RenderedTone {
        // The when lists every tone with no else branch, so a new UiMessageTone value will not
        // compile until it is mapped here.
        return when (this) {
            UiMessageTone.INFO,
            UiMessageTone.SUCCESS,
            UiMessageTone.WARNING,
            UiMessageTone.ERROR,
                -> RenderedTone.INFO
        }
    }

    /**
     * Each entry pairs a title color resource with a content color resource; INFO is the only
     * entry.
     */
    private enum class RenderedTone(
        val titleTextColorRes: Int,
        val contentTextColorRes: Int,
    ) {
        INFO(R.color.common_text_dark_high, R.color.common_text_dark_content),
    }

    /**
     * 每次调用 build 都会创建一个新的弹窗
     */
    class Builder(private val context: Context) {

        private var titleText: CharSequence? = null
        private var titleGravity = Gravity.CENTER
        private var contentText: CharSequence? = null
        /**
         * With this default, a dialog shows a button unless the caller passes null.
         */
        private var buttonText: CharSequence? = context.getText(
            R.string.common_message_dialog_default_button
        )
        private var tone: UiMessageTone = UiMessageTone.INFO
        /**
         * The default action only dismisses the dialog. A custom listener replaces it entirely and
         * must dismiss the dialog itself if that is wanted.
         */
        private var onButtonClickListener: OnEnvironmentClickListener<CommonMessageDialog> =
            OnEnvironmentClickListener { dialog, _ -> dialog.dismiss() }

        fun setTitle(text: CharSequence?) = apply {
            this.titleText = text
        }

        fun setTitleGravity(gravity: Int) = apply {
            this.titleGravity = gravity
        }
        fun setContent(text: CharSequence?) = apply {
            this.contentText = text
        }

        fun setButtonText(text: CharSequence?) = apply {
            this.buttonText = text
        }

        fun setTone(tone: UiMessageTone) = apply {
            this.tone = tone
        }

        fun setOnButtonClickListener(
            listener: OnEnvironmentClickListener<CommonMessageDialog>
        ) = apply {
            this.onButtonClickListener = listener
        }
        fun build(): CommonMessageDialog {
            // Fields are copied at build time, so later setter calls on the builder do not change
            // dialogs that are already built.
            return CommonMessageDialog(context).also {
                it.titleText = this.titleText
                it.titleGravity = this.titleGravity
                it.contentText = this.contentText
                it.buttonText = this.buttonText
                it.tone = this.tone
                it.onButtonClickListener = this.onButtonClickListener
            }
        }
    }

    /**
     * Non-Spanned text, including null, gives false. For Spanned text the whole range from 0 to
     * length is searched.
     */
    private fun CharSequence?.hasClickableSpan(): Boolean {
        val spanned = this as? Spanned ?: return false
        return spanned.getSpans(0, spanned.length, ClickableSpan::class.java).isNotEmpty()
    }

    private fun renderContentGroupPadding() {
        // When the button is hidden, the group gets common_space_24 as bottom padding; otherwise
        // the bottom padding is 0. The other three sides keep their current values.
        val bottomPadding = if (buttonText == null) {
            context.resources.getDimensionPixelSize(R.dimen.common_space_24)
        } else 0
        binding.commonMessageDialogContentGroup.setPadding(
            binding.commonMessageDialogContentGroup.paddingLeft,
            binding.commonMessageDialogContentGroup.paddingTop,
            binding.commonMessageDialogContentGroup.paddingRight,
            bottomPadding,
        )
    }

    private fun renderContentMargin() {
        // Only MarginLayoutParams carry a top margin, so with other params the margin is left as
        // it is.
        val layoutParams = binding.commonMessageDialogContent.layoutParams as? ViewGroup.MarginLayoutParams
            ?: return
        // The top margin is 0 without a title and common_space_16 with one, so the body sits at
        // the top edge of the group when it is the only text.
        layoutParams.topMargin = if (titleText == null) {
            0
        } else {
            context.resources.getDimensionPixelSize(R.dimen.common_space_16)
        }
        // Setting the params back on the view is what applies the changed margin.
        binding.commonMessageDialogContent.layoutParams = layoutParams
    }

    private fun setViewListeners() {
        binding.commonMessageDialogButton.setOnClickListener {
            // Nothing here dismisses the dialog, so whether it closes depends on the listener.
            onButtonClickListener.onClick(this, it)
        }
    }
}
