/*
 * Decides which single popup kind may hold the screen among Living, Surprise and OpsReach, with
 * Living ranked highest and OpsReach lowest. Requests enter through requestShow. Each one either
 * occupies the screen and calls that kind's show, or marks a pending flag when a higher kind
 * holds, or is skipped when it is a duplicate or has no slot bound. A higher request preempts a
 * lower holder and re-marks it pending; a higher holder is never interrupted. The holder ends its
 * turn through releaseAndShowNext, which frees the screen and replays pending work, Surprise
 * before OpsReach, while clearSession drops everything at once.
 */
package com.brivelix.popup.impl.scheduler

import com.brivelix.popup.api.OpsReachPopupSlot
import com.brivelix.popup.api.PopupDismissReason
import com.brivelix.popup.api.PopupType
import com.brivelix.popup.api.SurprisePopupSlot
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter

/**
 * 全局弹窗调度器（单 current 模型）。
 *
 * 关键设计：
 * 1. 任一时刻最多只持有一个 `currentType`，其余请求只能排队或跳过；
 * 2. 优先级不可反转：Living > Surprise > OpsReach > NONE；
 * 3. 低优先级请求到来时，不抢占当前高优先级，只标记 pending；
 * 4. 仅更新调度事实，释放由业务容器回调 `releaseAndShowNext` 完成。
 */
class PopupScheduler(
    private var livingShower: LivingShower = AbsentLivingShower,
    private var surpriseSlot: SurprisePopupSlot? = null,
    private var opsReachSlot: OpsReachPopupSlot? = null
) {

    /**
     * This is the one kind that holds the screen, and NONE means free. It is set before the slot's
     * show runs, so a slot that closes synchronously from show by releasing its own type is
     * matched and accepted.
     */
    private var currentType: PopupType = PopupType.NONE
    /**
     * These are flags rather than counters: any number of blocked or preempted requests of one
     * kind collapse into a single replay.
     */
    private var pendingSurprise: Boolean = false
    private var pendingOpsReach: Boolean = false

    /**
     * 绑定 Living 控制器。
     */
    fun bindLivingShower(shower: LivingShower) {
        // Rebinding does not touch currentType. If Living already holds, a later clearSession
        // sends preempt to the new shower, not to the one that was shown.
        livingShower = shower
    }

    /**
     * 绑定 Surprise 容器。
     */
    fun bindSurpriseSlot(slot: SurprisePopupSlot?) {
        // Binding null leaves any pending Surprise flag set; the next attempt to show it finds no
        // slot and clears the flag.
        surpriseSlot = slot
    }

    /**
     * 绑定 OpsReach 容器。
     */
    fun bindOpsReachSlot(slot: OpsReachPopupSlot?) {
        opsReachSlot = slot
    }

    /**
     * Copies the three fields into a new value on each call, so the snapshot does not follow later
     * changes.
     */
    fun state(): PopupSchedulerState {
        return PopupSchedulerState(
            currentType = currentType,
            pendingSurprise = pendingSurprise,
            pendingOpsReach = pendingOpsReach
        )
    }

    fun currentType(): PopupType = currentType

    /**
     * 申请展示指定类型弹窗。
     */
    fun requestShow(type: PopupType) {
        when (type) {
            PopupType.LIVING -> requestLiving()
            PopupType.SURPRISE -> requestSurprise()
            PopupType.OPS_REACH -> requestOpsReach()
            PopupType.NONE -> {
                val level = QuillLevel.WARN
                val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
                if (writers.isNotEmpty()) {
                    Quill.publish(writers, level, TAG, null, "Ignore requestShow for NONE.")
                }
            }
        }
    }

    /**
     * 释放当前弹窗并尝试展示下一个 pending。
     *
     * 仅允许持有者类型自身触发释放，其他类型的释放请求被忽略。
     */
    fun releaseAndShowNext(type: PopupType, reason: PopupDismissReason) {
        if (type == PopupType.NONE) return
        // A release from a type that is not the holder changes no state, and only a log line is
        // written. One case is a release arriving after that popup was preempted, since preemption
        // sets currentType to NONE first. When no writer takes WARN, the method returns just the
        // same.
        if (currentType != type) {
            val level = QuillLevel.WARN
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isEmpty()) return
            val message = try {
                "Ignore release for $type while current is $currentType, reason=$reason."
            } catch (e: Throwable) {
                Quill.publish(
                    writers, level, TAG,
                    Quill.preserveOriginalThrowable(e, null),
                    Quill.messageSupplierFailureMessage(null)
                )
                return
            }
            Quill.publish(writers, level, TAG, null, message)
            return
        }

        // The screen is freed before showNextPending, which only acts when currentType is NONE.
        // Example: Surprise preempted OpsReach, leaving pendingOpsReach true; releasing SURPRISE
        // here sets NONE, and showNextPending re-requests OpsReach.
        currentType = PopupType.NONE
        val level = QuillLevel.INFO
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isNotEmpty()) {
            val message = try {
                "Released $type, reason=$reason."
            } catch (e: Throwable) {
                Quill.publish(
                    writers, level, TAG,
                    Quill.preserveOriginalThrowable(e, null),
                    Quill.messageSupplierFailureMessage(null)
                )
                null
            }
            if (message != null) {
                Quill.publish(writers, level, TAG, null, message)
            }
        }
        showNextPending()
    }

    /**
     * 强制清空调度会话。
     *
     * 调用当前持有者的 `preempt`，并重置所有状态。
     */
    fun clearSession() {
        // All state is reset before preempt runs, so a release made from inside preempt is
        // ignored as stale and nothing pending before the clear is shown later.
        val holder = currentType
        currentType = PopupType.NONE
        pendingSurprise = false
        pendingOpsReach = false
        when (holder) {
            PopupType.LIVING -> livingShower.preempt()
            PopupType.SURPRISE -> surpriseSlot?.preempt()
            PopupType.OPS_REACH -> opsReachSlot?.preempt()
            PopupType.NONE -> Unit
        }
        val level = QuillLevel.INFO
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) return
        Quill.publish(writers, level, TAG, null, "Session cleared.")
    }

    private fun requestLiving() {
        if (currentType == PopupType.LIVING) {
            val level = QuillLevel.INFO
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isEmpty()) return
            Quill.publish(writers, level, TAG, null, "Living already occupied; skip duplicate request.")
            return
        }
        // If Surprise or OpsReach is current, this marks it pending and calls its preempt, so it
        // is replayed once Living is released. If nothing holds, it does nothing.
        preemptLowerThan(PopupType.LIVING)
        currentType = PopupType.LIVING
        val level = QuillLevel.INFO
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, level, TAG, null, "Occupy Living.")
        }
        livingShower.show()
    }

    private fun requestSurprise() {
        // Surprise never interrupts Living; the request is remembered and replayed after Living
        // releases.
        if (currentType == PopupType.LIVING) {
            pendingSurprise = true
            val level = QuillLevel.INFO
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isEmpty()) return
            Quill.publish(writers, level, TAG, null, "Surprise blocked by Living; mark pending.")
            return
        }
        if (currentType == PopupType.SURPRISE) {
            val level = QuillLevel.INFO
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isEmpty()) return
            Quill.publish(writers, level, TAG, null, "Surprise already occupied; skip duplicate request.")
            return
        }

        val slot = surpriseSlot
        if (slot == null) {
            val level = QuillLevel.WARN
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, TAG, null, "Surprise slot unregistered; skip without occupying.")
            }
            // The flag must be cleared before showNextPending, because that call re-enters
            // requestShow(SURPRISE) while the flag is set, and leaving it true would recurse
            // without end. Example: both flags are true and no Surprise slot is bound. The flag is
            // cleared, showNextPending then sees only pendingOpsReach, and OpsReach is shown.
            pendingSurprise = false
            // Here currentType can only be NONE or OPS_REACH. When OpsReach is current it keeps
            // the screen, and no replay is needed.
            if (currentType == PopupType.NONE) {
                showNextPending()
            }
            return
        }

        // If OpsReach holds, it is marked pending and preempted before Surprise takes over.
        preemptLowerThan(PopupType.SURPRISE)
        currentType = PopupType.SURPRISE
        pendingSurprise = false
        val level = QuillLevel.INFO
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, level, TAG, null, "Occupy Surprise.")
        }
        slot.show()
    }

    private fun requestOpsReach() {
        // Both higher kinds block OpsReach; the flag lets showNextPending retry it after the
        // holder releases.
        if (currentType == PopupType.LIVING || currentType == PopupType.SURPRISE) {
            pendingOpsReach = true
            val level = QuillLevel.INFO
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isEmpty()) return
            val message = try {
                "OpsReach blocked by $currentType; mark pending."
            } catch (e: Throwable) {
                Quill.publish(
                    writers, level, TAG,
                    Quill.preserveOriginalThrowable(e, null),
                    Quill.messageSupplierFailureMessage(null)
                )
                return
            }
            Quill.publish(writers, level, TAG, null, message)
            return
        }
        if (currentType == PopupType.OPS_REACH) {
            val level = QuillLevel.INFO
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isEmpty()) return
            Quill.publish(writers, level, TAG, null, "OpsReach already occupied; skip duplicate request.")
            return
        }

        // Past the checks above, currentType can only be NONE, so no preemption is needed before
        // occupying.
        val slot = opsReachSlot
        if (slot == null) {
            val level = QuillLevel.WARN
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, TAG, null, "OpsReach slot unregistered; skip without occupying.")
            }
            // The flag is dropped, so a request that had been waiting is not replayed until
            // OpsReach is requested again.
            pendingOpsReach = false
            return
        }

        currentType = PopupType.OPS_REACH
        pendingOpsReach = false
        val level = QuillLevel.INFO
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, level, TAG, null, "Occupy OpsReach.")
        }
        slot.show()
    }

    private fun preemptLowerThan(incoming: PopupType) {
        if (currentType == PopupType.NONE) return
        // Only a strictly higher incoming kind preempts, as decided by isHigherThan. An equal kind
        // never reaches here, because each request method returns on duplicates first.
        if (!incoming.isHigherThan(currentType)) return

        when (currentType) {
            PopupType.LIVING -> {
                // Living 不被更低优先级打断。
            }

            // The holder is pushed back to pending, and currentType is set to NONE before its
            // preempt runs. A release the slot sends from inside preempt therefore no longer
            // matches and is ignored, and the caller then occupies the screen.
            PopupType.SURPRISE -> {
                pendingSurprise = true
                currentType = PopupType.NONE
                val level = QuillLevel.INFO
                val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
                if (writers.isNotEmpty()) {
                    val message = try {
                        "Preempt Surprise for $incoming; mark pendingSurprise."
                    } catch (e: Throwable) {
                        Quill.publish(
                            writers, level, TAG,
                            Quill.preserveOriginalThrowable(e, null),
                            Quill.messageSupplierFailureMessage(null)
                        )
                        null
                    }
                    if (message != null) {
                        Quill.publish(writers, level, TAG, null, message)
                    }
                }
                surpriseSlot?.preempt()
            }

            PopupType.OPS_REACH -> {
                pendingOpsReach = true
                currentType = PopupType.NONE
                val level = QuillLevel.INFO
                val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
                if (writers.isNotEmpty()) {
                    val message = try {
                        "Preempt OpsReach for $incoming; mark pendingOpsReach."
                    } catch (e: Throwable) {
                        Quill.publish(
                            writers, level, TAG,
                            Quill.preserveOriginalThrowable(e, null),
                            Quill.messageSupplierFailureMessage(null)
                        )
                        null
                    }
                    if (message != null) {
                        Quill.publish(writers, level, TAG, null, message)
                    }
                }
                opsReachSlot?.preempt()
            }

            PopupType.NONE -> Unit
        }
    }

    /**
     * Replays pending work through requestShow, Surprise first, so the usual slot checks apply.
     * OpsReach is tried here only when no Surprise is pending, and nothing happens while a kind
     * holds the screen.
     */
    private fun showNextPending() {
        if (currentType != PopupType.NONE) return

        if (pendingSurprise) {
            requestShow(PopupType.SURPRISE)
            return
        }
        if (pendingOpsReach) {
            requestShow(PopupType.OPS_REACH)
        }
    }

    private companion object {
        private const val TAG = "PopupScheduler"
    }
}
