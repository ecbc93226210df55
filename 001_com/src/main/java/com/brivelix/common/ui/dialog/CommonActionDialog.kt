/*
 * Shows a centered dialog with an optional title, optional body and up to two action buttons. The
 * Builder collects texts, title alignment, the button width split and click listeners. build()
 * then copies them into a new instance through the private constructor, and nothing is inflated
 * until the dialog is first created. onCreate sets the inflated layout, renders each view by
 * whether its text is null, adjusts padding, margins and button weights, and wires the buttons to
 * the stored listeners. Each listener receives the dialog and the clicked view.
 */
package com.brivelix.common.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.brivelix.common.R
import com.brivelix.common.databinding.CommonDialogActionBinding
import com.brivelix.common.ui.listener.OnEnvironmentClickListener

/**
 * 通用双按钮样式弹窗：支持标题可选、标题对齐、正文、取消/确定按钮与点击事件。
 */
class CommonActionDialog private constructor(context: Context) : CommonCenterDialog(context) {

    private var titleText: CharSequence? = null
    private var titleGravity: Int = Gravity.START
    private var contentText: CharSequence? = null
    private var negativeButtonText: CharSequence? = null
    private var positiveButtonText: CharSequence? = null
    /**
     * Share of the row's weight given to the negative button when both buttons show; build()
     * replaces null with 0.5.
     */
    private var actionButtonEccentricity: Float? = null

    private var onNegativeClickListener: OnEnvironmentClickListener<CommonActionDialog>? = null
    private var onPositiveClickListener: OnEnvironmentClickListener<CommonActionDialog>? = null

    /**
     * Inflated on first access, which happens in onCreate through setContentView.
     */
    private val binding: CommonDialogActionBinding by lazy {
        CommonDialogActionBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        renderContent()
        setViewListeners()
    }

    private fun renderContent() {
        // Only null hides a view here, so any non-null text, even with no characters, keeps its
        // view visible.
        binding.commonActionDialogContentGroup.isVisible =
            titleText != null || contentText != null

        binding.commonActionDialogTitle.text = titleText
        binding.commonActionDialogTitle.gravity = titleGravity
        binding.commonActionDialogTitle.isVisible = titleText != null

        binding.commonActionDialogContent.text = contentText
        binding.commonActionDialogContent.isVisible = contentText != null
        // LinkMovementMethod is installed only when the content holds a ClickableSpan, so taps
        // reach those spans. Otherwise it is set to null and the text handles no link touches.
        binding.commonActionDialogContent.movementMethod = if (
            contentText?.hasClickableSpan() == true
        ) {
            LinkMovementMethod.getInstance()
        } else {
            null
        }
        // Removes the colored highlight drawn over a span while it is tapped.
        binding.commonActionDialogContent.highlightColor = Color.TRANSPARENT

        binding.commonActionDialogNegative.text = negativeButtonText
        binding.commonActionDialogNegative.isVisible = negativeButtonText != null
        binding.commonActionDialogPositive.text = positiveButtonText
        binding.commonActionDialogPositive.isVisible = positiveButtonText != null

        renderContentGroupPadding()
        renderTextMargins()
        renderActionLayout()
    }

    private fun CharSequence.hasClickableSpan(): Boolean {
        // Plain strings are not Spanned and so report no clickable spans.
        val spanned = this as? Spanned ?: return false
        return spanned.getSpans(0, length, ClickableSpan::class.java).isNotEmpty()
    }

    private fun renderContentGroupPadding() {
        // With no buttons at all, the content group gets common_space_24 bottom padding; with any
        // button it gets 0. Its other three paddings are kept as they are.
        val bottomPadding = if (
            negativeButtonText == null && positiveButtonText == null
        ) {
            context.resources.getDimensionPixelSize(R.dimen.common_space_24)
        } else {
            0
        }
        binding.commonActionDialogContentGroup.setPadding(
            binding.commonActionDialogContentGroup.paddingLeft,
            binding.commonActionDialogContentGroup.paddingTop,
            binding.commonActionDialogContentGroup.paddingRight,
            bottomPadding
        )
    }

    private fun renderTextMargins() {
        // The content gets the common_space_16 top gap only when a title exists above it.
        updateTopMargin(
            view = binding.commonActionDialogContent,
            margin = if (titleText != null) {
                context.resources.getDimensionPixelSize(R.dimen.common_space_16)
            } else {
                0
            }
        )
    }

    private fun updateTopMargin(view: View, margin: Int) {
        // Leaves the view unchanged if its parent's params carry no margins.
        val layoutParams = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        layoutParams.topMargin = margin
        // Reassigning the params makes the view request a new layout with the changed margin.
        view.layoutParams = layoutParams
    }

    private fun renderActionLayout() {
        val hasNegative = negativeButtonText != null
        val hasPositive = positiveButtonText != null
        val hasBothActions = hasNegative && hasPositive

        binding.commonActionDialogActions.isVisible = hasNegative || hasPositive
        // With both texts null the whole row is hidden, and the button params are left untouched.
        if (binding.commonActionDialogActions.isVisible.not()) {
            return
        }

        // Clamped to 0..1; for example, 0.3 gives the negative button weight 0.3 and the positive
        // 0.7, while 1.5 becomes 1 and leaves the positive weight at 0. The default applies only
        // if the field is null.
        val eccentricity = actionButtonEccentricity?.coerceIn(0f, 1f) ?: DEFAULT_ACTION_BUTTON_ECCENTRICITY
        // Half of this gap goes on each side between the buttons; with 24 px, the negative button
        // gets 12 px at its end and the positive 12 px at its start. Integer division drops a
        // pixel when the gap is odd.
        val actionGap = context.resources.getDimensionPixelSize(R.dimen.common_space_24)

        // A lone visible button gets the full weight of 1 and no margins, so it fills the row.
        applyActionButtonLayout(
            button = binding.commonActionDialogNegative,
            weight = if (hasBothActions) eccentricity else ACTION_BUTTON_FULL_WEIGHT,
            marginStart = 0,
            marginEnd = if (hasBothActions) actionGap / 2 else 0
        )
        applyActionButtonLayout(
            button = binding.commonActionDialogPositive,
            weight = if (hasBothActions) ACTION_BUTTON_FULL_WEIGHT - eccentricity else ACTION_BUTTON_FULL_WEIGHT,
            marginStart = if (hasBothActions) actionGap / 2 else 0,
            marginEnd = 0
        )
    }

    private fun applyActionButtonLayout(
        button: Button,
        weight: Float,
        marginStart: Int,
        marginEnd: Int
    ) {
        // Falls back to new params with 0 width and WRAP_CONTENT height when the button's params
        // are not LinearLayout ones. Width 0 lets the weight alone decide the width.
        val layoutParams = (button.layoutParams as? LinearLayout.LayoutParams)
            ?: LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.width = 0
        layoutParams.weight = weight
        layoutParams.marginStart = marginStart
        layoutParams.marginEnd = marginEnd
        button.layoutParams = layoutParams
    }

    private fun setViewListeners() {
        // With no listener set, a click does nothing; the dialog is dismissed only if a listener
        // calls dismiss.
        binding.commonActionDialogNegative.setOnClickListener { view ->
            onNegativeClickListener?.onClick(this, view)
        }
        binding.commonActionDialogPositive.setOnClickListener { view ->
            onPositiveClickListener?.onClick(this, view)
        }
    }

    /**
     * 通用双按钮弹窗构建器
     *
     * Example: 仅确认样式
     * ```kotlin
     * val dialog = CommonActionDialog.Builder(context)
     *     .setContent("当前包版本过老，请先更新版本后再继续")
     *     .setPositiveButtonText("好的")
     *     .setOnPositiveClickListener { dialog, _ -> dialog.dismiss() }
     *     .build()
     * ```
     *
     * Example: 双按钮样式
     * ```kotlin
     * val dialog = CommonActionDialog.Builder(context)
     *     .setTitle("确认推荐")
     *     .setContent("请确认要推荐这个人吗？推荐后不可修改！")
     *     .setNegativeButtonText("取消")
     *     .setPositiveButtonText("确认推荐")
     *     .setOnNegativeClickListener { dialog, _ -> dialog.dismiss() }
     *     .setOnPositiveClickListener { dialog, _ -> dialog.dismiss() }
     *     .build()
     * ```
     */
    class Builder(private val context: Context) {
        /**
         * These mirror the dialog's fields; all start null except the title gravity, which starts
         * at START.
         */
        private var titleText: CharSequence? = null
        private var titleGravity: Int = Gravity.START
        private var contentText: CharSequence? = null
        private var negativeButtonText: CharSequence? = null
        private var positiveButtonText: CharSequence? = null
        private var actionButtonEccentricity: Float? = null
        private var onNegativeClickListener: OnEnvironmentClickListener<CommonActionDialog>? = null
        private var onPositiveClickListener: OnEnvironmentClickListener<CommonActionDialog>? = null

        /**
         * 设置标题，默认按文本语言方向靠左展示。
         */
        fun setTitle(text: CharSequence?): Builder = apply { titleText = text }

        /**
         * 设置标题在可用宽度内的对齐方式。
         */
        fun setTitleGravity(gravity: Int): Builder = apply { titleGravity = gravity }

        /**
         * 设置正文，支持普通文本、HTML 转换后的带 span 文本和普通 ClickableSpan。
         */
        fun setContent(text: CharSequence?): Builder = apply { contentText = text }

        /**
         * 设置取消按钮文案，不设置时不显示取消按钮。
         */
        fun setNegativeButtonText(text: CharSequence?): Builder =
            apply { negativeButtonText = text }

        /**
         * 设置确定按钮文案，不设置时不显示确定按钮。
         */
        fun setPositiveButtonText(text: CharSequence?): Builder =
            apply { positiveButtonText = text }

        /**
         * 设置取消/确定按钮偏心率。0 到 1，默认 0.5 五五分，小于 0.5 确定更宽，大于 0.5 取消更宽。
         */
        fun setActionButtonEccentricity(eccentricity: Float?): Builder =
            apply { actionButtonEccentricity = eccentricity }

        /**
         * 设置取消按钮点击监听。
         */
        fun setOnNegativeClickListener(
            listener: OnEnvironmentClickListener<CommonActionDialog>?
        ): Builder = apply { onNegativeClickListener = listener }

        /**
         * 设置确定按钮点击监听。
         */
        fun setOnPositiveClickListener(
            listener: OnEnvironmentClickListener<CommonActionDialog>?
        ): Builder = apply { onPositiveClickListener = listener }

        /**
         * 构建弹窗实例，取消和确定按钮是否显示由对应文案是否存在决定。
         */
        fun build(): CommonActionDialog {
            // Each build() makes a new dialog from the builder's current values, so one builder
            // can produce several dialogs that share the same listener objects.
            return CommonActionDialog(context = context).also { dialog ->
                dialog.titleText = titleText
                dialog.titleGravity = titleGravity
                dialog.contentText = contentText
                dialog.negativeButtonText = negativeButtonText
                dialog.positiveButtonText = positiveButtonText
                // A null eccentricity becomes 0.5, an even split. Out-of-range values are kept
                // here and only clamped in renderActionLayout.
                dialog.actionButtonEccentricity = actionButtonEccentricity
                    ?: DEFAULT_ACTION_BUTTON_ECCENTRICITY
                dialog.onNegativeClickListener = onNegativeClickListener
                dialog.onPositiveClickListener = onPositiveClickListener
            }
        }
    }

    private companion object {
        const val DEFAULT_ACTION_BUTTON_ECCENTRICITY = 0.5f
        const val ACTION_BUTTON_FULL_WEIGHT = 1f
    }
}
