/*
 * Sets up a full-width, dimmed bind prompt whose only output is a boolean posted under REQUEST_KEY
 * when the bind action is clicked. Callers register a fragment result listener for REQUEST_KEY and
 * read the flag with readBindRequested.
 */
package com.brivelix.user.impl.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.brivelix.user.impl.databinding.DialogUserMineWechatBindBinding

/**
 * 微信绑定引导弹窗：
 * - 立即绑定：通过 [REQUEST_KEY] 回传“需要立即绑定账号”；
 * - 关闭：直接关闭弹窗。
 */
class UserMineWechatBindDialogFragment : DialogFragment() {

    private var binding: DialogUserMineWechatBindBinding? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = DialogUserMineWechatBindBinding.inflate(inflater, container, false).also {
        binding = it
    }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindActions()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            setGravity(Gravity.CENTER)
            // The attributes copy is reassigned so the window applies the new dim amount, and
            // FLAG_DIM_BEHIND is added so the dim is drawn.
            attributes = attributes.apply {
                dimAmount = DIALOG_DIM_AMOUNT
            }
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun bindActions() {
        binding?.apply {
            userWechatBindAction.setOnClickListener {
                // Only this button posts a result; closing the dialog or tapping outside dismisses
                // it without one.
                parentFragmentManager.setFragmentResult(
                    REQUEST_KEY,
                    Bundle().apply { putBoolean(RESULT_BIND_REQUESTED, true) },
                )
                dismissAllowingStateLoss()
            }
            userWechatBindClose.setOnClickListener {
                dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        const val REQUEST_KEY = "UserMineWechatBindDialog"
        private const val RESULT_BIND_REQUESTED = "bind_requested"
        private const val DIALOG_DIM_AMOUNT = 0.68f

        /**
         * Defaults to false, so a bundle without the flag reads as no bind requested.
         */
        fun readBindRequested(result: Bundle): Boolean = result.getBoolean(RESULT_BIND_REQUESTED, false)
    }
}
