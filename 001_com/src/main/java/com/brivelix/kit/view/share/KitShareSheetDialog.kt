/*
 * Builds a bottom-sheet dialog from a title, a row of share actions and a cancel button, all wired
 * up in init. Builder collects the settings and passes a snapshot of them to the private
 * constructor. Each action click calls the listener first, then dismisses the dialog when
 * dismissOnActionClick is set.
 */
package com.brivelix.kit.view.share

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.view.ViewCompat
import com.brivelix.yuehome.R

/**
 * 底部分享面板：标题、一排分享动作和取消按钮。点击动作回调监听器，默认随后关闭面板。
 */
class KitShareSheetDialog private constructor(
    context: Context,
    private val sheetTitle: CharSequence?,
    private val actions: List<ShareAction>,
    private val dismissOnActionClick: Boolean,
    private val listener: OnActionClickListener?,
) : AppCompatDialog(context) {

    data class ShareAction(val id: String, val text: String, val iconResId: Int)

    fun interface OnActionClickListener {
        fun onActionClick(dialog: KitShareSheetDialog, action: ShareAction)
    }

    init {
        val content = LayoutInflater.from(context).inflate(R.layout.dialog_share_sheet_kit, null, false)
        ViewCompat.requireViewById<TextView>(content, R.id.kit_share_sheet_title).apply {
            text = sheetTitle
            // A null or empty title hides the title view.
            visibility = if (sheetTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        val actionRow = ViewCompat.requireViewById<LinearLayout>(content, R.id.kit_share_sheet_actions)
        actions.forEach { action ->
            actionRow.addView(
                TextView(context).apply {
                    text = action.text
                    gravity = Gravity.CENTER
                    setCompoundDrawablesWithIntrinsicBounds(0, action.iconResId, 0, 0)
                    setOnClickListener {
                        listener?.onActionClick(this@KitShareSheetDialog, action)
                        // dismiss runs after the listener, so the listener sees the dialog still
                        // showing.
                        if (dismissOnActionClick) dismiss()
                    }
                },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f),
            )
        }
        // Cancel goes through cancel(), which fires any cancel listener before dismissing.
        ViewCompat.requireViewById<TextView>(content, R.id.kit_share_sheet_cancel).setOnClickListener { cancel() }
        setContentView(content)
        setCanceledOnTouchOutside(true)
        // Pins the window to the bottom of the screen at full width with wrapped height.
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        /**
         * Action clicks dismiss the dialog unless this is turned off.
         */
        private var dismissOnActionClick = true
        private val actions = mutableListOf<ShareAction>()
        private var listener: OnActionClickListener? = null

        fun setTitle(title: CharSequence?) = apply { this.title = title }

        fun setDismissOnActionClick(dismiss: Boolean) = apply { dismissOnActionClick = dismiss }

        fun addAction(action: ShareAction) = apply { actions += action }

        fun setOnActionClickListener(listener: OnActionClickListener) = apply { this.listener = listener }

        fun build(): KitShareSheetDialog =
            KitShareSheetDialog(context, title, actions.toList(), dismissOnActionClick, listener)

        /**
         * Builds a new dialog on each call and shows it right away.
         */
        fun show(): KitShareSheetDialog = build().also { it.show() }
    }
}
