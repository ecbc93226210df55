/*
 * Starts four concurrent coroutines in the receiver scope, each collecting one RecordsViewModel
 * flow and pushing it into RecordsActivity; they run until that scope is cancelled.
 */
package com.brivelix.assistant.impl.ui

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 收集 RecordsViewModel 的 revision/error/busy/finished 四路信号并分发到 Activity。
 *
 * busy → assistantLoading 可见性 + setEnabled(body/actions, !busy)。
 * error 在尚未加载且非 "edit" 场景时额外渲染读取错误。
 */
fun CoroutineScope.observeRecords(activity: RecordsActivity) {
    launch { activity.viewModel.revision.collect { activity.render() } }
    launch {
        activity.viewModel.error.collect { msg ->
            activity.error(msg)
            // The read error is shown only before the first load and outside the "edit" scene; a
            // null message goes only to error().
            if (msg != null && !activity.viewModel.loaded && activity.viewModel.scene != "edit") {
                activity.renderReadError(msg)
            }
        }
    }
    launch {
        activity.viewModel.busy.collect { busy ->
            activity.binding.assistantLoading.visibility = if (busy) View.VISIBLE else View.GONE
            // Body and actions are disabled while busy and re-enabled once busy turns false.
            activity.setEnabled(activity.body, !busy)
            activity.setEnabled(activity.actions, !busy)
        }
    }
    launch { activity.viewModel.finished.collect { if (it) activity.finish() } }
}
