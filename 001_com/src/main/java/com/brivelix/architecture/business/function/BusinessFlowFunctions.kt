/*
 * Composes a business pipeline out of Flow operators. withLoading puts Loading in front of a
 * stream of Outcome values. consumeLoading turns Loading into start and completion callbacks on a
 * BusinessProgressProcessor. consumeError sends Error outcomes to a BusinessErrorProcessor, and
 * consumeSuccessMeta unpacks each Success into a data/metadata pair. Chained in that order, the
 * caller receives plain values, and progress and errors are reported as side effects. Each
 * operator builds a cold flow, so every new collection runs the upstream and its callbacks again.
 */
package com.brivelix.architecture.business.function

import com.brivelix.architecture.business.model.ArchitectureBusiness
import com.brivelix.architecture.business.processor.BusinessErrorProcessor
import com.brivelix.architecture.business.processor.BusinessProgressProcessor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transform

/** 先发出 Loading，再发出 [source] 的结果。 */
fun <T, M> withLoading(
    source: Flow<ArchitectureBusiness.Outcome<T, M>>,
): Flow<ArchitectureBusiness<T, M>> = flow {
    // Loading is emitted and handled downstream before source is collected, so a following
    // consumeLoading reports start before any work inside source begins.
    emit(ArchitectureBusiness.Loading)
    emitAll(source)
}

/**
 * The distinct JVM name stops this receiver overload from clashing with the top-level withLoading,
 * because both erase to the same static signature in this file's class.
 */
@JvmName("withLoadingReceiver")
fun <T, M> Flow<ArchitectureBusiness.Outcome<T, M>>.withLoading(): Flow<ArchitectureBusiness<T, M>> =
    withLoading(this)

/**
 * Loading 交给 [processor] 的 onBusinessStart 并被消费；随后的结果（或流结束、失败、取消）
 * 触发一次 onBusinessCompletion。结果在 completion 之后继续向下游发出。
 */
fun <T, M> Flow<ArchitectureBusiness<T, M>>.consumeLoading(
    processor: BusinessProgressProcessor,
): Flow<ArchitectureBusiness.Outcome<T, M>> = flow {
    // Tracks whether a start is open, so every onBusinessStart gets exactly one
    // onBusinessCompletion. A second Loading while a start is open is ignored, and an Outcome
    // closes the open start before it is emitted.
    var started = false
    try {
        collect { business ->
            when (business) {
                ArchitectureBusiness.Loading -> if (!started) {
                    started = true
                    processor.onBusinessStart()
                }
                is ArchitectureBusiness.Outcome -> {
                    if (started) {
                        started = false
                        processor.onBusinessCompletion()
                    }
                    emit(business)
                }
            }
        }
    } finally {
        // Closes a start that is still open when the upstream ends without an Outcome, throws, or
        // the collector is cancelled. For example, Loading followed by cancellation gives
        // onBusinessStart and then onBusinessCompletion here.
        if (started) processor.onBusinessCompletion()
    }
}

/** 失败结果交给 [processor] 后丢弃，只有成功结果继续向下游发出。 */
fun <T, M> Flow<ArchitectureBusiness.Outcome<T, M>>.consumeError(
    processor: BusinessErrorProcessor,
): Flow<ArchitectureBusiness.Success<T, M>> = transform { outcome ->
    when (outcome) {
        is ArchitectureBusiness.Error -> processor.onBusinessError(outcome)
        is ArchitectureBusiness.Success -> emit(outcome)
    }
}

/** 取出成功结果的数据与元数据。 */
fun <T, M> Flow<ArchitectureBusiness.Success<T, M>>.consumeSuccessMeta(): Flow<Pair<T?, M?>> =
    map { success -> success.data to success.metadata }
