/*
 * Holds at most one TrackerRuntime in an atomic reference and forwards event and flush calls to
 * it. Only the first initialize installs and starts its runtime, and later calls just log at INFO.
 * The put methods differ only in the destination set they hand to putEventInternal, which returns
 * a NOT_INITIALIZED rejection while no runtime is installed. flush and track do nothing before
 * initialization.
 */
package com.brivelix.tracker

import android.content.Context
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tracker.runtime.TrackerDestination
import com.brivelix.tracker.runtime.TrackerRuntime
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/**
 * YueTracker SDK 的全局入口。
 */
object YueTracker {
    private const val TAG = "YueTracker"

    /**
     * Empty until the first initialize wins the compareAndSet. Nothing in this object resets it,
     * so the first runtime and config stay in place and later configs are ignored.
     */
    private val runtimeRef = AtomicReference<TrackerRuntime?>(null)
    private val GSON = Gson()

    /**
     * 初始化 SDK。
     *
     * 该方法是幂等的：重复调用只会记录一条信息日志。
     */
    fun initialize(
        context: Context,
        scope: CoroutineScope,
        config: TrackerConfig,
        providers: TrackerProviders = TrackerProviders(),
        isMainProcess: Boolean = TrackerProcessGuard.isMainProcess(context),
    ) {
        // The runtime is built before the check, so a repeat call still constructs one. If that
        // call loses the compareAndSet below, its runtime is never started and is dropped.
        val runtime = TrackerRuntime(
            context = context,
            scope = scope,
            config = config,
            providers = providers,
            isMainProcess = isMainProcess,
            gson = GSON,
        )
        // Only the caller whose runtime replaces null starts it. Concurrent or later callers fall
        // through to the log path.
        if (runtimeRef.compareAndSet(null, runtime)) {
            runtime.start()
            return
        }
        // Returns early when no writer is selected for INFO and this tag, so publish is only
        // called with a non-empty writer list.
        val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
        if (writers.isEmpty()) {
            return
        }
        Quill.publish(
            writers,
            QuillLevel.INFO,
            TAG,
            null,
            "YueTracker has already been initialized.",
        )
    }

    /**
     * 向 SDK 写入一条事件。
     */
    fun putEvent(
        eventName: String,
        vararg params: Pair<String, Any?>,
        isAddUserInfo: Boolean = true,
        reportToUmeng: Boolean = false,
    ): TrackerPutResult {
        // SELF is always included, and the flag only adds UMENG. For example, reportToUmeng = true
        // gives {SELF, UMENG}.
        var destinations = setOf(TrackerDestination.SELF)
        if (reportToUmeng) {
            destinations = destinations + TrackerDestination.UMENG
        }
        return putEventInternal(
            eventName = eventName,
            params = params,
            isAddUserInfo = isAddUserInfo,
            destinations = destinations,
        )
    }

    /**
     * 向 SDK 写入一条同时输出到两个源的事件。
     */
    fun putEventWithUmeng(
        eventName: String,
        vararg params: Pair<String, Any?>,
        isAddUserInfo: Boolean = true,
    ): TrackerPutResult {
        // The spread operator passes the received vararg array back into putEvent as its varargs.
        return putEvent(
            eventName = eventName,
            params = *params,
            isAddUserInfo = isAddUserInfo,
            reportToUmeng = true,
        )
    }

    /**
     * 仅写入 Umeng 输出源。
     */
    fun putUmengEvent(
        eventName: String,
        vararg params: Pair<String, Any?>,
        isAddUserInfo: Boolean = true,
    ): TrackerPutResult {
        // Unlike putEvent, SELF is left out here, so the event targets UMENG alone.
        return putEventInternal(
            eventName = eventName,
            params = params,
            isAddUserInfo = isAddUserInfo,
            destinations = setOf(TrackerDestination.UMENG),
        )
    }

    /**
     * H5 事件统一入口。
     *
     * 默认使用 `SELF + UMENG` 双输出策略。
     */
    fun putH5Event(
        eventName: String,
        vararg params: Pair<String, Any?>,
        isAddUserInfo: Boolean = true,
    ): TrackerPutResult {
        // Routes through putEventWithUmeng, so H5 events get {SELF, UMENG}.
        return putEventWithUmeng(
            eventName = eventName,
            params = *params,
            isAddUserInfo = isAddUserInfo,
        )
    }

    /**
     * 手动冲洗；目前等价于手动 flush。
     */
    fun track() {
        // Uses the MANUAL reason. Like flush, it is a no-op before initialize.
        flush(TrackerFlushReason.MANUAL)
    }

    /**
     * 手动触发一次 flush。
     */
    fun flush(reason: TrackerFlushReason) {
        runtimeRef.get()?.flush(reason)
    }

    private fun putEventInternal(
        eventName: String,
        params: Array<out Pair<String, Any?>>,
        isAddUserInfo: Boolean,
        destinations: Set<TrackerDestination>,
    ): TrackerPutResult {
        // While the reference is still null, the elvis returns Rejected(NOT_INITIALIZED) instead
        // of throwing, so callers must inspect the result.
        return runtimeRef.get()?.putEvent(
            eventName = eventName,
            params = params,
            isAddUserInfo = isAddUserInfo,
            destinations = destinations,
        ) ?: TrackerPutResult.Rejected(TrackerRejectReason.NOT_INITIALIZED)
    }
}
