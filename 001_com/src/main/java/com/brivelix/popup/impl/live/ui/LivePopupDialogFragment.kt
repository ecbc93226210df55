/*
 * Shows a live-room entrance popup and reports to a callback how it ended: entered, or dismissed
 * by the back key, the close button or an outside tap. newInstance fills the summary and callback
 * fields before the fragment is shown. Every exit path reports once and then nulls the callback,
 * so a later cancel or dismiss reports nothing more. Entering opens the room's web page first and
 * only then notifies and dismisses.
 */
package com.brivelix.popup.impl.live.ui

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.brivelix.popup.api.PopupDismissReason
import com.brivelix.popup.api.model.LivePopupSummary
import com.brivelix.popup.impl.R
import com.brivelix.popup.impl.databinding.PopupDialogLiveBinding
import com.brivelix.popup.impl.live.LiveRoomUrlBuilder
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.ui.activity.BrivelixWebActivity
import com.bumptech.glide.Glide

/**
 * The live entrance dialog: cover, title, enter and close. The summary and the callback are kept in
 * fields (the callback is not parcelable), so a dialog re-created by the system closes itself.
 */
internal class LivePopupDialogFragment : DialogFragment() {
    private var summary: LivePopupSummary? = null
    private var callback: LivePopupDialogCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // dismissAllowingStateLoss avoids throwing if the host has already saved its state.
        if (summary == null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            // An outside tap cancels the dialog, and the cancel is reported as OUTSIDE in
            // onCancel.
            setCanceledOnTouchOutside(true)
            // A transparent window background leaves only the layout's own drawing visible.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Back is told apart from an outside tap, which reaches onCancel.
            setOnKeyListener { _, keyCode, event ->
                if (keyCode != KeyEvent.KEYCODE_BACK) return@setOnKeyListener false
                // Only ACTION_UP reports, so one press reports once. Returning true for the down
                // event as well stops the dialog's own back handling from cancelling it and also
                // reporting OUTSIDE.
                if (event.action == KeyEvent.ACTION_UP) closeBy(PopupDismissReason.BACK)
                true
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = PopupDialogLiveBinding.inflate(inflater, container, false)
        // Without a summary the empty layout is returned unfilled; onCreate has already asked for
        // dismissal.
        val summary = summary ?: return binding.root
        // A null title keeps whatever text the layout itself sets.
        summary.title?.let { binding.popupLiveTitle.text = it }
        // Glide is bound to the fragment, so the load follows its lifecycle; the placeholder shows
        // until the cover arrives.
        Glide.with(this)
            .load(summary.coverUrl)
            .placeholder(R.drawable.popup_ic_living_placeholder)
            .into(binding.popupLiveCover)
        binding.popupLiveClose.setOnClickListener { closeBy(PopupDismissReason.CLOSE_BUTTON) }
        binding.popupLiveEnterButton.setOnClickListener { enterLiveRoom(summary) }
        return binding.root
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // The callback is nulled after reporting so that no other path can report a second
        // outcome.
        callback?.onUserDismissed(PopupDismissReason.OUTSIDE)
        callback = null
    }

    private fun enterLiveRoom(summary: LivePopupSummary) {
        // The room is opened before the callback hears of it and before the dialog is dismissed.
        BrivelixWebActivity.enter(
            context = requireContext(),
            url = LiveRoomUrlBuilder.build(summary.livePath),
            requiresToken = true,
            immersive = true,
            authMode = WebAuthMode.TENANT,
        )
        callback?.onEnteredLiveRoom()
        callback = null
        dismissAllowingStateLoss()
    }

    private fun closeBy(reason: PopupDismissReason) {
        // Shared by the back key and the close button, which differ only in the reason they pass.
        callback?.onUserDismissed(reason)
        callback = null
        dismissAllowingStateLoss()
    }

    companion object {
        fun newInstance(summary: LivePopupSummary, callback: LivePopupDialogCallback): LivePopupDialogFragment =
            LivePopupDialogFragment().apply {
                this.summary = summary
                this.callback = callback
            }
    }
}
