/*
 * Stands in for a surprise popup that never shows anything, so each show() reports itself closed
 * at once as SHOW_FAILED through the callback given at construction. Deferred init and preempt
 * only log. Each log first asks Quill for DEBUG writers under this tag and publishes only when
 * there are some.
 */
package com.brivelix.popup.impl.surprise

import com.brivelix.popup.api.PopupDismissReason
import com.brivelix.popup.api.SurprisePopupSlot
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel

/**
 * 出奇业务尚未实现。用适配器占位：show 时**立即** [notifyClosed]，
 * 避免占住调度器。
 */
internal class NoOpSurprisePopupSlot(
    private val onClosed: (PopupDismissReason) -> Unit,
) : SurprisePopupSlot {

    override fun onDeferredInitAllowed() {
        val level = QuillLevel.DEBUG
        val writers = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) return
        Quill.publish(
            writers,
            level,
            TAG,
            null,
            "onDeferredInitAllowed ignored: surprise business not implemented.",
        )
    }

    override fun show() {
        val level = QuillLevel.DEBUG
        val writers = Quill.selectWriters(level, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(
                writers,
                level,
                TAG,
                null,
                "show: immediate notifyClosed to avoid occupying scheduler.",
            )
        }
        // Runs even when no writer was found, so onClosed is called before show() returns.
        notifyClosed(PopupDismissReason.SHOW_FAILED)
    }

    override fun preempt() {
        val level = QuillLevel.DEBUG
        val writers = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) return
        // Nothing was shown, so onClosed is not called here.
        Quill.publish(writers, level, TAG, null, "preempt ignored: no UI to dismiss.")
    }

    override fun notifyClosed(reason: PopupDismissReason) {
        // Passes the reason on unchanged.
        onClosed(reason)
    }

    private companion object {
        private const val TAG = "NoOpSurpriseSlot"
    }
}
