/*
 * Exposes a PopupScheduler as the scheduler capability. The public methods pass straight through
 * to it, and initialize creates no-op Surprise and OpsReach slots. Each slot's callback releases
 * its own popup type with the given reason so that the scheduler can show the next popup. Internal
 * hooks called by the host forward deferred-init and tab events to the slots and session clearing
 * to the scheduler.
 */
package com.brivelix.popup.impl.capability

import android.app.Application

import com.brivelix.popup.api.OpsReachPopupSlot
import com.brivelix.popup.api.PopupDismissReason
import com.brivelix.popup.api.PopupSchedulerCapability
import com.brivelix.popup.api.PopupType
import com.brivelix.popup.api.SurprisePopupSlot
import com.brivelix.popup.impl.opsreach.NoOpOpsReachPopupSlot
import com.brivelix.popup.impl.scheduler.PopupScheduler
import com.brivelix.popup.impl.surprise.NoOpSurprisePopupSlot
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel

class PopupSchedulerCapabilityImpl(
    private val popupScheduler: PopupScheduler,
) : PopupSchedulerCapability {
    private companion object {
        private const val TAG = "PopupSchedulerCap"
    }

    /**
     * Null until initialize runs. The null checks mean a repeated initialize does not create or
     * bind a second slot.
     */
    private var surpriseSlot: SurprisePopupSlot? = null

    private var opsReachSlot: OpsReachPopupSlot? = null

    /**
     * The no-argument form builds its own PopupScheduler.
     */
    constructor() : this(PopupScheduler())

    override fun initialize(application: Application) {
        if (surpriseSlot == null) {
            // When this slot dismisses, it releases SURPRISE with the given reason so the queue
            // can move on.
            NoOpSurprisePopupSlot { reason ->
                popupScheduler.releaseAndShowNext(PopupType.SURPRISE, reason)
            }.also {
                surpriseSlot = it
                // The slot is stored before it is bound, so the notify hooks reach the same
                // instance the scheduler uses.
                popupScheduler.bindSurpriseSlot(it)
            }
        }
        if (opsReachSlot == null) {
            NoOpOpsReachPopupSlot { reason ->
                popupScheduler.releaseAndShowNext(PopupType.OPS_REACH, reason)
            }.also {
                opsReachSlot = it
                popupScheduler.bindOpsReachSlot(it)
            }
        }
        sinfo("Registered no-op Surprise and OpsReach slots.")
    }

    /** 转发给两类槽；由 [PopupHostCapabilityImpl.onDeferredInitAllowed] 调用。 */
    internal fun notifyDeferredInitAllowed() {
        // Before initialize both slots are null, so the call does nothing.
        surpriseSlot?.onDeferredInitAllowed()
        opsReachSlot?.onDeferredInitAllowed()
    }

    /** 主 Tab 切换仅转发给 OpsReach 槽。 */
    internal fun notifyOpsReachMainTabChanged(tabScene: Int) {
        // Tab changes go only to OpsReach; the Surprise slot is not told.
        opsReachSlot?.onMainTabChanged(tabScene)
    }

    override fun requestShow(type: PopupType) {
        popupScheduler.requestShow(type)
    }

    override fun releaseAndShowNext(
        type: PopupType,
        reason: PopupDismissReason,
    ) {
        popupScheduler.releaseAndShowNext(type, reason)
    }

    override fun currentType(): PopupType = popupScheduler.currentType()

    /** 把底层 [PopupScheduler] 暴露给模块内调用方；不在跨模块 [PopupSchedulerCapability] 公开。 */
    internal fun scheduler(): PopupScheduler = popupScheduler

    /** 会话级 Scheduler 清场；由 Host Impl 在清理会话时调用。 */
    internal fun clearSession() {
        popupScheduler.clearSession()
    }

    private fun sinfo(message: String) {
        val level = QuillLevel.INFO
        val writers = Quill.selectWriters(level, TAG)
        // When no writer accepts INFO for this tag, nothing is published.
        if (writers.isEmpty()) {
            return
        }
        Quill.publish(writers, level, TAG, null, message)
    }
}
