package com.brivelix.common.function

import com.brivelix.architecture.business.function.withLoading
import com.brivelix.architecture.business.model.ArchitectureBusiness
import com.brivelix.common.model.business.BusinessMetadata
import com.brivelix.common.model.transmit.ApiResponse
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * 将可能抛异常的基础 API 调用转换成带业务 metadata 的业务结果流。
 *
 * 调用参数：
 * 1. [block]：发起远程调用的函数，可抛出异常。
 * 2. [transformer]：把远程业务模型 [T] 转成上层业务模型 [R] 的映射函数。
 *
 * 逻辑处理：
 * 1. 在 Flow 收集阶段执行远程调用。
 * 2. 通过 [ApiResponse.toBusiness] 把基础响应转换成携带 [BusinessMetadata] 的业务结果，并映射成目标业务模型。
 * 3. 捕获普通异常并映射为错误结果，但保留 [CancellationException] 的协程取消语义。
 *
 * 返回参数：
 * - [Flow]<[ArchitectureBusiness.Outcome]<[R], [BusinessMetadata]>>：发出单个业务结果后完成的 Flow。
 */
fun <T, R> callAsBusinessOutcomeFlow(
    block: suspend () -> ApiResponse<T>,
    transformer: (T) -> R
): Flow<ArchitectureBusiness.Outcome<R, BusinessMetadata>> {
    // The flow is cold: every collection runs block again, so collecting twice calls the API
    // twice.
    return flow {
        val outcome: ArchitectureBusiness.Outcome<R, BusinessMetadata> = try {
            // Exceptions thrown by transformer inside toBusiness are also caught below and become
            // an error outcome.
            block().toBusiness { it?.let(transformer) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ArchitectureBusiness.error(e)
        }
        // emit stays outside the try so that exceptions thrown downstream are not turned into an
        // error outcome.
        emit(outcome)
    }
}

/**
 * 将基础 API 调用转换成不改变业务模型类型的业务结果流。
 *
 * 逻辑处理：
 * 1. 复用 [callAsBusinessOutcomeFlow]，以原样返回的映射函数生成业务结果。
 * 2. 异常在该 Flow 内部被捕获并转换成错误结果。
 *
 * 返回参数：
 * - [Flow]<[ArchitectureBusiness.Outcome]<[T], [BusinessMetadata]>>：发出单个业务结果后完成的 Flow。
 */
fun <T> callAsBusinessOutcomeFlow(
    block: suspend () -> ApiResponse<T>
): Flow<ArchitectureBusiness.Outcome<T, BusinessMetadata>> {
    // The identity transformer keeps the payload type, so R is T.
    return callAsBusinessOutcomeFlow(block) { payload -> payload }
}

/**
 * 将可能抛异常的基础 API 调用转换成带 Loading 状态的业务结果流。
 *
 * 逻辑处理：
 * 1. 复用 [callAsBusinessOutcomeFlow] 获取基础远程调用结果。
 * 2. 使用 [withLoading] 加入 Loading 状态。
 *
 * 返回参数：
 * - [Flow]<[ArchitectureBusiness]<[R], [BusinessMetadata]>>：带 Loading 状态的业务流。
 */
fun <T, R> callAsBusinessFlow(
    block: suspend () -> ApiResponse<T>,
    transformer: (T) -> R
): Flow<ArchitectureBusiness<R, BusinessMetadata>> {
    // withLoading wraps the single outcome with a Loading state. Errors are already outcomes at
    // this point.
    return callAsBusinessOutcomeFlow(block, transformer).withLoading()
}

/**
 * 将基础 API 调用转换成不改变类型且带 Loading 状态的业务结果流。
 *
 * 逻辑处理：
 * 1. 复用 [callAsBusinessOutcomeFlow] 生成基础业务结果。
 * 2. 使用 [withLoading] 加入 Loading 状态。
 *
 * 返回参数：
 * - [Flow]<[ArchitectureBusiness]<[T], [BusinessMetadata]>>：带 Loading 状态的业务流。
 */
fun <T> callAsBusinessFlow(
    block: suspend () -> ApiResponse<T>
): Flow<ArchitectureBusiness<T, BusinessMetadata>> {
    return callAsBusinessFlow(block) { payload -> payload }
}
