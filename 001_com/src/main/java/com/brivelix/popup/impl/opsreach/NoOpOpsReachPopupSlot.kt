/*
 * Stands in for an ops-reach popup slot that never shows UI. Every call is only logged at DEBUG,
 * except show, which at once reports SHOW_FAILED through notifyClosed to the onClosed callback its
 * owner supplied. The close arrives synchronously inside show, so whoever called show hears the
 * dismissal before show returns. A scheduler that marked the slot as occupied before calling show
 * can therefore release it right away.
 */
package com.brivelix.popup.impl.opsreach

import com.brivelix.popup.api.OpsReachPopupSlot
import com.brivelix.popup.api.PopupDismissReason
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter

/**
 * 运营触达弹窗 NoOp 占位实现。
 *
 * 设计意图：
 * 1. 业务未落地时提供稳定的 slot 对象给容器绑定；
 * 2. 不主动触发 UI，也不发起触达策略请求；
 * 3. 通过统一回调协议保证调度链路完整，但不占坑。
 */
class NoOpOpsReachPopupSlot(
    private val onClosed: (PopupDismissReason) -> Unit
) : OpsReachPopupSlot {

    override fun onDeferredInitAllowed() {
        val level = QuillLevel.DEBUG
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) return
        Quill.publish(writers, level, TAG, null, "onDeferredInitAllowed ignored: ops-reach business not implemented.")
    }

    override fun onMainTabChanged(tabScene: Int) {
        val level = QuillLevel.DEBUG
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) return
        // Building the message is guarded: if it throws, a substitute failure message carrying the
        // original throwable is published instead, and the method returns without the normal log
        // line.
        val message = try {
            "onMainTabChanged ignored tabScene=$tabScene"
        } catch (e: Throwable) {
            Quill.publish(
                writers, level, TAG,
                Quill.preserveOriginalThrowable(e, null),
                Quill.messageSupplierFailureMessage(null)
            )
            return
        }
        Quill.publish(writers, level, TAG, null, message)
    }

    override fun show() {
        val level = QuillLevel.DEBUG
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, level, TAG, null, "show: immediate notifyClosed to avoid occupying scheduler.")
        }
        // This runs whether or not any writer takes DEBUG, so the close is delivered even when
        // logging is off.
        notifyClosed(PopupDismissReason.SHOW_FAILED)
    }

    override fun preempt() {
        val level = QuillLevel.DEBUG
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) return
        Quill.publish(writers, level, TAG, null, "preempt ignored: no UI to dismiss.")
    }

    override fun notifyClosed(reason: PopupDismissReason) {
        onClosed(reason)
    }

    private companion object {
        private const val TAG = "NoOpOpsReachSlot"
    }
}
