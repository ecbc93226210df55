/*
 * A log-only LivingShower that the scheduler holds until bindLivingShower supplies a real one.
 * show never reports back, so LIVING stays the current type until releaseAndShowNext(LIVING) or
 * clearSession runs.
 */
package com.brivelix.popup.impl.scheduler

import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter

/**
 * Living 占位 shower。
 *
 * 设计意图：
 * - 在 Living 容器未绑定前提供占位实现，仅输出告警日志。
 */
object AbsentLivingShower : LivingShower {

    override fun show() {
        val level = QuillLevel.WARN
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) return
        Quill.publish(writers, level, TAG, null, "LivingShower is not bound; occupy may linger until release.")
    }

    override fun preempt() {
        val level = QuillLevel.WARN
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) return
        Quill.publish(writers, level, TAG, null, "LivingShower is not bound; preempt ignored.")
    }

    /**
     * Shares the scheduler's tag, so these warnings sit beside its own log lines.
     */
    private const val TAG = "PopupScheduler"
}
